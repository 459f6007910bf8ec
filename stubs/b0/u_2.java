/* Stand-in for ML Kit's telemetry detector request (shortened name). */
package b0;

public final class u_2 {
    public final a0.b a;

    public u_2(a0.b options) {
        a = options;
    }
}
