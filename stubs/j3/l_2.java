/*
 * Stand-in for the task library's listener entry (shortened name): on the executor it either passes
 * the finished task to a completion listener or copies its outcome into a target task.
 */
package j3;

import java.util.concurrent.Executor;

public final class l_2 {
    private final Executor executor;
    private final d_2 listener;
    private final o_2 target;

    public l_2(Executor executor, d_2 listener) {
        this.executor = executor;
        this.listener = listener;
        this.target = null;
    }

    public l_2(Executor executor, j4.c_2 cancellationToken, o_2 target) {
        this.executor = executor;
        this.listener = null;
        this.target = target;
    }

    void run(o_2 source) {
        executor.execute(() -> {
            if (listener != null) {
                listener.onComplete(source);
            } else if (source.i()) {
                target.setResult(source.g());
            } else {
                target.setException(source.exception());
            }
        });
    }
}
