/* Stand-in for ML Kit's lazy component (shortened name): c makes the telemetry logger on first use. */
package b3;

public final class u_2 {
    private d3.na logger;

    public u_2(int kind) {
    }

    public synchronized Object c(Object options) {
        if (logger == null) logger = new d3.na();
        return logger;
    }
}
