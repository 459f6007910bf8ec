/*
 * Handles a string result from the WebView: "true" means the page handled back itself; otherwise
 * it steps back in WebView history or finishes the activity.
 */
package app.erp.sync;

import android.webkit.ValueCallback;

import in.ixtenix.erp.MainActivity;

public final class WebViewResultCallback implements ValueCallback {
  public final MainActivity activity;
  public WebViewResultCallback(MainActivity a) { activity = a; }

  @Override public final void onReceiveValue(Object value) {
    String handledValue = (String) value;
    // Cleared before any early return, so a later back press is not blocked.
    activity.backNavigationPending = false;
    if (activity.isFinishing() || activity.isDestroyed() || "true".equals(handledValue)) return;
    if (activity.webView.canGoBack()) activity.webView.goBack();
    else activity.finish();
  }
}
