/*
 * Registers or unregisters this device's push token with the portal server, depending on
 * `unregister`, and runs off the caller's thread as a `Runnable`. It first fetches a CSRF token
 * from the session endpoint using the stored cookie. It then sends that token and the cookie with
 * a JSON body to the devices endpoint, or to the test endpoint when `testMode` is set. The outcome
 * is written to the "mobile" shared preferences as `pushStatus`; in test mode, success or failure
 * is also signalled on the main looper.
 */
package app.erp.sync;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import in.ixtenix.erp.ErpMessagingService;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public final class DeviceRegistrationTask implements Runnable {
    /**
     * When true, selects DELETE, skips the signed-in user check and leaves the stored preferences
     * untouched on both success and failure.
     */
    public final boolean unregister;
    public final String user;
    public final Context context;
    public final String cookie;
    public final boolean testMode;
    public final String token;

    public DeviceRegistrationTask(boolean unregister, String user, Context context, String cookie, boolean testMode, String token) {
        this.unregister = unregister;
        this.user = user;
        this.context = context;
        this.cookie = cookie;
        this.testMode = testMode;
        this.token = token;
    }

    public void run() {
        // Registration only goes ahead for the user who is still signed in; unregistering always does
        if (!unregister && (user.isEmpty() || !user.equals(context.getSharedPreferences("mobile", Context.MODE_PRIVATE).getString("user", "")))) {
            return;
        }
        HttpURLConnection connection = null;
        try {
            HttpURLConnection session = (HttpURLConnection) new URL("https://portal.example/api/security/session").openConnection();
            // A redirect is not followed; any response body lacking `csrfToken` makes `getString`
            // throw, which ends in the catch block.
            session.setInstanceFollowRedirects(false);
            session.setConnectTimeout(10000);
            session.setReadTimeout(10000);
            session.setRequestProperty("Cookie", cookie);
            String csrf;
            // The session connection is closed whether or not reading its body succeeds.
            try (InputStream in = session.getInputStream()) {
                csrf = new org.json.JSONObject(PushManager.readLimitedString(in)).getString("csrfToken");
            } finally {
                session.disconnect();
            }
            // Must follow the session call, because the CSRF token read there is sent as a header
            // here.
            connection = (HttpURLConnection) new URL("https://portal.example" + (testMode ? "/api/mobile/test" : "/api/mobile/devices")).openConnection();
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            connection.setRequestMethod(unregister ? "DELETE" : "POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("X-CSRF-Token", csrf);
            connection.setRequestProperty("Cookie", cookie);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Origin", "https://portal.example");
            JSONObject prefs = new JSONObject();
            String[] keys = ErpMessagingService.CATEGORY_KEYS;
            // Reads only the first five category keys; a category the user never toggled counts as
            // enabled (default true).
            for (int i = 0; i < 5; i++) {
                String k = keys[i];
                prefs.put(k, context.getSharedPreferences("mobile", Context.MODE_PRIVATE).getBoolean("notify_" + k, true));
            }
            // The same body, including the fixed app version, is sent for DELETE as for POST.
            JSONObject payload = new JSONObject().put("platform", "android").put("token", token).put("preferences", prefs).put("appVersion", "3.1");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(payload.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            String raw;
            // Error bodies come from the error stream, which can be null; "{}" keeps the JSON
            // parse working so the default message applies.
            try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                raw = in == null ? "{}" : PushManager.readLimitedString(in);
            }
            JSONObject body = new JSONObject(raw);
            if (status >= 400) {
                // Caught below and stored as "Notifications: " followed by this message.
                throw new IOException(body.optString("error", "Sign in and retry notifications"));
            }
            // The user is checked again after the network calls, so a sign-out or user change
            // meanwhile stops both writes.
            if (!unregister && user.equals(context.getSharedPreferences("mobile", Context.MODE_PRIVATE).getString("user", ""))) {
                app.util.QuietHours.saveQuietHours(context, body.optJSONObject("quietHours"));
            }
            if (!unregister && user.equals(context.getSharedPreferences("mobile", Context.MODE_PRIVATE).getString("user", ""))) {
                // Test mode picks its text first; otherwise the server's `configured` flag (false
                // when absent) chooses between the other two messages.
                context.getSharedPreferences("mobile", Context.MODE_PRIVATE).edit().putLong("lastSync", System.currentTimeMillis()).putString("pushStatus", testMode ? "Test notification accepted by Firebase" : body.optBoolean("configured") ? "Alerts connected: orders, deliveries and assigned work" : "Device registered; Firebase server activation is pending").apply();
            }
            // Posted to the main looper: 3 after success, 4 from the catch block after failure.
            if (testMode) new Handler(Looper.getMainLooper()).post(new TestNotificationToast(context, 3));
        } catch (Exception e) {
            // Unregister failures leave the last `pushStatus` as it was.
            if (!unregister) {
                context.getSharedPreferences("mobile", Context.MODE_PRIVATE).edit().putString("pushStatus", "Notifications: " + e.getMessage()).apply();
            }
            if (testMode) new Handler(Looper.getMainLooper()).post(new TestNotificationToast(context, 4));
        } finally {
            // Null when the failure happened before the device request was opened.
            if (connection != null) connection.disconnect();
        }
    }
}
