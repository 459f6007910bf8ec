/*
 * Kind 28: posted for the moment the delivery session expires; stops the service, whose onDestroy
 * posts the stop to the portal.
 */
package androidx.lifecycle;

import in.ixtenix.erp.DeliveryLocationService;

public final class b0_2 implements Runnable {
    private final int kind;
    private final DeliveryLocationService service;

    public b0_2(int kind, DeliveryLocationService service) {
        this.kind = kind;
        this.service = service;
    }

    @Override
    public void run() {
        if (kind == 28) service.stopSelf();
    }
}
