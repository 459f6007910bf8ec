/*
 * Downloads a document over HTTP and, once it passes the size and PDF checks, either writes it to
 * a cache file for sharing or hands the bytes on. The work runs in run, and every outcome, success
 * or failure, is posted back with runOnUiThread.
 */
package app.erp.sync;

import android.net.Uri;

import androidx.core.content.FileProvider;

import app.camera.callbacks.DispatchTask;

import in.ixtenix.erp.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public final class PdfDownloadTask implements Runnable {
  public final MainActivity activity;
  public final String url;
  public final String cookie;
  public final boolean share;
  public final String fileName;
  public PdfDownloadTask(MainActivity a, String u, String c, boolean s, String f) {
    activity = a;
    url = u;
    cookie = c;
    share = s;
    fileName = f;
  }

  @Override public final void run() {
    HttpURLConnection connection = null;
    try {
      MainActivity a = activity;
      String url = this.url;
      connection = (HttpURLConnection) new URL(url).openConnection();
      // Redirects are not followed, so any 3xx reply fails the HTTP_OK check below and surfaces as
      // the sign-in or retry message.
      connection.setInstanceFollowRedirects(false);
      connection.setConnectTimeout(15000);
      connection.setReadTimeout(30000);
      connection.setRequestProperty("Accept", "application/pdf");
      if (cookie != null) connection.setRequestProperty("Cookie", cookie);
      if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) throw new IllegalStateException("Sign in again or retry the document");
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      try (InputStream input = connection.getInputStream()) {
        byte[] chunk = new byte[16384];
        int read;
        while ((read = input.read(chunk)) != -1) {
          buffer.write(chunk, 0, read);
          // Checked after each 16 KB chunk, so at most 20,971,520 bytes plus one chunk is held
          // before the download is abandoned.
          if (buffer.size() > 20 * 1024 * 1024) throw new IllegalStateException("Document is too large to share");
        }
      }
      byte[] bytes = buffer.toByteArray();
      // Every PDF starts with the five ASCII bytes %PDF-, so HTML error pages and other content
      // are rejected here.
      if (bytes.length < 5 || !new String(bytes, 0, 5, StandardCharsets.US_ASCII).equals("%PDF-")) throw new IllegalStateException("The server did not return a PDF");
      String name = fileName;
      if (share) {
        File shared = new File(a.getCacheDir(), "shared");
        if (!shared.exists() && !shared.mkdirs()) throw new IllegalStateException("Shared folder unavailable");
        // A millisecond prefix keeps repeated shares of the same name apart in the shared cache
        // folder.
        File target = new File(shared, System.currentTimeMillis() + "-" + MainActivity.sanitizeFileName(name));
        try (FileOutputStream stream = new FileOutputStream(target)) { stream.write(bytes); }
        // The authority must match a FileProvider declared for this package, or getUriForFile
        // fails.
        Uri uri = FileProvider.getUriForFile(a, a.getPackageName() + ".fileprovider", target);
        a.runOnUiThread(new DispatchTask(a, uri, name, 15));
      } else {
        a.runOnUiThread(new DispatchTask(a, name, bytes, 16));
      }
    } catch (Exception error) {
      // Catching Exception routes network, size, format and file errors alike to TaskRunnable
      // action 4 on the UI thread.
      activity.runOnUiThread(new TaskRunnable(4, activity, error));
    } finally {
      if (connection != null) connection.disconnect();
    }
  }
}
