/* Kind 0: the scanner screen's Back button; closes the screen with no result. */
package app.erp.sync;

import android.app.Activity;
import android.view.View;

public final class DispatchClickListener implements View.OnClickListener {
    private final int kind;
    private final Activity activity;

    public DispatchClickListener(int kind, Activity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (kind == 0) activity.finish();
    }
}
