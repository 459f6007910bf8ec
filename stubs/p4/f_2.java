/* Stand-in for ML Kit's component registry (shortened name): c() is the shared registry, a(type) its component. */
package p4;

public final class f_2 {
    private static final f_2 SHARED = new f_2();
    private final v4.b barcodeComponent = new v4.b();

    public static f_2 c() {
        return SHARED;
    }

    public Object a(Class<?> type) {
        if (type == v4.b.class) return barcodeComponent;
        throw new IllegalArgumentException("No component " + type.getName());
    }
}
