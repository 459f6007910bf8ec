/* Stand-in for the futures library's callback-to-future adapter (shortened name): the resolver completes the returned future. */
package app.util;

import java.util.function.Consumer;

public final class ma {
    private ma() {
    }

    public static m0.l_2 a(Consumer<m0.l_2> resolver) {
        m0.l_2 future = new m0.l_2();
        try {
            resolver.accept(future);
        } catch (RuntimeException e) {
            future.setException(e);
        }
        return future;
    }
}
