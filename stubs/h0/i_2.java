/* Stand-in for the camera view's scale types (shortened name). */
package h0;

public enum i_2 {
    FILL_START, FILL_CENTER, FILL_END, FIT_START, FIT_CENTER, FIT_END
}
