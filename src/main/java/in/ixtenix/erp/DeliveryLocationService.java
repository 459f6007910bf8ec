/*
 * Runs a foreground service that shares the device location for one delivery session while a user
 * stays signed in. onStartCommand checks a JSON session from the start intent and stores its URL,
 * id, token and expiry in fields. It then posts the ongoing notification and registers GPS and
 * network listeners on the main looper. Each accepted fix in onLocationChanged becomes a JSON body
 * that is queued on a one-thread executor; postLocation performs the HTTP POST. updateStatus
 * mirrors the state into the "mobile" preferences, the notification and DeliveryWidget, and
 * onDestroy clears that state and shuts the executor down.
 */
package in.ixtenix.erp;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import app.camera.callbacks.DispatchTask;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import app.erp.sync.DeliveryExpiryTask;
import app.erp.sync.DeliveryHeartbeat;
import app.erp.sync.LocationForeground;
import app.erp.sync.LocationUploadTask;
import app.erp.sync.TaskRunnable;

public class DeliveryLocationService extends Service implements LocationListener {

    public static final int NO_FLAGS = 0;
    /**
     * Used as the foreground notification id and as the request code of both PendingIntents in
     * buildNotification.
     */
    public static final int NOTE_ID = 8201;
    private static final String CHANNEL_ID = "delivery_location";

    /**
     * One worker thread and a queue of two: when a task arrives while one runs and two already
     * wait, DiscardOldestPolicy drops the oldest waiting task, so under backlog newer work wins
     * over older uploads.
     */
    public final ThreadPoolExecutor uploadExecutor = new ThreadPoolExecutor(
            1, 1, 0, TimeUnit.MILLISECONDS,
            new ArrayBlockingQueue<>(2), new ThreadPoolExecutor.DiscardOldestPolicy());
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public LocationManager locationManager;
    /**
     * Written in onStartCommand; onLocationChanged and onDestroy copy these into locals before
     * queuing a task, so each task keeps the values of its own moment even if a new session
     * replaces them.
     */
    public volatile String baseUrl;
    public volatile String deliveryId;
    public volatile String sessionToken;
    /**
     * Epoch milliseconds, never more than six hours after the start that set it.
     */
    public volatile long sessionExpiresAt;
    /**
     * Set first in onDestroy; once true, every callback that checks it calls stopSelf instead of
     * doing work.
     */
    public boolean stopped;
    /**
     * Reset to 0 on each new session; buildNotification shows it as the notification time only
     * when it is positive.
     */
    public long lastUploadedTime;
    /**
     * Throttle mark: fixes arriving less than 5000 ms after it are ignored.
     */
    public long lastAttemptTime;
    public String userName = "";
    public String statusText = "Waiting for a fresh location";
    public final DeliveryHeartbeat statusUpdater = new DeliveryHeartbeat(this);

