/*
 * Posted for the moment the delivery session expires; stops the service, whose onDestroy posts the
 * stop to the portal.
 */
package app.erp.sync;

import in.ixtenix.erp.DeliveryLocationService;

public final class DeliveryExpiryTask implements Runnable {
    private final DeliveryLocationService service;

    public DeliveryExpiryTask(DeliveryLocationService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.stopSelf();
    }
}
