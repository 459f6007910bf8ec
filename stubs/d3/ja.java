/* Stand-in for ML Kit's telemetry event options (shortened name). */
package d3;

public final class ja {
}
