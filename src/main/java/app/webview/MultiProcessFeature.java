/*
 * Reports whether WebView runs in multi-process mode. It gives false when the superclass check
 * fails or za.a("MULTI_PROCESS") is false; otherwise it requires k_2.b.b() and then asks the
 * provider statics.
 */
package app.webview;

import app.util.za;

import app.webview.b;
import app.webview.k_2;
import app.webview.l_2;

public final class MultiProcessFeature extends b {
    @Override
    public final boolean b() {
        if (super.b()) {
            if (!za.a("MULTI_PROCESS")) {
                return false;
            }
            // Reading the static field makes sure its class is initialised.
            int ignored = r1.a_2.a;
            // Unlike the earlier checks, failing this one throws UnsupportedOperationException
            // instead of returning false, so callers must be ready for the exception.
            if (!k_2.b.b()) {
                throw new UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK");
            }
            return l_2.a.getStatics().isMultiProcessEnabled();
        } else {
            return false;
        }
    }

    public MultiProcessFeature(String publicFeatureName, String internalFeatureName, int minSdkVersion) {
        super(publicFeatureName, internalFeatureName, minSdkVersion);
    }
}
