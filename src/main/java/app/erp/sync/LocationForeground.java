/*
 * Starts the delivery service in the foreground with the location service type (API 29+).
 */
package app.erp.sync;

import android.app.Notification;
import android.app.Service;
import android.content.pm.ServiceInfo;

public final class LocationForeground {
    /** DeliveryLocationService's notification id. */
    private static final int NOTE_ID = 8201;

    private LocationForeground() {
    }

    public static void start(Service service, Notification notification) {
        service.startForeground(NOTE_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
    }
}
