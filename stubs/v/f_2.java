/* Stand-in for the task library's main-thread executor (shortened name). */
package v;

import android.os.Handler;
import android.os.Looper;
import java.util.concurrent.Executor;

public final class f_2 implements Executor {
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void execute(Runnable task) {
        handler.post(task);
    }
}
