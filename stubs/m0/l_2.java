/* Stand-in for the futures library's listenable future (shortened name): a settable result with listeners. */
package m0;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;

/**
 * Unlike a listenable future, which is a java.util.concurrent.Future, this stub is no Future at
 * all: it has no cancel, isDone or timed get.
 */
public class l_2 {
    private final List<Runnable> listeners = new ArrayList<>();
    private boolean done;
    private Object value;
    private Throwable error;

    public void set(Object result) {
        complete(result, null);
    }

    public void setException(Throwable failure) {
        complete(null, failure);
    }

    private void complete(Object result, Throwable failure) {
        List<Runnable> ready;
        synchronized (this) {
            if (done) return;
            done = true;
            value = result;
            error = failure;
            ready = new ArrayList<>(listeners);
            listeners.clear();
            notifyAll();
        }
        ready.forEach(Runnable::run);
    }

    public synchronized Object get() throws ExecutionException, InterruptedException {
        while (!done) wait();
        if (error != null) throw new ExecutionException(error);
        return value;
    }

    /** Runs the listener on the executor once the result is set. */
    public void a(Runnable listener, Executor executor) {
        Runnable task = () -> executor.execute(listener);
        synchronized (this) {
            if (!done) {
                listeners.add(task);
                return;
            }
        }
        task.run();
    }
}
