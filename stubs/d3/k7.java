/* Stand-in for ML Kit's telemetry processing stages (shortened name). */
package d3;

public enum k7 {
    INPUT_IMAGE_CONSTRUCTION
}
