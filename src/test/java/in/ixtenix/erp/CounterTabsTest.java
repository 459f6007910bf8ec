/*
 * Covers the screens reached from More, the search bar's Mic and Scan buttons, and the Back key,
 * each from a freshly signed-in Counter. Robolectric's shadows take the place of the speech
 * recogniser, the permission dialog and the scanner hand-off. The tests read the intent the
 * activity started, then feed a result back through receiveResult or onRequestPermissionsResult.
 * The printer test runs a ThermalPrinter listener, and the scan test points the camera stub at a
 * generated image through a system property. stopPrinter closes the one and clears the other after
 * each test.
 */
package in.ixtenix.erp;

import static in.ixtenix.erp.TestFrames.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import printer.ThermalPrinter;

/** MainActivity's Stock, Customers, Shelf and Printer tabs, voice and barcode search and Back key. */
@RunWith(RobolectricTestRunner.class)
public class CounterTabsTest {
    /**
     * Set only by the printer test and closed in stopPrinter, so its port is released even when an
     * assertion fails.
     */
    private ThermalPrinter printer;

    @After
    public void stopPrinter() throws Exception {
        if (printer != null) printer.close();
        // Cleared so the image path set by the scan test does not reach later tests in the same
        // JVM.
        System.clearProperty("stubs.camera.image");
    }

    @Test
    public void stockTabSearchesAllOfTheUsersStores() throws Exception {
        Counter counter = Counter.signedIn();
        counter.tab("Stock");
        counter.type("Search product / barcode", "temprin");
        // The stock of 140 is the sum over both of the user's stores: the 40 of batch TP2401 plus
        // the 100 of batch TP2402.
        counter.await("Temprin 500 Tablet\nStock 140 | MRP Rs. 22.00 | Shelf A1");
    }

    @Test
    public void moreOpensTheCustomersTab() throws Exception {
        Counter counter = Counter.signedIn();
        counter.tab("More");
        counter.click("Open customers");
        counter.type("Search customer / mobile", "9446");
        counter.await("Lakshmi Narayanan\nLN | 9446677889 | Bal Rs. 320.00");
    }

    @Test
    public void shelfSettingsAreSavedAndReadBack() throws Exception {
        Counter counter = Counter.signedIn();
        counter.tab("More");
        counter.click("Open shelf");
        counter.type("Search product for shelf", "TMP");
        counter.click("Temprin 500 Tablet");
        counter.await("Shelf management");
        // The whole dialog is compared text by text, so any change to its labels or their order
        // fails here.
        assertEquals(Arrays.asList("Shelf management", "Temprin 500 Tablet", "A1", "Kochi - Main counter", "R2-B", "Kochi - Godown", "Shelf", "Cancel", "Save"), counter.texts());
        ((EditText) counter.await("A1")).setText("A5");
        // The third EditText on screen gets G7, which the readback below shows in place of the
        // empty Shelf field.
        counter.all(EditText.class).get(2).setText("G7");
        counter.click("Save");
        counter.awaitToast("Shelf saved");
        counter.click("Temprin 500 Tablet");
        counter.await("G7");
        // Reopening the product shows both edits saved; subList skips the dialog title.
        assertEquals(Arrays.asList("Temprin 500 Tablet", "A5", "Kochi - Main counter", "R2-B", "Kochi - Godown", "G7"), counter.texts().subList(1, 7));
        counter.click("Cancel");
        // After Cancel the list still shows the master shelf as A1; only the new search in the
        // next step returns A5.
        counter.await("Temprin 500 Tablet\nAlias TMP | Master shelf A1");
        counter.type("Search product for shelf", "TMP500");
        counter.await("Temprin 500 Tablet\nAlias TMP | Master shelf A5");
    }

