/*
 * Kind 18: the delivery service's status heartbeat. Writes the current status again, which
 * refreshes the heartbeat time that DeliveryWidget reads, and repeats every 30 s (the widget calls
 * a heartbeat older than 45 s stale) until the service is stopped.
 */
package androidx.lifecycle;

import in.ixtenix.erp.DeliveryLocationService;

public final class u_2 implements Runnable {
    private static final long HEARTBEAT_MILLIS = 30000;
    private final int kind;
    private final DeliveryLocationService service;

    public u_2(int kind, DeliveryLocationService service) {
        this.kind = kind;
        this.service = service;
    }

    @Override
    public void run() {
        if (kind != 18 || service.stopped) return;
        service.updateStatus(service.statusText);
        service.mainHandler.postDelayed(this, HEARTBEAT_MILLIS);
    }
}
