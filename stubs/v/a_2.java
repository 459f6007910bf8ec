/* Stand-in for the camera library's direct executor (shortened name): runs each task on the calling thread. */
package v;

import java.util.concurrent.Executor;

public final class a_2 implements Executor {
    @Override
    public void execute(Runnable task) {
        task.run();
    }
}