    @Override
    public final IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only through start intents.
        return null;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // A null intent or the STOP action sent by the notification button ends the service
            // without reading any session.
            if (intent == null || "STOP".equals(intent.getAction())) {
                stopSelf();
                return START_NOT_STICKY;
            }
            // The signed-in user is remembered here; later callbacks compare it with the stored
            // value and stop when it changes or is cleared.
            userName = getSharedPreferences("mobile", MODE_PRIVATE).getString("user", "");
            if (userName.isEmpty()) { stopSelf(); return START_NOT_STICKY; }
            // The "session" extra must be JSON with baseUrl, id, token and expiresAt; bad JSON or
            // a missing key throws into the catch below, which reports the message and stops.
            JSONObject payload = new JSONObject(intent.getStringExtra("session"));
            String nextBaseUrl = payload.getString("baseUrl");
            String nextDeliveryId = payload.getString("id");
            String nextToken = payload.getString("token");
            URI base = new URI(nextBaseUrl);
            URI expectedBase = new URI("https://portal.example");
            // The expiry is the earlier of the payload instant and now plus 21,600,000 ms (six
            // hours): a session ending in ten hours is cut to six, one ending in thirty minutes
            // keeps thirty minutes.
            long expiresAt = Math.min(Instant.parse(payload.getString("expiresAt")).toEpochMilli(), System.currentTimeMillis() + 21_600_000L);
            // Accepts only https on the expected host with no user info and no explicit port, an
            // id shaped like "123:45", a token of exactly 64 lowercase hex digits and an expiry
            // still in the future.
            if (!"https".equals(base.getScheme()) || !expectedBase.getHost().equals(base.getHost()) || base.getUserInfo() != null || base.getPort() != -1 || !nextDeliveryId.matches("[0-9]+:[0-9]+") || !nextToken.matches("[0-9a-f]{64}") || expiresAt <= System.currentTimeMillis()) {
                throw new IllegalArgumentException("Invalid or expired delivery session");
            }
            // When a running session is replaced by one with a different token, a DispatchTask
            // carrying the previous URL, id and token is queued before the fields are overwritten.
            if (sessionToken != null && !nextToken.equals(sessionToken)) {
                String oldBaseUrl = baseUrl;
                String oldDeliveryId = deliveryId;
                String oldToken = sessionToken;
                if (oldBaseUrl != null && oldToken != null) {
                    try { uploadExecutor.execute(new DispatchTask(this, oldBaseUrl, oldDeliveryId, oldToken)); } catch (RejectedExecutionException ignored) {}
                }
            }
            baseUrl = "https://" + base.getHost();
            deliveryId = nextDeliveryId;
            sessionToken = nextToken;
            sessionExpiresAt = expiresAt;
            // Zeroing both times lets the first fix of the new session pass the throttle at once.
            lastUploadedTime = lastAttemptTime = 0;
            stopped = false;
            statusText = "Waiting for a fresh location";
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Active delivery sharing", NotificationManager.IMPORTANCE_LOW));
            // Foreground is entered before the permission and provider checks, so a later throw
            // still reaches the catch, which calls stopSelf.
            if (Build.VERSION.SDK_INT >= 29) LocationForeground.start(this, buildNotification(statusText));
            else startForeground(NOTE_ID, buildNotification(statusText));
            // Either fine or coarse permission lets the start continue; the loop below asks GPS
            // only when fine permission is granted.
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) throw new SecurityException("Location permission required");
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // Clears earlier registrations so a restart with a new session does not leave this
            // listener registered twice per provider.
            locationManager.removeUpdates(this);
            boolean requested = false;
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if ((!LocationManager.GPS_PROVIDER.equals(provider) || checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) && locationManager.isProviderEnabled(provider)) {
                    // At most one update per 5000 ms or 5 m; delivery on the main looper keeps the
                    // location callbacks on the same thread as mainHandler and onDestroy.
                    locationManager.requestLocationUpdates(provider, 5000, 5, this, Looper.getMainLooper());
                    requested = true;
                }
            }
            if (!requested) throw new IllegalStateException("Turn on phone location and start sharing again");
            // Dropping all pending callbacks stops the previous session's expiry timer; the new
            // one is posted with the remaining time, e.g. 21,600,000 ms for a full six-hour
            // session.
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler.post(statusUpdater);
            mainHandler.postDelayed(new DeliveryExpiryTask(this), sessionExpiresAt - System.currentTimeMillis());
            mainHandler.post(new TaskRunnable(1, this, "Delivery sharing started. Stop from the notification or App settings."));
        } catch (Exception exception) {
            // Any failure above, including the checks, is posted with its message and the service
            // stops; every path returns START_NOT_STICKY.
            mainHandler.post(new TaskRunnable(1, this, "Sharing could not start: " + exception.getMessage()));
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    @Override
    public final void onLocationChanged(Location location) {
        // Stops when the service is destroyed, the user signed out or changed, or the session
        // expiry has passed.
        if (stopped || !userName.equals(getSharedPreferences("mobile", MODE_PRIVATE).getString("user", "")) || System.currentTimeMillis() >= sessionExpiresAt) { stopSelf(); return; }
        // Drops a fix that comes under 5 s after the last attempt, lacks accuracy, is worse than
        // 100 m, or whose time differs from the device clock by over 60 s; a fix 70 s old is
        // ignored.
        if (System.currentTimeMillis() - lastAttemptTime < 5000 || !location.hasAccuracy() || location.getAccuracy() > 100 || Math.abs(System.currentTimeMillis() - location.getTime()) > 60_000) return;
        // Set before queuing, so the throttle counts attempts whether or not the upload later
        // succeeds.
        lastAttemptTime = System.currentTimeMillis();
        String at = baseUrl, id = deliveryId, sessionToken = this.sessionToken;
        try {
            // Body fields: latitude, longitude, accuracy in metres and the fix time as an ISO-8601
            // instant.
            JSONObject payload = new JSONObject().put("lat", location.getLatitude()).put("lng", location.getLongitude()).put("accuracy", location.getAccuracy()).put("at", Instant.ofEpochMilli(location.getTime()).toString());
            uploadExecutor.execute(new LocationUploadTask(this, at, id, sessionToken, payload));
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public final void onProviderEnabled(String provider) {
        updateStatus("Waiting for a fresh location");
    }

    @Override
    public final void onProviderDisabled(String provider) {
        updateStatus("Phone location unavailable · last update may be stale");
    }

    /**
     * Sends the JSON body with a bearer token and returns the HTTP status code, or 0 when any
     * exception occurs, from a malformed URL to a timeout.
     */
    public static int postLocation(String baseUrl, String deliveryId, String sessionToken, String payload) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(baseUrl + "/api/delivery-location/" + deliveryId).openConnection();
            // Redirects are not followed, so a 3xx code comes back as the result and the token
            // goes only to the first URL.
            connection.setInstanceFollowRedirects(false);
            connection.setRequestMethod("POST");
            // Connect and read timeouts of 10 s each bound how long the single upload thread can
            // be held by one request.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Authorization", "Bearer " + sessionToken);
            try (OutputStream output = connection.getOutputStream()) {
                output.write(payload.getBytes(StandardCharsets.UTF_8));
            }
            // Only the status code is read; the response body is ignored.
            return connection.getResponseCode();
        } catch (Exception ignored) {
            return 0;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    public final void updateStatus(String text) {
        // Stops instead of updating when the service is destroyed, no user was recorded, or the
        // stored user differs from the one the session started with.
        if (stopped || userName.isEmpty() || !userName.equals(getSharedPreferences("mobile", MODE_PRIVATE).getString("user", ""))) { stopSelf(); return; }
        statusText = text;
        // DeliveryWidget treats a heartbeat older than 45 s as stale, so this must run more often
        // than that for the widget to show the status.
        getSharedPreferences("mobile", MODE_PRIVATE).edit().putLong("trackingUntil", sessionExpiresAt).putLong("trackingHeartbeat", System.currentTimeMillis()).putLong("trackingUploaded", lastUploadedTime).putString("trackingStatus", text).apply();
        // A refused notification update is ignored; the preferences and widgets are still
        // refreshed.
        try { getSystemService(NotificationManager.class).notify(NOTE_ID, buildNotification(text)); } catch (SecurityException ignored) { }
        new DeliveryWidget().onUpdate(this, AppWidgetManager.getInstance(this), AppWidgetManager.getInstance(this).getAppWidgetIds(new ComponentName(this, DeliveryWidget.class)));
    }

    public final Notification buildNotification(String text) {
        // Content tap opens MainActivity at the delivery view; the Stop action sends STOP back to
        // onStartCommand. Both share request code NOTE_ID, but activity and service PendingIntents
        // are kept apart by their type.
        PendingIntent open = PendingIntent.getActivity(this, NOTE_ID, new Intent(this, MainActivity.class).putExtra("view", "delivery"), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent stop = PendingIntent.getService(this, NOTE_ID, new Intent(this, DeliveryLocationService.class).setAction("STOP"), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder builder = new Notification.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification_erp)
                .setContentTitle("Sample ERP · Delivery sharing")
                .setContentText(text)
                .setStyle(new Notification.BigTextStyle().bigText(text + " · Tap Stop sharing to end."))
                .setVisibility(Notification.VISIBILITY_PRIVATE).setCategory(Notification.CATEGORY_SERVICE)
                .setContentIntent(open).setOngoing(true).setOnlyAlertOnce(true)
                .addAction(new Notification.Action.Builder(null, "Stop sharing", stop).build());
        if (lastUploadedTime > 0) builder.setWhen(lastUploadedTime).setShowWhen(true);
        // Sets the large icon and colour; the small icon it sets is the same one set above.
        ErpMessagingService.applyBrandStyle(this, builder);
        return builder.build();
    }

    @Override
    public final void onDestroy() {
        // Raised first so location callbacks arriving after this point stop instead of queuing
        // uploads.
        stopped = true;
        mainHandler.removeCallbacksAndMessages(null);
        if (locationManager != null) try { locationManager.removeUpdates(this); } catch (SecurityException ignored) {}
        // trackingUploaded is left in place; with trackingUntil removed, the widget refresh below
        // reads 0 and shows sharing as inactive.
        getSharedPreferences("mobile", MODE_PRIVATE).edit().remove("trackingUntil").remove("trackingHeartbeat").remove("trackingStatus").apply();
        new DeliveryWidget().onUpdate(this, AppWidgetManager.getInstance(this), AppWidgetManager.getInstance(this).getAppWidgetIds(new ComponentName(this, DeliveryWidget.class)));
        String at = baseUrl, id = deliveryId, token = sessionToken;
        // shutdown still runs this task and any already queued, but takes no new ones; with the
        // queue full, queuing it drops the oldest waiting upload.
        if (at != null && token != null) try { uploadExecutor.execute(new DispatchTask(this, at, id, token)); } catch (RejectedExecutionException ignored) {}
        uploadExecutor.shutdown();
        stopForeground(true);
        super.onDestroy();
    }
}
