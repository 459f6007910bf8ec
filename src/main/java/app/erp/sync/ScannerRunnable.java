/* Scanner screen tasks on the UI thread: kind 0 focuses at the centre, kind 1 shows a scan failure in the status line. */
package app.erp.sync;

import in.ixtenix.erp.BarcodeScannerActivity;

public final class ScannerRunnable implements Runnable {
    private final BarcodeScannerActivity activity;
    private final int kind;

    public ScannerRunnable(BarcodeScannerActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            activity.focusAtCenter();
        } else if (kind == 1) {
            activity.statusView.setText("Scan failed. Hold the barcode steady and try again.");
        }
    }
}
