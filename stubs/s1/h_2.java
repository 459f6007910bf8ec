/* Stand-in for the camera library's asynchronous function (shortened name): wraps a plain function's result in a completed future. */
package s1;

import java.util.function.Function;

public final class h_2 implements Function<Object, m0.l_2> {
    private final Function<Object, Object> function;

    public h_2(int kind, Function<Object, Object> function) {
        this.function = function;
    }

    @Override
    public m0.l_2 apply(Object input) {
        m0.l_2 result = new m0.l_2();
        result.set(function.apply(input));
        return result;
    }
}
