/* Stand-in for the camera library's function adapter (shortened name): applies the wrapped function. */
package app.camera.callbacks;

import java.util.function.Function;

public final class p_2 implements Function<Object, Object> {
    private final Function<Object, Object> function;

    public p_2(int kind, Function<Object, Object> function) {
        this.function = function;
    }

    @Override
    public Object apply(Object input) {
        return function.apply(input);
    }
}
