/*
 * Stand-in for ML Kit's barcode scanner (shortened name): a is its closed flag, b runs detection
 * work on executor d as a task, c carries the cancellation token.
 */
package v4;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public final class c_2 {
    public final AtomicBoolean a = new AtomicBoolean();
    public final Runner b = new Runner();
    public final j4.c_2 c = new j4.c_2();
    public final Executor d;
    public final f_2 detector;

    public c_2(r4.b options, f_2 detector, Executor executor, String libraryName) {
        this.detector = detector;
        this.d = executor;
        c.H = new j4.c_2();
    }

    public void close() {
        a.set(true);
    }

    public static final class Runner {
        public j3.o_2 a(Executor executor, Callable<?> work, j4.c_2 cancellationToken) {
            j3.o_2 task = new j3.o_2();
            executor.execute(() -> {
                try {
                    task.setResult(work.call());
                } catch (Exception e) {
                    task.setException(e);
                }
            });
            return task;
        }
    }
}
