/* Stand-in for the camera library's provider set-up step (shortened name): hands the started camera to the shared provider. */
package g0;

import android.content.Context;
import java.util.function.Function;

public final class d_2 implements Function<Object, Object> {
    private final Context context;

    public d_2(int kind, Context context) {
        this.context = context;
    }

    @Override
    public Object apply(Object camera) {
        e_2.g.camera = (r.r_2) camera;
        return e_2.g;
    }
}
