/* Stand-in for ML Kit's exception (shortened name), with its error code. */
package l4;

public final class a_2 extends Exception {
    public final int code;

    public a_2(int code, String message) {
        super(message);
        this.code = code;
    }
}
