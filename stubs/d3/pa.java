/* Stand-in for ML Kit's telemetry logger registry (shortened name): a is made once and shared. */
package d3;

public final class pa {
    public static b3.u_2 a;

    private pa() {
    }
}
