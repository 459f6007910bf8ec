/*
 * Shows a message to the user on the thread it is posted to. Kind 1 is the delivery service's
 * start and failure message, shown as a long toast.
 */
package app.erp.sync;

import android.content.Context;
import android.widget.Toast;

public final class TaskRunnable implements Runnable {
    private final int kind;
    private final Context context;
    private final String text;

    public TaskRunnable(int kind, Context context, String text) {
        this.kind = kind;
        this.context = context;
        this.text = text;
    }

    @Override
    public void run() {
        Toast.makeText(context, text, kind == 1 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
