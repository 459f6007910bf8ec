/* Stand-in for ML Kit's barcode component (shortened name): a makes detectors, b.a gives their background executor. */
package v4;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

public final class b {
    public final Factory a = new Factory();
    public final Pool b = new Pool();

    public static final class Factory {
        public Object c(r4.b options) {
            return new f_2(options);
        }
    }

    public static final class Pool {
        private final Executor executor = Executors.newSingleThreadExecutor(task -> {
            Thread thread = new Thread(task, "barcode-detector");
            thread.setDaemon(true);
            return thread;
        });
        public final Supplier<Executor> a = () -> executor;
    }
}
