/*
 * Reports algorithmic darkening as supported by the framework on API 33 and up. Through the
 * WebView package it is supported when the superclass check passes and either the device runs API
 * 29 or higher or the installed WebView's leading version number is large enough.
 */
package app.webview;

import android.content.pm.PackageInfo;
import android.os.Build;
import android.webkit.WebView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.webview.c_2;

public final class AlgorithmicDarkeningFeature extends c_2 {
    public final Pattern versionPattern;

    public AlgorithmicDarkeningFeature() {
        super("ALGORITHMIC_DARKENING", "ALGORITHMIC_DARKENING");
        // Matches only the leading digits, so a version name of "104.0.1" yields 104 and the check
        // fails.
        this.versionPattern = Pattern.compile("\\A\\d+");
    }

    @Override
    public final boolean a() {
        return Build.VERSION.SDK_INT >= 33;
    }

    @Override
    public final boolean b() {
        if (!super.b()) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= 29) {
            return true;
        }
        // Reading the static field makes sure its class is initialised.
        int ignored = r1.a_2.a;
        PackageInfo currentWebViewPackage = WebView.getCurrentWebViewPackage();
        if (currentWebViewPackage == null) {
            return false;
        }
        // Older WebView packages need a major version of at least 105.
        Matcher matcher = this.versionPattern.matcher(currentWebViewPackage.versionName);
        return matcher.find() && Integer.parseInt(currentWebViewPackage.versionName.substring(matcher.start(), matcher.end())) >= 105;
    }
}
