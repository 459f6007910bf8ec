/*
 * Handles push traffic: creates per-category channels, stores new push tokens and turns incoming
 * messages into notifications. onMessageReceived filters by push setting, signed-in user and a
 * SHA-256 recipient hash, cancels on "resolved" events, and honours quiet hours and per-category
 * switches. It then picks a channel per category and sound length and posts under tag "cv_" plus
 * category with id 0, so a new message replaces the previous one of its category. State is shared
 * through the "mobile" preferences and PushManager.stateLock.
 */
package in.ixtenix.erp;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;

import app.util.QuietHours;
import app.util.ResourceNames;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.Locale;

import org.json.JSONObject;

import app.erp.sync.PushManager;

public class ErpMessagingService extends FirebaseMessagingService {
    /**
     * Parallel to CATEGORY_LABELS by index; channel ids are "erp_" plus the key.
     */
    public static final String[] CATEGORY_KEYS = {"orders", "delivery", "approvals", "audit", "recurring"};
    public static final String[] CATEGORY_LABELS = {"Orders received and pending", "Pending deliveries", "Pending approvals", "My audit tasks", "Recurring customer reminders"};

    public static void createChannels(ContextWrapper context) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        for (int i = 0; i < CATEGORY_KEYS.length; i++) {
            // The first three (orders, delivery, approvals) get high importance, audit and
            // recurring default.
            NotificationChannel channel = new NotificationChannel("erp_" + CATEGORY_KEYS[i], CATEGORY_LABELS[i], i < 3 ? NotificationManager.IMPORTANCE_HIGH : NotificationManager.IMPORTANCE_DEFAULT);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            manager.createNotificationChannel(channel);
        }
    }

    public static void cancelAllNotifications(Context context) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // Uses the same tag and id 0 that onMessageReceived posts with, plus the untagged id 8202.
        for (String key : CATEGORY_KEYS) manager.cancel("cv_" + key, 0);
        manager.cancel(8202);
    }

    @Override
    public final void onNewToken(String token) {
        // The token is always stored, but sent to the server only while push is enabled.
        getSharedPreferences("mobile", MODE_PRIVATE).edit().putString("token", token).apply();
        if (PushManager.isPushEnabled(this)) PushManager.sendTokenToServer(this, token, false, false);
    }

    @Override
    public final void onMessageReceived(RemoteMessage message) {
        String user = getSharedPreferences("mobile", MODE_PRIVATE).getString("user", "");
        if (!PushManager.isPushEnabled(this) || user.isEmpty()) return;
        if (message.getData().containsKey("quietEnabled")) {
            try {
                // The enabled flag parses as true only for "true" in any case; start and end
                // strings are passed through unchanged and any error is ignored.
                QuietHours.saveQuietHours(this, new JSONObject().put("enabled", Boolean.parseBoolean(message.getData().getOrDefault("quietEnabled", null))).put("start", message.getData().getOrDefault("quietStart", null)).put("end", message.getData().getOrDefault("quietEnd", null)));
            } catch (Exception ignored) {}
        }
        // Only handle pushes addressed to the SHA-256 hash of the signed-in user.
        try {
            StringBuilder hash = new StringBuilder();
            // Two lowercase hex digits per byte give a 64-character string; a missing recipient
            // reads as null and fails the match.
            for (byte value : MessageDigest.getInstance("SHA-256").digest(user.getBytes(StandardCharsets.UTF_8))) hash.append(String.format(Locale.ROOT, "%02x", value & 255));
            if (!hash.toString().equals(message.getData().getOrDefault("recipient", null))) return;
        } catch (Exception e) { return; }
        String category = message.getData().getOrDefault("category", null);
        // Missing or unknown categories fall back to "orders", so the index lookups below find a
        // real entry.
        if (!Arrays.asList(CATEGORY_KEYS).contains(category)) category = "orders";
        // Cancelling comes before the quiet-time and opt-out checks, so a resolved event clears
        // the notification even when those would block new ones.
        if ("resolved".equals(message.getData().getOrDefault("event", null))) { getSystemService(NotificationManager.class).cancel("cv_" + category, 0); return; }
        if (QuietHours.isQuietTime(this)) return;
        // Each category is on unless its notify_ switch was stored as false.
        if (!getSharedPreferences("mobile", MODE_PRIVATE).getBoolean("notify_" + category, true)) return;

        createChannels(this);
        int categoryIndex = Arrays.asList(CATEGORY_KEYS).indexOf(category);
        String title = message.getData().getOrDefault("title", null);
        String body = message.getData().getOrDefault("body", null);
        // A notification payload replaces both data values, even with null, which then falls back
        // to the defaults below.
        if (message.getNotification() != null) { title = message.getNotification().getTitle(); body = message.getNotification().getBody(); }
        if (title == null) title = CATEGORY_LABELS[categoryIndex];
        if (body == null) body = "Open Sample ERP to review your tasks.";
        Intent opener = new Intent(this, MainActivity.class).putExtra("view", sanitizeView(message.getData().getOrDefault("view", null))).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        String entityId = message.getData().getOrDefault("entityId", null);
        if (entityId != null) entityId.matches("[a-f0-9]{24}");
        // Request code 8300 plus the index gives each category its own PendingIntent, so
        // FLAG_UPDATE_CURRENT only replaces extras within one category.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 8300 + categoryIndex, opener, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        int soundSeconds;
        // Defaults to 8 s when the value is missing or not an integer.
        try { soundSeconds = Integer.parseInt(message.getData().getOrDefault("soundSeconds", null)); } catch (Exception e) { soundSeconds = 8; }
        SharedPreferences quiet = getSharedPreferences("mobile", MODE_PRIVATE);
        // With quiet hours on, a message inside quiet time gets 0 and is dropped below; otherwise
        // the sound is cut to end by the next start, e.g. at 21:59:50 with start 22:00 only 10 s
        // remain.
        if (quiet.getBoolean("quietEnabled", false)) {
            if (QuietHours.isQuietTime(this)) soundSeconds = 0;
            else {
                // Cap the siren so it ends before the next quiet period starts.
                ZonedDateTime now = ZonedDateTime.now(ZoneId.of("Asia/Kolkata"));
                ZonedDateTime start = now.toLocalDate().atTime(LocalTime.parse(quiet.getString("quietStart", "22:00"))).atZone(now.getZone());
                if (!start.isAfter(now)) start = start.plusDays(1);
                soundSeconds = (int) Math.min(soundSeconds, Duration.between(now, start).getSeconds());
            }
        }
        // No notification is posted at all when the length is under one second, including a
        // negative value from the message.
        if (soundSeconds < 1) return;
        // Clamped to 1 to 30 s; a request for 45 becomes 30.
        soundSeconds = Math.max(1, Math.min(30, soundSeconds));
        NotificationManager global = getSystemService(NotificationManager.class);
        NotificationChannel base = global.getNotificationChannel("erp_" + category);
        // One channel per category and length, such as "erp_orders_siren_v1_8", because a
        // channel's sound cannot be changed by the app once created.
        String sirenChannelId = "erp_" + category + "_siren_v1_" + soundSeconds;
        if (global.getNotificationChannel(sirenChannelId) == null) {
            int channelIndex = Arrays.asList(CATEGORY_KEYS).indexOf(category);
            NotificationChannel channel = new NotificationChannel(sirenChannelId, CATEGORY_LABELS[Math.max(0, channelIndex)] + " · " + soundSeconds + "s siren", base == null ? NotificationManager.IMPORTANCE_HIGH : base.getImportance());
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            // The raw resource name comes from ResourceNames.numbered with the length; when no
            // resource matches, the id is 0 and the default notification sound is used.
            int resource = getResources().getIdentifier(ResourceNames.numbered(soundSeconds, "erp_siren_"), "raw", getPackageName());
            Uri sound = resource == 0 ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION) : Uri.parse("android.resource://" + getPackageName() + "/" + resource);
            // Stays silent when the base channel exists with its sound removed, and copies its
            // importance, so user changes to that channel carry over.
            channel.setSound(base == null || base.getSound() != null ? sound : null, new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build());
            global.createNotificationChannel(channel);
        }
        Notification.Builder builder = new Notification.Builder(this, sirenChannelId)
                .setSmallIcon(R.drawable.ic_notification_erp)
                .setContentTitle(title).setContentText(body)
                .setStyle(new Notification.BigTextStyle().bigText(body)).setVisibility(Notification.VISIBILITY_PRIVATE)
                .setOngoing(false).setAutoCancel(true)
                .setContentIntent(pendingIntent).setGroup("cv_tasks");
        applyBrandStyle(this, builder);
        Notification finalNotification = builder.build();
        // Re-check push state, signed-in user and quiet time under the lock before posting.
        synchronized (PushManager.stateLock) {
            if (!PushManager.isPushEnabled(this) || !user.equals(getSharedPreferences("mobile", MODE_PRIVATE).getString("user", "")) || QuietHours.isQuietTime(this)) return;
            try {
                // Posting under the category tag with fixed id 0 keeps at most one notification
                // per category.
                getSystemService(NotificationManager.class).notify("cv_" + category, 0, finalNotification);
            } catch (SecurityException ignored) {
            }
        }
    }

    /**
     * Draws the app icon into a new 256 by 256 bitmap on every call for the large icon and sets
     * the brand colour.
     */
    public static void applyBrandStyle(Service service, Notification.Builder builder) {
        Drawable icon = service.getDrawable(R.drawable.app_icon);
        Bitmap bitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        icon.setBounds(0, 0, 256, 256);
        icon.draw(canvas);
        builder.setSmallIcon(R.drawable.ic_notification_erp).setLargeIcon(bitmap).setColor(Color.rgb(16, 44, 41));
    }

    public static String sanitizeView(String view) {
        // Any name outside this list, including null, opens the dashboard.
        return Arrays.asList("dashboard", "orders", "customer-portal-orders", "delivery", "product-audit", "product-audit-approval", "product-image-approval", "recurring-customer", "admin", "receipt-requests").contains(view) ? view : "dashboard";
    }
}
