/* Stand-in for ML Kit's telemetry image sources (shortened name). */
package d3;

public enum e7 {
    ANDROID_MEDIA_IMAGE
}
