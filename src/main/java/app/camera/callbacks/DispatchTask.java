/*
 * Tells the portal that a delivery session has ended: posts {"stop":true} with the session's URL,
 * id and token through DeliveryLocationService.postLocation.
 */
package app.camera.callbacks;

import in.ixtenix.erp.DeliveryLocationService;

public final class DispatchTask implements Runnable {
    private final String baseUrl;
    private final String deliveryId;
    private final String sessionToken;

    public DispatchTask(DeliveryLocationService service, String baseUrl, String deliveryId, String sessionToken) {
        this.baseUrl = baseUrl;
        this.deliveryId = deliveryId;
        this.sessionToken = sessionToken;
    }

    @Override
    public void run() {
        DeliveryLocationService.postLocation(baseUrl, deliveryId, sessionToken, "{\"stop\":true}");
    }
}
