/* Stand-in for the camera library's metering point (shortened name): position a, b and aspect ratio c. */
package r;

import android.util.Rational;

public final class v0_2 {
    public float a;
    public float b;
    public Rational c;
}
