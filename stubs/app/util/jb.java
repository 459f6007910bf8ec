/* Stand-in for the camera library's executors (shortened name): a() is the direct executor. */
package app.util;

public final class jb {
    private static final v.a_2 DIRECT = new v.a_2();

    private jb() {
    }

    public static v.a_2 a() {
        return DIRECT;
    }
}
