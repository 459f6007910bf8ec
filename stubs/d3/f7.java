/* Stand-in for ML Kit's telemetry image metadata (shortened name), built from its builder's fields. */
package d3;

public final class f7 {
    public final c2.k_2 fields;

    public f7(c2.k_2 builder) {
        fields = builder;
    }
}
