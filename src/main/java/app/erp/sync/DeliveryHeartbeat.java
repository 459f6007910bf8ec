/*
 * The delivery service's status heartbeat. Writes the current status again, which refreshes the
 * heartbeat time that DeliveryWidget reads, and repeats every 30 s (the widget calls a heartbeat
 * older than 45 s stale) until the service is stopped.
 */
package app.erp.sync;

import in.ixtenix.erp.DeliveryLocationService;

public final class DeliveryHeartbeat implements Runnable {
    private static final long HEARTBEAT_MILLIS = 30000;
    private final DeliveryLocationService service;

    public DeliveryHeartbeat(DeliveryLocationService service) {
        this.service = service;
    }

    @Override
    public void run() {
        if (service.stopped) return;
        service.updateStatus(service.statusText);
        service.mainHandler.postDelayed(this, HEARTBEAT_MILLIS);
    }
}
