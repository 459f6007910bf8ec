/* Stand-in for ML Kit's barcode result (shortened name): a.y() is the raw value. */
package t4;

public final class a_2 {
    public final Value a;

    public a_2(String rawValue) {
        a = new Value(rawValue);
    }

    public static final class Value {
        private final String rawValue;

        Value(String rawValue) {
            this.rawValue = rawValue;
        }

        public String y() {
            return rawValue;
        }
    }
}
