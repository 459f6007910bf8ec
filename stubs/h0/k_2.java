/*
 * Stand-in for the camera view's preview view (shortened name). No device draws into it; it keeps
 * its modes and gives a metering point factory that follows its size.
 */
package h0;

import android.content.Context;
import android.graphics.Matrix;
import android.util.Rational;
import android.widget.FrameLayout;

public final class k_2 extends FrameLayout {
    private final m_2 meteringPointFactory = new m_2();
    public h_2 implementationMode = h_2.PERFORMANCE;
    public i_2 scaleType = i_2.FILL_CENTER;

    public k_2(Context context) {
        super(context);
    }

    public void setImplementationMode(h_2 mode) {
        implementationMode = mode;
    }

    public void setScaleType(i_2 type) {
        scaleType = type;
    }

    public r.w0_2 getMeteringPointFactory() {
        return meteringPointFactory;
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        synchronized (meteringPointFactory) {
            Matrix matrix = new Matrix();
            matrix.setScale(1f / width, 1f / height);
            meteringPointFactory.d = matrix;
            meteringPointFactory.a = new Rational(width, height);
        }
    }
}
