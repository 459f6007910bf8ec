/*
 * Stand-in for the task library's task (shortened name): finishes once with a result or an
 * exception; listeners queued in b_2 run when p() finds it finished.
 */
package j3;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class o_2 {
    public final Listeners b_2 = new Listeners();
    private boolean complete;
    private Object result;
    private Exception failure;

    /** Whether the task finished with a result. */
    public synchronized boolean i() {
        return complete && failure == null;
    }

    /** The result; throws if the task failed. */
    public synchronized Object g() {
        if (failure != null) throw new IllegalStateException(failure);
        return result;
    }

    public synchronized Exception exception() {
        return failure;
    }

    public void setResult(Object value) {
        finish(value, null);
    }

    public void setException(Exception error) {
        finish(null, error);
    }

    private void finish(Object value, Exception error) {
        synchronized (this) {
            if (complete) return;
            complete = true;
            result = value;
            failure = error;
        }
        p();
    }

    /** Runs the queued listeners if the task has finished. */
    public void p() {
        List<l_2> ready;
        synchronized (this) {
            if (!complete) return;
            ready = b_2.drain();
        }
        for (l_2 listener : ready) listener.run(this);
    }

    public o_2 c(Executor executor, OnSuccessListener<Object> listener) {
        b_2.n(new l_2(executor, task -> {
            if (task.i()) listener.onSuccess(task.g());
        }));
        p();
        return this;
    }

    public o_2 b(Executor executor, OnFailureListener listener) {
        b_2.n(new l_2(executor, task -> {
            if (!task.i()) listener.onFailure(task.exception());
        }));
        p();
        return this;
    }

    public static final class Listeners {
        private final List<l_2> queued = new ArrayList<>();

        public synchronized void n(l_2 listener) {
            queued.add(listener);
        }

        synchronized List<l_2> drain() {
            List<l_2> ready = new ArrayList<>(queued);
            queued.clear();
            return ready;
        }
    }
}
