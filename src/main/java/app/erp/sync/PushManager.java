/*
 * Push messaging state shared by ErpApplication, ErpMessagingService and DeviceRegistrationTask:
 * whether notifications may be shown, the lock that guards posting against sign-out, sending the
 * device token to the portal off the main thread, and a bounded reader for portal answers.
 */
package app.erp.sync;

import android.app.NotificationManager;
import android.content.Context;
import android.webkit.CookieManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class PushManager {
    /** Held while a notification is checked and posted, so a sign-out in between cannot race it. */
    public static final Object stateLock = new Object();
    private static final int MAX_RESPONSE_BYTES = 65536;

    private PushManager() {
    }

    /** Push is on while the user lets this app show notifications. */
    public static boolean isPushEnabled(Context context) {
        return context.getSystemService(NotificationManager.class).areNotificationsEnabled();
    }

    /** At start, sends the stored token again so the portal keeps this device registered. */
    public static void configureMessaging(Context context) {
        String token = context.getSharedPreferences("mobile", Context.MODE_PRIVATE).getString("token", "");
        if (!token.isEmpty() && isPushEnabled(context)) sendTokenToServer(context, token, false, false);
    }

    /** Registers (or with unregister removes) the token for the signed-in user on a new thread. */
    public static void sendTokenToServer(Context context, String token, boolean unregister, boolean testMode) {
        String user = context.getSharedPreferences("mobile", Context.MODE_PRIVATE).getString("user", "");
        String cookie = CookieManager.getInstance().getCookie("https://portal.example");
        new Thread(new DeviceRegistrationTask(unregister, user, context.getApplicationContext(), cookie == null ? "" : cookie, testMode, token)).start();
    }

    /** Reads the whole stream as UTF-8, refusing answers longer than 64 KiB. */
    public static String readLimitedString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            if (out.size() + n > MAX_RESPONSE_BYTES) throw new IOException("Response too large");
            out.write(buffer, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8.name());
    }
}
