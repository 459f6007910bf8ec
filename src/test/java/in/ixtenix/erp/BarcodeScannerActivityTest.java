/*
 * Drives the barcode scanner screen under Robolectric and checks what the user would get from it:
 * the result handed back, the status line, the torch and the focus requests. Each test picks its
 * camera frame by putting a JPEG file's path in the stubs.camera.image system property before the
 * screen is built. The tests then wait on the activity's own fields, such as cameraController,
 * lastFocusTime, statusView and isFinishing. closeScreen runs after every test and can also be
 * called partway through one, so it accepts a screen that is already closed.
 */
package in.ixtenix.erp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Button;

import app.erp.sync.BarcodeAnalyzer;

import com.google.zxing.BarcodeFormat;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BarcodeScannerActivityTest {
    private ActivityController<BarcodeScannerActivity> controller;

    @After
    public void closeScreen() {
        // Clearing the property keeps one test's frame out of the next test, because open(null)
        // sets no frame.
        System.clearProperty("stubs.camera.image");
        // scan has already closed its screen, so the null check stops @After from tearing it down
        // a second time.
        if (controller != null) controller.pause().stop().destroy();
        controller = null;
    }

    private BarcodeScannerActivity open(File frame) {
        if (frame != null) System.setProperty("stubs.camera.image", frame.getPath());
        controller = Robolectric.buildActivity(BarcodeScannerActivity.class).setup();
        return controller.get();
    }

    private String scan(BarcodeFormat format, String text) throws Exception {
        // The frame is a 400 by 200 JPEG holding one barcode of the given format. The screen
        // closes by itself once it decodes a code, so waiting on isFinishing waits for the decode.
        BarcodeScannerActivity activity = open(TestFrames.jpeg(format, text, 400, 200));
        TestFrames.waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String code = shadowOf(activity).getResultIntent().getStringExtra("barcode");
        // Closing the screen here lets one test call scan several times, each time with a new
        // screen and frame.
        closeScreen();
        return code;
    }

    @Test
    public void decodedBarcodeIsReturnedAndClosesTheScreen() throws Exception {
        assertEquals("5901234123457", scan(BarcodeFormat.EAN_13, "5901234123457"));
        assertEquals("LOT-2024/17", scan(BarcodeFormat.CODE_128, "LOT-2024/17"));
    }

    @Test
    public void backClosesWithNoResult() {
        BarcodeScannerActivity activity = open(null);
        // Back closes the screen without setting a result, so Robolectric reports RESULT_CANCELED
        // and no intent.
        findButton(activity, "Back").performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent());
    }

    @Test
    public void flashTurnsTheTorchOnAndOff() throws Exception {
        BarcodeScannerActivity activity = open(null);
        // The Flash button does nothing while cameraController is null, so the camera must be
        // bound first.
        TestFrames.waitFor(() -> activity.cameraController != null);
        Button flash = findButton(activity, "Flash");
        // Each click flips isFlashEnabled, sends it to the torch and relabels the button, so the
        // state goes off, on, off.
        flash.performClick();
        assertTrue(activity.cameraController.c.p.torchEnabled);
        assertEquals("Flash on", flash.getText().toString());
        flash.performClick();
        assertFalse(activity.cameraController.c.p.torchEnabled);
        assertEquals("Flash", flash.getText().toString());
    }

    @Test
    public void unreadableFrameKeepsScanning() throws Exception {
        BarcodeScannerActivity activity = open(TestFrames.jpeg(null, null, 200, 200));
        TestFrames.waitFor(() -> activity.lastFocusTime > 0);
        // The half second gives later frames time to be analysed, and the screen must still be
        // open with its status unchanged afterwards.
        Thread.sleep(500);
        TestFrames.waitFor(() -> true);
        assertFalse(activity.isFinishing());
        assertEquals("Scanning...", activity.statusView.getText().toString());
    }

    @Test
    public void detectorFailureShowsInTheStatusLine() throws Exception {
        // The test expects a 16 by 16 frame to make detection itself fail. That failure must show
        // as a status starting with "Scan failed" while the screen stays open.
        BarcodeScannerActivity activity = open(TestFrames.jpeg(null, null, 16, 16));
        TestFrames.waitFor(() -> !"Scanning...".equals(activity.statusView.getText().toString()));
        assertTrue(activity.statusView.getText().toString().startsWith("Scan failed"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void focusAtTheCentreIsRequestedAtMostEvery1800Ms() throws Exception {
        BarcodeScannerActivity activity = open(null);
        TestFrames.waitFor(() -> activity.cameraController != null);
        byte[] blank = Files.readAllBytes(TestFrames.jpeg(null, null, 200, 200).toPath());
        BarcodeAnalyzer analyzer = new BarcodeAnalyzer(activity);
        // Clearing the recorded focus action means only the requests made by this analyzer are
        // seen below.
        activity.cameraController.c.p.lastFocusAction = null;

        // 1000 ms since the last focus is under the 1800 ms gap, so no focus is requested and
        // lastFocusTime keeps this value.
        long recent = System.currentTimeMillis() - 1000;
        activity.lastFocusTime = recent;
        analyzer.analyze(new r.d1_2(blank, 0));
        TestFrames.waitFor(() -> true);
        assertEquals(recent, activity.lastFocusTime);
        assertNull(activity.cameraController.c.p.lastFocusAction);

        // 2000 ms is past the gap, so a focus at the frame's centre, point (0.5, 0.5), is
        // requested.
        activity.lastFocusTime = System.currentTimeMillis() - 2000;
        analyzer.analyze(new r.d1_2(blank, 0));
        TestFrames.waitFor(() -> activity.cameraController.c.p.lastFocusAction != null);
        r.v_2 action = activity.cameraController.c.p.lastFocusAction;
        assertEquals(0.5f, action.point.a, 0.01f);
        assertEquals(0.5f, action.point.b, 0.01f);
        assertEquals(2000L, action.a);
    }

    private static Button findButton(Activity activity, String text) {
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT);
        // This fails with an assertion instead of an index error when no view's text contains the
        // given string; case is ignored.
        assertNotNull(found.isEmpty() ? null : found.get(0));
        return (Button) found.get(0);
    }
}
