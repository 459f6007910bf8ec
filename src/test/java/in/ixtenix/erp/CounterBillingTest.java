/*
 * Runs billing jobs on MainActivity through Counter, which starts ErpServer, signs in and then
 * types, clicks and reads views the way a user would. Each test checks the texts on the screen or
 * in the open dialog after one job: customer lookup, the customer's purchases and orders, adding
 * products, changing a bill line, and product lookups such as lots, alternatives, store stock and
 * history. The expected strings repeat the records ErpServer answers with, so a change to that
 * data or to a text format breaks these checks.
 */
package in.ixtenix.erp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.Spinner;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** MainActivity's customer, product and bill line jobs against the ERP stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CounterBillingTest {
    @Test
    public void customerSearchSelectAndDetails() throws Exception {
        Counter counter = Counter.signedIn();
        // Part of a mobile number finds Joseph Varghese. The second line of his row shows his
        // alias, full mobile and balance.
        counter.type("Search name / mobile / alias", "9895");
        counter.await("Joseph Varghese\nJOE | 9895123456 | Bal Rs. 0.00");
        // One letter sends nothing and clears the list; "l" would match both Lakshmis.
        counter.type("Search name / mobile / alias", "l");
        // The sleep leaves time for any late answer to fill the list before both names are checked
        // as absent.
        Thread.sleep(500);
        TestFrames.waitFor(() -> true);
        assertNull(counter.find("Joseph Varghese"));
        assertNull(counter.find("Lakshmi Stores"));
        // A full word matches both Lakshmi Narayanan and Lakshmi Stores, and waiting for one row
        // shows the answer has arrived before the other row is clicked.
        counter.type("Search name / mobile / alias", "lakshmi");
        counter.await("Lakshmi Narayanan");
        counter.click("Lakshmi Stores");
        counter.click("Details");
        counter.await("Customer details");
        List<String> details = counter.texts();
        assertTrue(details.toString(), details.contains("mobile: 9847012345"));
        assertTrue(details.toString(), details.contains("lifetimeAmount: 117"));
    }

    @Test
    public void purchasedItemIsAddedThroughItsPickedLot() throws Exception {
        Counter counter = Counter.signedIn().chooseCustomer("lakshmi", "Lakshmi Stores");
        counter.click("Purchased");
        counter.await("Purchased items");
        assertTrue(counter.texts().contains("Amoxy 250 Capsule\nAmoxicillin | Stock 35 | Shelf B4 | Rate Rs. 75.00"));
        // Picking a purchased item adds it through the lot of that purchase, TP2401, which shows
        // on the bill line once the dialog closes.
        counter.click("Temprin 500 Tablet");
        counter.awaitToast("Added Temprin 500 Tablet");
        counter.click("Close");
        assertTrue(counter.texts().contains("B TP2401 | Exp 2027-06-30 | Stk 40 Strip | Shelf R2-B"));
    }

    @Test
    public void pendingOrdersOfTheCustomer() throws Exception {
        Counter counter = Counter.signedIn().chooseCustomer("lakshmi", "Lakshmi Stores");
        counter.click("Orders");
        counter.await("Pending orders");
        assertTrue(counter.texts().contains("OA/7 | Pending | Items 1 | Due 10 | Rs. 750.00"));
    }

    @Test
    public void productIsAddedFromItsFirstLotAndTheSameLotMerges() throws Exception {
        // watchCart is called first so that every later cart change is checked for the thread it
        // ran on.
        Counter counter = Counter.signedIn().watchCart().addProduct("amoxy", "Amoxy 250 Capsule");
        assertTrue(counter.texts().contains("B AM2402 | Exp 2027-05-31 | Stk 5 Strip | Shelf B4"));
        // Searching by the product code and adding the same product again reuses lot AM2402. The
        // line's quantity goes to 2 Strip and the bill still counts 1 item.
        counter.type("Scan barcode or search product", "AMX250");
        counter.click("Amoxy 250 Capsule");
        counter.await("2 Strip");
        // The item count is the text that comes right after the "Bill items" heading.
        assertEquals("1 items", counter.texts().get(counter.texts().indexOf("Bill items") + 1));
        counter.type("Scan barcode or search product", "coughnil");
        counter.click("Coughnil Syrup 100ml");
        // A product with no lot to sell is refused with a toast, and the cart stays as it was.
        counter.awaitToast("No salable lot found");
        counter.type("Scan barcode or search product", "8901000101013");
        counter.click("Temprin 500 Tablet");
        counter.await("2 items");
        // Every cart change above, including the merge and the barcode add, must have run on the
        // main looper.
        assertFalse(counter.cartChangedOffUiThread);
    }

    @Test
    public void lineButtonsChangeQtyDiscountAndRemove() throws Exception {
        Counter counter = Counter.signedIn().addProduct("amoxy", "Amoxy 250 Capsule");
        counter.click("+");
        counter.await("2 Strip");
        counter.click("-");
        counter.await("1 Strip");
        EditText disc = (EditText) counter.await("Disc %");
        // The discount is taken when the field loses focus, hence focus, then text, then clear.
        // For example, 10% off 78.00 gives a line of 70.20.
        disc.requestFocus();
        disc.setText("10");
        disc.clearFocus();
        counter.await("Line Rs. 70.20 | MRP Rs. 78.00 | Tax 12% | Margin 33.95%");
        assertTrue(counter.texts().contains("Rs. 70.00"));
        counter.click("Remove");
        counter.await("No items added yet.");
    }

    @Test
    public void editDialogSetsQtyInTheSecondUnitAndClampsTheDiscount() throws Exception {
        Counter counter = Counter.signedIn().addProduct("amoxy", "Amoxy 250 Capsule");
        counter.click("Edit");
        counter.await("Edit bill line");
        ((EditText) counter.await("Qty")).setText("5");
        counter.all(Spinner.class).get(0).setSelection(1);
        ((EditText) counter.await("Trade discount %")).setText("-5");
        // The negative discount must be clamped. The line then reads Rs. 39.00 for 5 Cap against
        // an MRP of Rs. 78.00.
        counter.click("Apply");
        counter.await("5 Cap");
        assertTrue(counter.texts().contains("Line Rs. 39.00 | MRP Rs. 78.00 | Tax 12% | Margin 33.95%"));
        counter.click("Edit");
        ((EditText) counter.await("Qty")).setText("0");
        // A quantity of zero removes the line instead of keeping an empty one.
        counter.click("Apply");
        counter.await("No items added yet.");
    }

    @Test
    public void batchPickerMovesTheLineToAnotherLot() throws Exception {
        Counter counter = Counter.signedIn().addProduct("amoxy", "Amoxy 250 Capsule");
        counter.click("Batch");
        counter.await("Select batch");
        counter.click("AM2405 | Rs. 75.00");
        counter.click("Close");
        counter.await("B AM2405 | Exp 2027-11-30 | Stk 30 Strip | Shelf B4");
        // After the move the line takes lot AM2405's price: rate and MRP are both Rs. 75.00, and
        // the margin becomes 32.80%.
        assertTrue(counter.texts().contains("Line Rs. 75.00 | MRP Rs. 75.00 | Tax 12% | Margin 32.80%"));
    }

    @Test
    public void productDetails() throws Exception {
        Counter counter = Counter.signedIn().addProduct("amoxy", "Amoxy 250 Capsule");
        counter.click("Details");
        counter.await("Product details");
        assertTrue(counter.texts().contains("Generic: Amoxicillin"));
        assertTrue(counter.texts().contains("MRP: Rs. 78.00 | Rate: Rs. 78.00 | Cost: Rs. 46.00"));
    }

    @Test
    public void alternativesNearExpiryAndHighMargin() throws Exception {
        Counter counter = Counter.signedIn().addProduct("temprin", "Temprin 500 Tablet");
        counter.click("Near");
        counter.await("Near expiry");
        List<String> near = counter.texts();
        assertTrue(near.toString(), near.indexOf(first(near, "Febrinil")) < near.indexOf(first(near, "Temprin")));
        counter.click("Close");
        counter.click("Margin");
        counter.await("High margin");
        List<String> margin = counter.texts();
        assertTrue(margin.toString(), margin.indexOf(first(margin, "Febrinil")) < margin.indexOf(first(margin, "Temprin")));
        counter.click("Close");
        counter.click("Alt");
        counter.await("Alternatives");
        // The alternatives list leaves out Temprin, the product already on the bill.
        assertNull(first(counter.texts(), "Temprin"));
        counter.click("Febrinil 650 Tablet");
        counter.awaitToast("Added Febrinil 650 Tablet");
        counter.click("Close");
        counter.await("2 items");
    }

    @Test
    public void storeStockAndPurchaseAndSalesHistory() throws Exception {
        Counter counter = Counter.signedIn().addProduct("temprin", "Temprin 500 Tablet");
        counter.click("Stores");
        counter.await("All store stock");
        assertTrue(counter.texts().contains("Kochi | Main counter | Stock 40 | Shelf R2-B | Lots 1"));
        assertTrue(counter.texts().contains("Kochi | Godown | Stock 100 | Shelf A1 | Lots 1"));
        counter.click("Close");
        counter.click("Purch");
        counter.await("PUR/93 | Kerala Pharma Agencies | Qty 100 | Rate Rs. 12.00 | MRP Rs. 22.00");
        counter.click("Close");
        counter.click("Sales");
        counter.await("CA/98 | Lakshmi Narayanan | Qty 1 | Rate Rs. 22.00 | Disc 0%");
    }

    @Test
    public void customerProductHistoryNeedsACustomer() throws Exception {
        Counter counter = Counter.signedIn().addProduct("temprin", "Temprin 500 Tablet");
        counter.click("Cust");
        counter.awaitToast("Select customer first");
        counter.chooseCustomer("laks", "Lakshmi Stores");
        counter.click("Cust");
        // For Lakshmi Stores only its own sale CA/97 shows. CA/98, which the sales history lists
        // for Lakshmi Narayanan, must not appear.
        counter.await("CA/97 | 2026-12-01 | B TP2401 | Qty 2 | Rate Rs. 22.00 | Disc 5%");
        assertFalse(counter.texts().toString().contains("CA/98"));
    }

    /**
     * Returns the first text that starts with the prefix, or null when none does.
     */
    private static String first(List<String> texts, String prefix) {
        for (String text : texts) if (text.startsWith(prefix)) return text;
        return null;
    }
}
