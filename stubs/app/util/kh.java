/* Stand-in for ML Kit's library-name helper (shortened name): returns the name the detector logs under. */
package app.util;

public final class kh {
    private kh() {
    }

    public static String a(String libraryName) {
        return libraryName;
    }
}
