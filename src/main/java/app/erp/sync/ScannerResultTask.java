/*
 * Scanner screen tasks. Kind 28: once the camera provider is ready, binds the camera to the screen
 * with the barcode analyzer on the screen's executor. Kind 29: returns the code as the "barcode"
 * extra with RESULT_OK and closes the screen.
 */
package app.erp.sync;

import android.app.Activity;
import android.content.Intent;

import in.ixtenix.erp.BarcodeScannerActivity;

public final class ScannerResultTask implements Runnable {
    private final int kind;
    private final BarcodeScannerActivity activity;
    private final Object value;

    public ScannerResultTask(int kind, BarcodeScannerActivity activity, Object value) {
        this.kind = kind;
        this.activity = activity;
        this.value = value;
    }

    @Override
    public void run() {
        if (kind == 28) {
            try {
                g0.e_2 provider = (g0.e_2) ((m0.l_2) value).get();
                activity.cameraController = provider.bindToLifecycle(activity, activity.executor, new BarcodeAnalyzer(activity));
            } catch (Exception e) {
                activity.statusView.setText("Camera unavailable");
            }
        } else if (kind == 29) {
            activity.setResult(Activity.RESULT_OK, new Intent().putExtra("barcode", (String) value));
            activity.finish();
        }
    }
}
