/*
 * At process start, creates the category notification channels and then runs PushManager's
 * messaging setup.
 */
package in.ixtenix.erp;

import android.app.Application;

import app.erp.sync.PushManager;

public class ErpApplication extends Application {
    @Override
    public final void onCreate() {
        super.onCreate();
        ErpMessagingService.createChannels(this);
        PushManager.configureMessaging(this);
    }
}
