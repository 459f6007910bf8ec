/* Stand-in for the core library's context helpers (shortened name): a() is the context's main executor. */
package p0;

import android.content.Context;
import java.util.concurrent.Executor;

public final class e_2 {
    private e_2() {
    }

    public static Executor a(Context context) {
        return context.getMainExecutor();
    }
}
