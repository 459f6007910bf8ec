package in.ixtenix.erp;

import static in.ixtenix.erp.TestFrames.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.ErpServer;

/** MainActivity against the ERP stand-in, driven through its views: type, click, read. */
final class Counter {
    final MainActivity activity;

    Counter() throws Exception {
        ErpServer.start();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    Counter(Activity activity) {
        this.activity = (MainActivity) activity;
    }

    /** A counter signed in as asha, on the billing screen. */
    static Counter signedIn() throws Exception {
        Counter counter = new Counter();
        counter.signIn("asha", "counter123");
        counter.await("New bill");
        counter.await("Scan barcode or search product");
        return counter;
    }

    /** Set when MainActivity's cart is changed off the UI thread, where it is drawn; see watchCart. */
    volatile boolean cartChangedOffUiThread;

    /** Puts a cart list in place that notes any change made off the UI thread. */
    Counter watchCart() throws Exception {
        Field cart = MainActivity.class.getDeclaredField("cart");
        cart.setAccessible(true);
        cart.set(activity, new ArrayList<Object>() {
            private void note() { cartChangedOffUiThread |= !Looper.getMainLooper().isCurrentThread(); }
            @Override public void add(int index, Object line) { note(); super.add(index, line); }
            @Override public boolean remove(Object line) { note(); return super.remove(line); }
            @Override public void clear() { note(); super.clear(); }
        });
        return this;
    }

    void signIn(String username, String password) throws Exception {
        type("Username", username);
        type("Password", password);
        click("Sign in");
    }

    /** Searches the billing screen's customers and selects one, waiting for its panel. */
    Counter chooseCustomer(String search, String name) throws Exception {
        type("Search name / mobile / alias", search);
        click(name);
        await("Purchased");
        return this;
    }

    /** Searches the billing screen's products and adds one, waiting for it in the empty cart. */
    Counter addProduct(String search, String name) throws Exception {
        type("Scan barcode or search product", search);
        click(name);
        await("1 items");
        return this;
    }

    /** The shown view whose text (or hint) is the given text, or whose first line is; the open dialog first. */
    View find(String text) {
        return find(text, TextView.class);
    }

    View find(String text, Class<? extends View> type) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View found = dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), text, type) : null;
        return found != null ? found : find(activity.getWindow().getDecorView(), text, type);
    }

    private static View find(View root, String text, Class<? extends View> type) {
        List<View> views = new ArrayList<>();
        collect(root, type, views);
        for (View view : views) {
            String shown = ((TextView) view).getText().toString();
            CharSequence hint = ((TextView) view).getHint();
            if (shown.equals(text) || shown.startsWith(text + "\n") || (view instanceof EditText && hint != null && hint.toString().equals(text))) return view;
        }
        return null;
    }

    View await(String text) throws Exception {
        waitFor(() -> find(text) != null);
        return find(text);
    }

    void click(String text) throws Exception {
        waitFor(() -> find(text, Button.class) != null);
        find(text, Button.class).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a tab from the nav bar, the last of the buttons with that text. */
    void tab(String text) throws Exception {
        List<Button> buttons = new ArrayList<>();
        for (Button button : all(Button.class)) if (button.getText().toString().equals(text)) buttons.add(button);
        buttons.get(buttons.size() - 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into the field with this hint and lets the search's 260 ms pause run out. */
    void type(String hint, String text) throws Exception {
        ((EditText) await(hint)).setText(text);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    void awaitToast(String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Every text shown on the screen, or in the open dialog when one is showing; an empty field shows its hint. */
    List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (TextView view : all(TextView.class)) {
            CharSequence text = view.getText().length() == 0 && view instanceof EditText ? view.getHint() : view.getText();
            if (text != null && text.length() > 0) texts.add(text.toString());
        }
        return texts;
    }

    /** The shown views of a type, on the screen or in the open dialog, in order. */
    <T extends View> List<T> all(Class<T> type) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        List<T> views = new ArrayList<>();
        collect(dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView(), type, views);
        return views;
    }

    private static <T extends View> void collect(View view, Class<? extends T> type, List<T> views) {
        if (!view.isShown()) return;
        if (type.isInstance(view)) views.add(type.cast(view));
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), type, views);
    }
}
