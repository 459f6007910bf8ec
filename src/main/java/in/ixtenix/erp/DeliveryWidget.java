/*
 * Home screen widget that shows delivery sharing status read from the "mobile" preferences written
 * by DeliveryLocationService, which also calls onUpdate directly after each status change and on
 * destroy.
 */
package in.ixtenix.erp;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import java.text.DateFormat;
import java.util.Date;

public class DeliveryWidget extends AppWidgetProvider {
    @Override
    public final void onUpdate(Context context, AppWidgetManager manager, int[] ids) {
        for (int id : ids) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.delivery_widget);
            long until = context.getSharedPreferences("mobile", Context.MODE_PRIVATE).getLong("trackingUntil", 0);
            long heartbeat = context.getSharedPreferences("mobile", Context.MODE_PRIVATE).getLong("trackingHeartbeat", 0);
            // Fresh only while the session has not ended and the heartbeat is under 45,000 ms old;
            // a heartbeat 50 s old shows the stale text even before trackingUntil.
            boolean fresh = until > System.currentTimeMillis() && System.currentTimeMillis() - heartbeat < 45000;
            views.setTextViewText(R.id.widget_status, fresh ? "Sample ERP · " + DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(heartbeat)) + "\n" + context.getSharedPreferences("mobile", Context.MODE_PRIVATE).getString("trackingStatus", "Waiting for location") : "Sample ERP · Sharing inactive or stale\nOpen ERP to check your delivery");
            // Tapping opens MainActivity without a view extra, using request code 3.
            views.setOnClickPendingIntent(R.id.widget_status, PendingIntent.getActivity(context, 3, new Intent(context, MainActivity.class), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
            manager.updateAppWidget(id, views);
        }
    }
}
