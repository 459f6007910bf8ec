/*
 * Posts one location fix of a delivery session through DeliveryLocationService.postLocation on the
 * upload thread, then reports the result on the main looper: a 2xx answer records the upload time,
 * any other answer (0 when the request failed) is shown as the status.
 */
package app.erp.sync;

import in.ixtenix.erp.DeliveryLocationService;

import org.json.JSONObject;

public final class LocationUploadTask implements Runnable {
    private final DeliveryLocationService service;
    private final String baseUrl;
    private final String deliveryId;
    private final String sessionToken;
    private final JSONObject payload;

    public LocationUploadTask(DeliveryLocationService service, String baseUrl, String deliveryId, String sessionToken, JSONObject payload) {
        this.service = service;
        this.baseUrl = baseUrl;
        this.deliveryId = deliveryId;
        this.sessionToken = sessionToken;
        this.payload = payload;
    }

    @Override
    public void run() {
        int code = DeliveryLocationService.postLocation(baseUrl, deliveryId, sessionToken, payload.toString());
        service.mainHandler.post(() -> {
            if (code >= 200 && code < 300) {
                service.lastUploadedTime = System.currentTimeMillis();
                service.updateStatus("Location shared");
            } else {
                service.updateStatus("Location upload failed (" + code + ")");
            }
        });
    }
}
