/*
 * Shows the result of a test notification request on the main looper: kind 3 after the portal
 * accepted it, kind 4 after it failed, with the stored pushStatus as the reason.
 */
package app.erp.sync;

import android.content.Context;
import android.widget.Toast;

public final class TestNotificationToast implements Runnable {
    private final Context context;
    private final int kind;

    public TestNotificationToast(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public void run() {
        String text = kind == 3 ? "Test notification sent" : context.getSharedPreferences("mobile", Context.MODE_PRIVATE).getString("pushStatus", "Test notification failed");
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
