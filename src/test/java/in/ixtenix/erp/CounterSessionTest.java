/*
 * Checks sign-in, the remembered username, logout and the billing set-up that follows sign-in, all
 * against ErpServer's users, sessions and locations. Each test starts from a fresh Counter. Setup
 * data changed on the server reaches the app only when it asks again, as the Refresh setup test
 * shows.
 */
package in.ixtenix.erp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.Spinner;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ErpServer;

/** MainActivity's session and billing set-up against the ERP stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CounterSessionTest {
    @Test
    public void wrongPasswordIsRefusedAndTheRightOneOpensBilling() throws Exception {
        Counter counter = new Counter();
        counter.signIn("asha", "guess");
        counter.awaitToast("Wrong username or password");
        assertTrue(counter.texts().contains("Native mobile counter app"));
        // Only the password is retyped; the username from the failed attempt stays in its field.
        counter.type("Password", "counter123");
        counter.click("Sign in");
        counter.await("New bill");
        assertTrue(counter.texts().contains("CA - Main counter - next 101"));
    }

    @Test
    public void nextStartFillsInTheSavedUsername() throws Exception {
        Counter.signedIn();
        Counter next = new Counter();
        // A second Counter, created after a successful sign-in, finds the username filled in and
        // the password left empty.
        assertEquals("asha", ((EditText) next.await("Username")).getText().toString());
        assertEquals("", ((EditText) next.await("Password")).getText().toString());
    }

    @Test
    public void logoutEndsTheSessionOnTheServer() throws Exception {
        Counter counter = Counter.signedIn().watchCart();
        // Counts open sessions first, so the check holds whatever other sessions exist: logout
        // must remove exactly one.
        int open = ErpServer.sessions.size();
        counter.click("Logout");
        counter.await("Username");
        assertEquals(open - 1, ErpServer.sessions.size());
        assertNull(counter.find("Billing"));
        assertFalse(counter.cartChangedOffUiThread);
    }

    @Test
    public void seriesPickerScopesTheProductSearchToItsLocation() throws Exception {
        Counter counter = Counter.signedIn();
        Spinner series = counter.all(Spinner.class).get(0);
        assertEquals(2, series.getCount());
        assertEquals("GT - Godown - next 501", series.getItemAtPosition(1));
        // The same search finds batch TP2401 under the first series and batch TP2402 once the
        // Godown series is chosen, so results follow the chosen series' location.
        counter.type("Scan barcode or search product", "temprin");
        counter.await("Temprin 500 Tablet\nBatch TP2401 | MRP Rs. 22.00 | Stock 40 Strip | Shelf R2-B");
        series.setSelection(1);
        counter.type("Scan barcode or search product", "temprin 500");
        counter.await("Temprin 500 Tablet\nBatch TP2402 | MRP Rs. 22.00 | Stock 100 Strip | Shelf A1");
    }

    @Test
    public void failedSetupShowsTheOverviewAndRefreshRetriesIt() throws Exception {
        Counter counter = new Counter();
        counter.signIn("ravi", "stock456");
        counter.awaitToast("No billing location is assigned to ravi");
        counter.await("Overview");
        assertTrue(counter.texts().contains("Ravi Kumar"));
        // Assigns location 2 to the second user on the server after the failed setup; the app sees
        // it only once Refresh setup asks again.
        ErpServer.data.getJSONArray("users").getJSONObject(1).put("locations", new JSONArray().put(2));
        counter.click("Refresh setup");
        counter.awaitToast("Loading billing setup...");
        counter.click("Billing");
        counter.await("GT - Godown - next 501");
        // Only the newly assigned Godown series is offered, not the main counter one.
        assertFalse(counter.texts().contains("CA - Main counter - next 101"));
    }
}
