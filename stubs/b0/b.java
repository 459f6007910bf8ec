/* Stand-in for the camera library's start-up resolver (shortened name): completes the future with the started camera. */
package b0;

import java.util.function.Consumer;

public final class b implements Consumer<m0.l_2> {
    private final Object provider;
    private final r.r_2 camera;

    public b(int kind, Object provider, r.r_2 camera) {
        this.provider = provider;
        this.camera = camera;
    }

    @Override
    public void accept(m0.l_2 future) {
        future.set(camera);
    }
}
