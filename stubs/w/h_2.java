/* Stand-in for the camera library's future helpers (shortened name): f is the asynchronous transform. */
package w;

import java.util.concurrent.Executor;

/**
 * Cancelling the returned future here does not cancel the input, unlike the camera library's
 * transform.
 */
public final class h_2 {
    private h_2() {
    }

    public static d_2 f(m0.l_2 input, s1.h_2 function, Executor executor) {
        d_2 output = new d_2();
        input.a(() -> {
            try {
                m0.l_2 next = function.apply(input.get());
                next.a(() -> {
                    try {
                        output.set(next.get());
                    } catch (Exception e) {
                        output.setException(e);
                    }
                }, Runnable::run);
            } catch (Exception e) {
                output.setException(e);
            }
        }, executor);
        return output;
    }
}
