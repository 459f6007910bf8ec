/*
 * Checks push messaging. ErpApplication start-up and ErpMessagingService register a device token
 * with PortalServer for the user stored in the mobile prefs, store the outcome in pushStatus and
 * copy quiet hours into prefs. Incoming messages become notifications or are dropped by recipient,
 * event and quiet-hour rules. The portal session comes from a cookie set through CookieManager,
 * and registration completes later, so tests poll the prefs with waitFor. message builds a
 * RemoteMessage, and deliver posts it and reads back the notification tagged by its category.
 */
package in.ixtenix.erp;

import static in.ixtenix.erp.TestFrames.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.CookieManager;

import app.erp.sync.PushManager;

import com.google.firebase.messaging.RemoteMessage;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class PushMessagingTest {
    private Context context;
    private SharedPreferences prefs;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        PortalServer.start();
        context = RuntimeEnvironment.getApplication();
        prefs = context.getSharedPreferences("mobile", 0);
        // Tests act as this stored user unless they change it; message recipients are compared
        // with a SHA-256 hash of this name.
        prefs.edit().putString("user", "asha").commit();
        notifications = context.getSystemService(NotificationManager.class);
    }

    private void signInToPortal(String user) {
        // PortalServer.signIn returns the cookie text for the user's portal session, and
        // registration depends on it, as an unknown cookie in a later test makes it fail.
        CookieManager.getInstance().setCookie("https://portal.example", PortalServer.signIn(user));
    }

    @Test
    public void applicationStartCreatesChannelsAndRegistersTheStoredToken() throws Exception {
        signInToPortal("asha");
        // Quiet hours are kept on the portal, and start-up copies them into prefs, as the last two
        // assertions check.
        PortalServer.quietHours.put("asha", new JSONObject().put("enabled", true).put("start", "23:00").put("end", "06:00"));
        prefs.edit().putString("token", "stored-token").commit();
        ((ErpApplication) context).onCreate();
        // One channel per category key, each named erp_ followed by the key.
        for (String key : ErpMessagingService.CATEGORY_KEYS) assertNotNull(notifications.getNotificationChannel("erp_" + key));
        waitFor(() -> prefs.contains("pushStatus"));
        // pushStatus is the failure message, so a refused registration shows its reason.
        assertEquals(prefs.getString("pushStatus", ""), "asha", PortalServer.devices.get("stored-token"));
        assertEquals("Alerts connected: orders, deliveries and assigned work", prefs.getString("pushStatus", ""));
        assertTrue(prefs.getBoolean("quietEnabled", false));
        assertEquals("23:00", prefs.getString("quietStart", ""));
    }

    @Test
    public void newTokenRegistersAndUnregisterRemovesIt() throws Exception {
        signInToPortal("asha");
        // pushConfigured is static and shared by all tests, so finally restores it even when the
        // wait fails.
        PortalServer.pushConfigured = false;
        try {
            Robolectric.setupService(ErpMessagingService.class).onNewToken("token-1");
            waitFor(() -> prefs.contains("pushStatus"));
        } finally {
            PortalServer.pushConfigured = true;
        }
        assertEquals("token-1", prefs.getString("token", ""));
        assertEquals("asha", PortalServer.devices.get("token-1"));
        // With the portal's push side not configured, the device still registers, and the status
        // says activation is pending.
        assertEquals("Device registered; Firebase server activation is pending", prefs.getString("pushStatus", ""));
        // Sending the same token with true as the third argument removes it from the portal's
        // devices.
        PushManager.sendTokenToServer(context, "token-1", true, false);
        waitFor(() -> !PortalServer.devices.containsKey("token-1"));
    }

    @Test
    public void registrationFailuresAreShownAndOtherUsersAreNotRegistered() throws Exception {
        // A session cookie the portal does not know makes registration fail, and the failure is
        // stored as a status starting with Notifications.
        CookieManager.getInstance().setCookie("https://portal.example", "portal_session=unknown");
        PushManager.sendTokenToServer(context, "token-2", false, false);
        waitFor(() -> prefs.contains("pushStatus"));
        assertTrue(prefs.getString("pushStatus", ""), prefs.getString("pushStatus", "").startsWith("Notifications: "));
        // With no signed-in user, nothing is registered and no status is stored.
        signInToPortal("asha");
        prefs.edit().remove("pushStatus").putString("user", "").commit();
        PushManager.sendTokenToServer(context, "token-3", false, false);
        // A negative check: the sleep leaves time for any registration before asserting that none
        // happened.
        Thread.sleep(500);
        assertFalse(PortalServer.devices.containsKey("token-3"));
        assertFalse(prefs.contains("pushStatus"));
    }

    private static String sha256(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        // Each digest byte becomes two lowercase hex digits, 10 giving 0a, for 64 characters in
        // all.
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b & 255));
        return hex.toString();
    }

    /** A message as the push service hands it over: data keys, plus a notification when title is given. */
    private static RemoteMessage message(Map<String, String> data, String title, String body) {
        Bundle bundle = new Bundle();
        data.forEach(bundle::putString);
        // The notification keys are added only when a title is given; otherwise the message
        // carries data alone.
        if (title != null) {
            bundle.putString("gcm.n.e", "1");
            bundle.putString("gcm.n.title", title);
            bundle.putString("gcm.n.body", body);
        }
        return new RemoteMessage(bundle);
    }

    private Notification deliver(Map<String, String> data, String title, String body) {
        Robolectric.setupService(ErpMessagingService.class).onMessageReceived(message(data, title, body));
        // Notifications are tagged cv_ plus the category, or orders when none is given, with id 0;
        // null means nothing was posted under that tag.
        return shadowOf(notifications).getNotification("cv_" + data.getOrDefault("category", "orders"), 0);
    }

    @Test
    public void messageForTheSignedInUserIsShownOnItsSirenChannel() throws Exception {
        Map<String, String> data = new HashMap<>();
        data.put("recipient", sha256("asha"));
        data.put("category", "delivery");
        Notification shown = deliver(data, "Order 42", "Ready to dispatch");
        assertNotNull(shown);
        // The delivery category is shown on its own siren channel.
        assertEquals("erp_delivery_siren_v1_8", shown.getChannelId());
        assertEquals("Order 42", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ready to dispatch", shown.extras.getString(Notification.EXTRA_TEXT));
        data.put("event", "resolved");
        // The same recipient and category with event resolved leaves no notification under that
        // tag.
        assertNull(deliver(data, null, null));
    }

    @Test
    public void messageRules() throws Exception {
        Map<String, String> data = new HashMap<>();
        data.put("recipient", sha256("someone else"));
        // A recipient hash of another name is dropped.
        assertNull(deliver(data, null, null));
        // Data title, a sound length above the limit and an unknown category.
        data.put("recipient", sha256("asha"));
        data.put("title", "Approve discount");
        data.put("soundSeconds", "45");
        data.put("category", "unknown");
        Robolectric.setupService(ErpMessagingService.class).onMessageReceived(message(data, null, null));
        // The unknown category falls back to the orders tag and channel, and the 45 seconds are
        // capped, so the channel id ends in 30.
        Notification shown = shadowOf(notifications).getNotification("cv_orders", 0);
        assertEquals("erp_orders_siren_v1_30", shown.getChannelId());
        assertEquals("Approve discount", shown.extras.getString(Notification.EXTRA_TITLE));
        // The message has no body, so a fixed prompt is used as the text.
        assertEquals("Open Sample ERP to review your tasks.", shown.extras.getString(Notification.EXTRA_TEXT));
        // Quiet hours from the message itself: the same start and end make the whole day quiet.
        notifications.cancelAll();
        data.put("category", "audit");
        data.put("quietEnabled", "true");
        data.put("quietStart", "00:00");
        data.put("quietEnd", "00:00");
        assertNull(deliver(data, null, null));
    }
}