    @Test
    public void printerIsSavedAndTestPrintReachesIt() throws Exception {
        printer = new ThermalPrinter();
        Counter counter = Counter.signedIn();
        counter.tab("More");
        counter.click("Open printer");
        counter.click("Test print");
        counter.awaitToast("Save thermal printer IP first");
        ((EditText) counter.await("Thermal printer IP")).setText("127.0.0.1");
        ((EditText) counter.await("Port")).setText(String.valueOf(printer.port()));
        // The address and the port of this test's own listener are saved together, so the test
        // print goes to localhost.
        counter.click("Save printer");
        counter.awaitToast("Printer saved");
        counter.click("Test print");
        counter.awaitToast("Printed to 127.0.0.1");
        // The job can arrive after the toast, so the test polls for it.
        waitFor(() -> printer.jobs.size() == 1);
        byte[] job = printer.jobs.get(0);
        // The job's first two and last six bytes are compared with fixed sequences, and the test
        // line sits between them as UTF-8 text.
        assertArrayEquals(new byte[]{0x1B, 0x40}, Arrays.copyOfRange(job, 0, 2));
        assertTrue(new String(job, "UTF-8").contains("\nTest print\n"));
        assertArrayEquals(new byte[]{0x0A, 0x0A, 0x1D, 0x56, 0x42, 0x00}, Arrays.copyOfRange(job, job.length - 6, job.length));
    }

    @Test
    public void voiceSearchAddsTheFirstHitOfTheFirstMatch() throws Exception {
        Counter counter = Counter.signedIn();
        counter.click("Mic");
        ShadowActivity.IntentForResult voice = shadowOf(counter.activity).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.intent.getAction());
        // Two matches are handed back; only the first is searched, and its first hit becomes the
        // single cart line, while the second match adds nothing.
        ArrayList<String> matches = new ArrayList<>(Arrays.asList("febrinil", "amoxy"));
        shadowOf(counter.activity).receiveResult(voice.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, matches));
        counter.awaitToast("Added Febrinil 650 Tablet");
        counter.await("1 items");
    }

    @Test
    public void scannedBarcodeIsLookedUpAndAdded() throws Exception {
        Counter counter = Counter.signedIn();
        counter.click("Scan");
        // Scan asks for the camera permission first instead of starting the scanner.
        assertEquals(Manifest.permission.CAMERA, shadowOf(counter.activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(counter.activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Robolectric does not answer the request by itself, so the test grants the permission and
        // then delivers the result by hand with the activity's request code.
        counter.activity.onRequestPermissionsResult(4101, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult scan = shadowOf(counter.activity).getNextStartedActivityForResult();
        assertEquals(BarcodeScannerActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The scanner reads its image path from this property; the generated JPEG holds an EAN-13
        // code that must resolve to the product added below.
        System.setProperty("stubs.camera.image", TestFrames.jpeg(BarcodeFormat.EAN_13, "8901000101037", 400, 200).getPath());
        BarcodeScannerActivity scanner = Robolectric.buildActivity(BarcodeScannerActivity.class, scan.intent).setup().get();
        // The scanner finishes by itself once it decodes the image; its result code and intent are
        // then passed back to the counter.
        waitFor(scanner::isFinishing);
        shadowOf(counter.activity).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        counter.awaitToast("Added Amoxy 250 Capsule");
        counter.await("B AM2402 | Exp 2027-05-31 | Stk 5 Strip | Shelf B4");
    }

    @Test
    public void refusedCameraPermissionIsExplained() throws Exception {
        Counter counter = Counter.signedIn();
        counter.click("Scan");
        // The permission request appears as a started activity carrying this action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(counter.activity).getNextStartedActivityForResult().intent.getAction());
        counter.activity.onRequestPermissionsResult(4101, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        counter.awaitToast("Camera permission is required for barcode scan");
        // After a refusal, no scanner activity is started.
        assertEquals(null, shadowOf(counter.activity).getNextStartedActivityForResult());
    }

    @Test
    public void backKeyReturnsToBilling() throws Exception {
        Counter counter = Counter.signedIn();
        counter.tab("More");
        counter.click("Open printer");
        counter.await("Thermal printer");
        // onKeyDown must return true, meaning the Back key was consumed and took the counter back
        // to Billing.
        assertTrue(counter.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        counter.await("New bill");
        counter.await("Scan barcode or search product");
    }
}
