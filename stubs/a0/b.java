/* Stand-in for ML Kit's telemetry detector options builder (shortened name); K is the image metadata. */
package a0;

public final class b {
    public d3.f7 K;

    public b(int kind) {
    }
}
