/* Stand-in for ML Kit's logging executor (shortened name): runs each task at once. */
package p4;

import java.util.concurrent.Executor;

public enum l_2 implements Executor {
    INSTANCE;

    @Override
    public void execute(Runnable task) {
        task.run();
    }
}
