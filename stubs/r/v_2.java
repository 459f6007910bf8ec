/* Stand-in for the camera library's focus and metering action and its builder (shortened name); a is the auto-cancel time in ms. */
package r;

public final class v_2 {
    public final v0_2 point;
    public long a = 5000L;

    public v_2(v0_2 point) {
        this.point = point;
    }

    public v_2(v_2 builder) {
        this.point = builder.point;
        this.a = builder.a;
    }
}
