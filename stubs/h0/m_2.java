/*
 * Stand-in for the camera view's metering point factory (shortened name): d maps view coordinates
 * to the sensor's normalised ones once the view has a size; e is the point used before that, outside
 * the sensor.
 */
package h0;

import android.graphics.Matrix;
import android.graphics.PointF;

public final class m_2 extends r.w0_2 {
    public static final PointF e = new PointF(2f, 2f);
    public Matrix d;
}
