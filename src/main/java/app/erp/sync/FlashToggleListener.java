/* The scanner screen's Flash button: turns the torch on or off and shows the state on the button. */
package app.erp.sync;

import android.view.View;
import android.widget.Button;

import in.ixtenix.erp.BarcodeScannerActivity;

public final class FlashToggleListener implements View.OnClickListener {
    private final BarcodeScannerActivity activity;
    private final Button button;

    public FlashToggleListener(BarcodeScannerActivity activity, Button button) {
        this.activity = activity;
        this.button = button;
    }

    @Override
    public void onClick(View view) {
        if (activity.cameraController == null) return;
        activity.isFlashEnabled = !activity.isFlashEnabled;
        activity.cameraController.c.p.enableTorch(activity.isFlashEnabled);
        button.setText(activity.isFlashEnabled ? "Flash on" : "Flash");
    }
}
