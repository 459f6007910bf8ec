/* Stand-in for ML Kit's telemetry image formats (shortened name). */
package d3;

public enum z6 {
    UNKNOWN_FORMAT, NV16, NV21, YV12, YUV_420_888, BITMAP
}
