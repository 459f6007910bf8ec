/* Stand-in for ML Kit's bundled-model check (shortened name): the zxing detector stand-in is always bundled. */
package v4;

public final class a_2 {
    private a_2() {
    }

    public static boolean c() {
        return true;
    }
}
