/* Stand-in for the camera library's metering point factory (shortened name); a is the surface aspect ratio. */
package r;

import android.util.Rational;

public class w0_2 {
    public Rational a;
}
