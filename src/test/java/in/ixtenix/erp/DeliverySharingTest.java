/*
 * Runs DeliveryLocationService with a delivery session in its start intent and checks what reaches
 * PortalServer, the toasts and DeliveryWidget's text. setUp starts the portal, grants fine
 * location, stores a user in the mobile prefs and creates one widget. session builds the start
 * intent, location makes a fix with a chosen accuracy, and widgetText reads the widget. Work the
 * service posts runs only when the main looper is idled, and portal uploads arrive later, so tests
 * idle the looper or poll with waitFor before asserting.
 */
package in.ixtenix.erp;

import static in.ixtenix.erp.TestFrames.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;
import java.time.Instant;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import server.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class DeliverySharingTest {
    private Application app;
    private SharedPreferences prefs;
    /**
     * The id Robolectric gives the widget created in setUp, used to find its view again.
     */
    private int widget;

    @Before
    public void setUp() throws Exception {
        PortalServer.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The tests read trackingStatus from these prefs to know that a fix has been shared.
        prefs = app.getSharedPreferences("mobile", 0);
        prefs.edit().putString("user", "ravi").commit();
        widget = shadowOf(AppWidgetManager.getInstance(app)).createWidget(DeliveryWidget.class, R.layout.delivery_widget);
    }

    private static Intent session(String id, String token, Instant expiresAt) throws Exception {
        // The session extra is JSON text holding the portal base, delivery id, token and an
        // ISO-8601 expiry from Instant.toString.
        String json = new JSONObject().put("baseUrl", "https://portal.example").put("id", id).put("token", token).put("expiresAt", expiresAt.toString()).toString();
        return new Intent(RuntimeEnvironment.getApplication(), DeliveryLocationService.class).putExtra("session", json);
    }

    /**
     * Each fix sits at the same coordinates with the current time, so only the accuracy differs
     * between calls.
     */
    private static Location location(float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(12.97);
        location.setLongitude(77.59);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private String widgetText() {
        return ((TextView) shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widget)).getText().toString();
    }

    @Test
    public void sessionSharesFixesUntilStopped() throws Exception {
        // The portal issues a token for delivery 12:34, and the session must carry it to be
        // accepted.
        String token = PortalServer.startDelivery("12:34");
        ServiceController<DeliveryLocationService> controller = Robolectric.buildService(DeliveryLocationService.class, session("12:34", token, Instant.now().plusSeconds(3600))).create().startCommand(0, 1);
        // Idling the main looper runs the service's start work, after which the foreground
        // notification and toast can be checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Sample ERP · Delivery sharing", shadowOf(controller.get()).getLastForegroundNotification().extras.getString("android.title"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Delivery sharing started"));
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location(10));
        // Waits until the portal holds a fix and the status reads Location shared.
        waitFor(() -> PortalServer.fixes.containsKey("12:34") && "Location shared".equals(prefs.getString("trackingStatus", "")));
        assertEquals(77.59, PortalServer.fixes.get("12:34").get(0).getDouble("lng"), 1e-9);
        assertTrue(widgetText(), widgetText().endsWith("\nLocation shared"));
        // A STOP action on a later start id makes the service stop itself. Destroying it then
        // tells the portal the delivery ended, and the widget switches to its inactive text.
        controller.withIntent(new Intent(app, DeliveryLocationService.class).setAction("STOP")).startCommand(0, 3);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
        waitFor(() -> PortalServer.stopped.contains("12:34"));
        assertEquals("Sample ERP · Sharing inactive or stale\nOpen ERP to check your delivery", widgetText());
    }

    @Test
    public void fixRules() throws Exception {
        String first = PortalServer.startDelivery("7:1");
        ServiceController<DeliveryLocationService> controller = Robolectric.buildService(DeliveryLocationService.class, session("7:1", first, Instant.now().plusSeconds(3600))).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Worse than 100 m: ignored. Then one fix passes and the next within 5 s is throttled.
        controller.get().onLocationChanged(location(150));
        controller.get().onLocationChanged(location(20));
        controller.get().onLocationChanged(location(20));
        waitFor(() -> "Location shared".equals(prefs.getString("trackingStatus", "")));
        // Gives a late upload of the throttled fix time to arrive before the count of exactly one
        // is checked.
        Thread.sleep(300);
        assertEquals(1, PortalServer.fixes.get("7:1").size());
        // A new session with another token tells the portal that the old one ended.
        String second = PortalServer.startDelivery("7:2");
        // Start id 2 replaces the running session without a STOP.
        controller.withIntent(session("7:2", second, Instant.now().plusSeconds(3600))).startCommand(0, 2);
        waitFor(() -> PortalServer.stopped.contains("7:1"));
        // The session stops itself when it expires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void badSessionsDoNotStart() throws Exception {
        // Unparseable session text gets a toast, and the service stops itself.
        DeliveryLocationService service = Robolectric.buildService(DeliveryLocationService.class, new Intent().putExtra("session", "{not json")).create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Sharing could not start: "));
        assertTrue(shadowOf(service).isStoppedBySelf());
        // The token ab was never issued by PortalServer.startDelivery, so the start fails with the
        // session error.
        service = Robolectric.buildService(DeliveryLocationService.class, session("7:3", "ab", Instant.now().plusSeconds(60))).create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Sharing could not start: Invalid or expired delivery session", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void widgetTapOpensTheCounter() {
        // onUpdate sets the widget's views; the click then starts MainActivity.
        new DeliveryWidget().onUpdate(app, AppWidgetManager.getInstance(app), new int[]{widget});
        shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widget).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
