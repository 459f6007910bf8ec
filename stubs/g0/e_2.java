/*
 * Stand-in for the camera library's process camera provider (shortened name): g is the shared
 * provider, b its initialisation future guarded by a; bindToLifecycle opens the camera stand-in.
 */
package g0;

import androidx.lifecycle.LifecycleOwner;
import java.util.concurrent.Executor;

public final class e_2 {
    public static final e_2 g = new e_2();
    public final Object a = new Object();
    public m0.l_2 b;
    public volatile r.r_2 camera;

    public b bindToLifecycle(LifecycleOwner owner, Executor analyzerExecutor, r.y_2 analyzer) {
        return new b(camera, owner.getLifecycle(), analyzerExecutor, analyzer);
    }
}
