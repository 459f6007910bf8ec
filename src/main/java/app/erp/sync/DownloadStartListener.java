/*
 * Forwards WebView downloads to MainActivity.startDownload with the URL, the MIME type and a fixed
 * display name; the user agent, content disposition and length are not used.
 */
package app.erp.sync;

import android.webkit.DownloadListener;

import in.ixtenix.erp.MainActivity;

public final class DownloadStartListener implements DownloadListener {
  public final MainActivity activity;
  public DownloadStartListener(MainActivity a) { activity = a; }

  @Override public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
    activity.startDownload(url, "Acme document", mimeType);
  }
}
