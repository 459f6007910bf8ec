/* Stand-in for the camera view's implementation modes (shortened name). */
package h0;

public enum h_2 {
    PERFORMANCE, COMPATIBLE
}
