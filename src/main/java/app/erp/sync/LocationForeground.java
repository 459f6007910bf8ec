/*
 * Starts the delivery service in the foreground with the location service type (API 29+).
 */
package app.erp.sync;

import android.app.Notification;
import android.content.pm.ServiceInfo;

import in.ixtenix.erp.DeliveryLocationService;

public final class LocationForeground {
    private LocationForeground() {
    }

    public static void start(DeliveryLocationService service, Notification notification) {
        service.startForeground(DeliveryLocationService.NOTE_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
    }
}
