/* Stand-in for ML Kit's barcode scanner options (shortened name): a is the OR of the format bits to look for. */
package r4;

public final class b {
    public final int a;

    public b(int formats) {
        this.a = formats;
    }
}
