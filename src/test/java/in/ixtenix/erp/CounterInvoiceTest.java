/*
 * Drives the counter screen through the Counter helper against ErpServer's in-memory data, then
 * checks server rows, toasts and captured print jobs. Each test builds a bill with bill, acts on
 * it, and reads results back: lastOf for stored rows, printed for the first print job. printed
 * relies on PrintJobs to spool that job into PDF text. The print lists are static, so
 * clearPrintJobs empties them before every test to keep one test's jobs out of the next.
 */
package in.ixtenix.erp;

import static in.ixtenix.erp.TestFrames.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.Spinner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.ErpServer;

/** MainActivity's invoices, Today and Orders against the ERP stand-in, printed through PrintManager. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PrintJobs.class)
public class CounterInvoiceTest {
    @Before
    public void clearPrintJobs() {
        PrintJobs.titles.clear();
        PrintJobs.adapters.clear();
    }

    /** Signed in, with the customer chosen and one line of the product in the cart. */
    private static Counter bill(String customer, String product) throws Exception {
        return Counter.signedIn().watchCart().chooseCustomer(customer, customer).addProduct(product, product);
    }

    /**
     * Returns the newest row of the named server list. On an empty list the index becomes -1 and
     * getJSONObject throws a JSONException rather than returning null.
     */
    private static JSONObject lastOf(String list) throws Exception {
        JSONArray rows = ErpServer.data.getJSONArray(list);
        return rows.getJSONObject(rows.length() - 1);
    }

    private static String printed() throws Exception {
        // Polls until at least one adapter has been captured and spools only the first, so a test
        // that printed twice would see only its first job.
        waitFor(() -> !PrintJobs.adapters.isEmpty());
        return PrintJobs.spool(PrintJobs.adapters.get(0));
    }

    @Test
    public void saveByCardStoresTheBillAndTakesItsStock() throws Exception {
        Counter counter = bill("Lakshmi Stores", "Temprin 500 Tablet");
        counter.click("Card");
        counter.await("Bill total Rs. 22.00 will be posted as card.");
        counter.click("Save");
        counter.awaitToast("CA/101 saved");
        counter.await("No items added yet.");
        JSONObject invoice = lastOf("invoices");
        assertEquals("card", invoice.getString("paymentMode"));
        assertEquals(22, invoice.getDouble("netAmt"), 0);
        // The first lot on the server must read 39 after one strip is sold, which shows the save
        // took stock on the server side.
        assertEquals(39, ErpServer.data.getJSONArray("lots").getJSONObject(0).getDouble("stock"), 0);
        // Plain Save hands nothing to PrintManager; only Save & Print does.
        assertTrue(PrintJobs.adapters.isEmpty());
        assertFalse(counter.cartChangedOffUiThread);
    }

    @Test
    public void creditBillIsAddedToTheCustomersBalance() throws Exception {
        Counter counter = bill("Joseph Varghese", "Amoxy 250 Capsule");
        counter.click("Credit");
        counter.click("Save");
        counter.awaitToast("CA/101 saved");
        // The second customer row's balance must read 78 after the credit sale, the same Rs. 78.00
        // that Today shows for a bill with this one line.
        assertEquals(78, ErpServer.data.getJSONArray("customers").getJSONObject(1).getDouble("balance"), 0);
    }

    @Test
    public void saveAndPrintSendsTheBillsPdfToThePrintFramework() throws Exception {
        Counter counter = bill("Lakshmi Stores", "Temprin 500 Tablet");
        counter.click("Save & Print");
        String pdf = printed();
        // The job title is the bill number with its slash removed: CA/101 gives CA101.
        assertEquals("CA101", PrintJobs.titles.get(0));
        assertTrue(pdf.startsWith("%PDF-1.4"));
        // The whole PDF text is the failure message, so a mismatch shows what was drawn; each
        // check matches a parenthesised text string inside the PDF.
        assertTrue(pdf, pdf.contains("(Invoice CA/101  ") && pdf.contains("(Customer: Lakshmi Stores)") && pdf.contains("(Total: Rs. 22.00)"));
    }

    @Test
    public void todayListsTheBillAndPrintsIt() throws Exception {
        Counter counter = bill("Lakshmi Stores", "Amoxy 250 Capsule");
        counter.click("Save");
        counter.awaitToast("CA/101 saved");
        counter.tab("Today");
        counter.await("Lakshmi Stores | Rs. 78.00");
        assertTrue(counter.texts().contains("CA/101"));
        counter.click("Print");
        assertTrue(printed().contains("(Amoxy 250 Capsule  x 1 @ Rs. 78.00)"));
        assertEquals("CA101", PrintJobs.titles.get(0));
    }

    @Test
    public void cartIsSavedAsAnOrderListedAndPrinted() throws Exception {
        Counter counter = bill("Lakshmi Stores", "Amoxy 250 Capsule");
        counter.tab("Orders");
        counter.await("OA/7");
        // Before saving, the order series picker offers 8 as the next number, and the save below
        // uses it as OA/8.
        assertEquals("OA - Main counter - next 8", counter.all(Spinner.class).get(0).getSelectedItem());
        counter.click("Save current cart as order");
        counter.awaitToast("OA/8 saved");
        counter.await("Lakshmi Stores | Pending | Due 1 | Rs. 78.00");
        // The new order must be listed above the older OA/7.
        assertTrue(counter.texts().indexOf("OA/8") < counter.texts().indexOf("OA/7"));
        counter.click("Print");
        assertTrue(printed().contains("(Order OA/8  "));
        assertEquals("OA8", PrintJobs.titles.get(0));
        assertFalse(counter.cartChangedOffUiThread);
    }

    @Test
    public void checksBeforeSending() throws Exception {
        Counter counter = Counter.signedIn();
        // Each attempt below is refused in turn: no customer, no product, an empty cart for an
        // order, a margin under 3 percent, then a quantity above stock.
        counter.click("Save");
        counter.awaitToast("Select customer first");
        counter.chooseCustomer("JOE", "Joseph Varghese");
        counter.click("Save & Print");
        counter.awaitToast("Add product first");
        counter.tab("Orders");
        counter.await("OA/7");
        counter.click("Save current cart as order");
        counter.awaitToast("Add products in Billing first");
        counter.await("Scan barcode or search product");
        counter.addProduct("glucose", "Glucose-D Powder 500g");
        counter.click("Save");
        counter.awaitToast("Margin below 3%: Glucose-D Powder 500g");
        counter.click("Remove");
        counter.addProduct("amoxy", "Amoxy 250 Capsule");
        counter.click("Edit");
        ((EditText) counter.await("Qty")).setText("6");
        counter.click("Apply");
        counter.click("Save");
        counter.awaitToast("Insufficient stock: Amoxy 250 Capsule");
        // The server still holds the two invoices it started with, so none of the refused saves
        // posted anything.
        assertEquals(2, ErpServer.data.getJSONArray("invoices").length());
    }

    @Test
    public void serverRefusalIsShownAndTheBillKept() throws Exception {
        Counter counter = bill("Lakshmi Stores", "Amoxy 250 Capsule");
        // Another counter sells the lot's last strips before this bill is saved.
        ErpServer.data.getJSONArray("lots").getJSONObject(5).put("stock", 0);
        counter.click("Save");
        // The bill passed the app's checks, so this refusal comes from the server and names the
        // batch, unlike the app's own stock message, which names only the product.
        counter.awaitToast("Insufficient stock: Amoxy 250 Capsule batch AM2402");
        // The cart keeps its one line after the refusal, so the bill can be saved again.
        assertTrue(counter.texts().contains("1 items"));
    }
}
