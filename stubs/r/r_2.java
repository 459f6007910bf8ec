/*
 * Stand-in for the camera library's camera (shortened name). The device cannot be had here: its
 * control p keeps the last focus action and the torch state that the app asks for.
 */
package r;

import android.content.Context;

public final class r_2 {
    public final Context context;
    public final Control p = new Control();

    public r_2(Context context) {
        this.context = context;
    }

    public static final class Control {
        public volatile v_2 lastFocusAction;
        public volatile boolean torchEnabled;

        /** Starts focus and metering with the action. */
        public void h(v_2 action) {
            lastFocusAction = action;
        }

        public void enableTorch(boolean enabled) {
            torchEnabled = enabled;
        }
    }
}
