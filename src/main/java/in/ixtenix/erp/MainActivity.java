/*
 * Runs a single-activity point-of-sale client whose whole UI is built in code: a header with a
 * logout chip, a thin progress bar, a scrolling content column and a bottom tab bar. Startup
 * installs a cookie store, then checkSession leads to showLogin or to loadInit and then render,
 * which draws the screen named by activeTab. Every server call goes through api(), which runs each
 * request on its own thread and reports to an ApiCallback there, so callbacks that touch views
 * switch back with runOnUiThread. The screens share user, init, the selected series and customer,
 * the cart of Line objects, activeTab and paymentMode, and each edit redraws from that state.
 * Saved invoices and orders are built from the cart; PDFs are downloaded and handed to the system
 * print dialog, and a test print goes to a LAN thermal printer over a raw socket.
 */
package in.ixtenix.erp;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen code, network calls, printing and formatting helpers all live in this one activity and
 * share the instance fields below, so a change to one field's meaning touches every screen that
 * reads it.
 */
public class MainActivity extends Activity {
  /**
   * Prefix added by api() and fetchPdfBytes to every path that does not already start with "http";
   * absolute URLs are used unchanged.
   */
  private static final String BASE_URL = "https://erp.example";
  /**
   * Preference file that holds only the last username that signed in successfully; the password is
   * never written here.
   */
  private static final String PREFS = "ixtenix_native_erp";
  /**
   * Preference file for the thermal printer; renderPrinter writes ip, port, paperSize and autocut,
   * but printThermalText reads back only ip and port.
   */
  private static final String THERMAL_PREFS = "ixtenix_thermal_printer";
  /**
   * The four request codes tell apart the results that come back in onRequestPermissionsResult and
   * onActivityResult, so each must stay distinct from the others.
   */
  private static final int CAMERA_PERMISSION_REQUEST = 4101;
  private static final int VOICE_REQUEST = 4102;
  private static final int CREATE_PDF_REQUEST = 4103;
  private static final int BARCODE_REQUEST = 4104;

  private LinearLayout appRoot;
  private TextView title;
  private LinearLayout content;
  private LinearLayout navBar;
  private ProgressBar progress;

  /**
   * Set from the session reply; null there means no one is signed in and the login form is shown.
   * Logout clears it.
   */
  private JSONObject user;
  /**
   * Whole reply of the billing setup call, read for series, orderSeries and paymentAccounts. While
   * it is null the billing screen shows only a retry button.
   */
  private JSONObject init;
  /**
   * Defaults to the first series row on each successful setup load; its id, locationId,
   * billingRate and schemeDiscountType feed product queries, line pricing and the invoice body.
   */
  private JSONObject selectedSeries;
  /**
   * Defaults to the first orderSeries row; only saveOrder reads it, for the order's series and
   * location ids.
   */
  private JSONObject selectedOrderSeries;
  /**
   * First holds the tapped search row, then the richer summary object once that reply arrives;
   * saving an invoice or order, the Change chip and logout set it back to null.
   */
  private JSONObject selectedCustomer;
  /**
   * Bill lines with the newest first. Every change in the code shown happens on the UI thread,
   * which is also the thread that draws the cart.
   */
  private final List<Line> cart = new ArrayList<>();
  /**
   * Chooses the screen in render; any value it does not know falls through to billing. The Today
   * and Orders replies check it so a late reply does not redraw a screen the user has left.
   */
  private String activeTab = "billing";
  /**
   * One of cash, card or credit; the whole bill is posted as a single payment in this mode.
   */
  private String paymentMode = "cash";
  /**
   * Holds a downloaded PDF between openCreatePdfDocument and the file-picker result that writes it
   * out; both this field and the title are cleared after a write attempt.
   */
  private byte[] pendingPdfBytes;
  private String pendingPdfTitle;
  /**
   * Set only when startBarcodeScan has to ask for the camera, so a permission result reopens the
   * scanner only for that flow and only once.
   */
  private boolean launchBarcodeAfterPermission = false;

  /**
   * Cookies go in before any request, and buildShell must run before checkSession because the
   * session callbacks use title, content, navBar and progress.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Installing a process-wide in-memory cookie store makes HttpURLConnection keep cookies the
    // server sets, such as those from the login call, and send them on later calls from api() and
    // fetchPdfBytes.
    CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
    getWindow().setStatusBarColor(Color.rgb(14, 50, 43));
    getWindow().setNavigationBarColor(Color.WHITE);
    buildShell();
    checkSession();
  }

  /**
   * Builds the fixed frame once and stores title, content, navBar and progress in fields; every
   * later screen only swaps the children of content and navBar.
   */
  private void buildShell() {
    appRoot = new LinearLayout(this);
    appRoot.setOrientation(LinearLayout.VERTICAL);
    appRoot.setBackgroundColor(color("#f6f8f5"));

    LinearLayout top = row();
    top.setGravity(Gravity.CENTER_VERTICAL);
    top.setPadding(dp(14), dp(12), dp(10), dp(8));

    title = label("SWIL ERP", 19, true, "#112a24");
    TextView sub = label("Mobile counter", 11, false, "#5c6b64");
    LinearLayout titleWrap = col();
    titleWrap.addView(title);
    titleWrap.addView(sub);
    top.addView(titleWrap, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

    Button logout = chip("Logout");
    logout.setOnClickListener(v -> logout());
    top.addView(logout);

    // Horizontal style so it can sit in a 3dp strip under the header; progressOn shows it when a
    // request starts and hides it when one ends.
    progress = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
    progress.setVisibility(View.GONE);

    ScrollView scroll = new ScrollView(this);
    // Fill-viewport lets short screens still stretch to the full height between header and nav
    // bar.
    scroll.setFillViewport(true);
    content = col();
    content.setPadding(dp(12), dp(4), dp(12), dp(92));
    scroll.addView(content);

    navBar = row();
    navBar.setGravity(Gravity.CENTER);
    navBar.setPadding(dp(8), dp(8), dp(8), dp(8));
    navBar.setBackgroundColor(Color.WHITE);

    appRoot.addView(top);
    appRoot.addView(progress, new LinearLayout.LayoutParams(-1, dp(3)));
    // Height 0 with weight 1 gives the scroll area all the height left after the header, the
    // progress strip and the 72dp nav bar.
    appRoot.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1));
    appRoot.addView(navBar, new LinearLayout.LayoutParams(-1, dp(72)));
    setContentView(appRoot);
  }

  /**
   * Asks the server who is signed in: a reply with a user object moves on to loadInit, while a
   * missing user or a failed call shows the login form. Login success calls this again to fetch
   * the user.
   */
  private void checkSession() {
    showLoading("Checking session...");
    api("GET", "/api/session", null, new ApiCallback() {
      public void ok(JSONObject json) {
        user = json.optJSONObject("user");
        // This runs on the request thread; showLogin posts its own work to the UI thread, and
        // loadInit only starts another request, so neither needs wrapping here.
        if (user == null) showLogin();
        else loadInit();
      }
      public void fail(String message) {
        showLogin();
        // The failure message is shown after the form, so the user sees why the session check
        // failed.
        toast(message);
      }
    });
  }

  /**
   * Clears both the nav bar and the content so no tab can be reached until sign-in succeeds; the
   * username field is pre-filled from the saved preference.
   */
  private void showLogin() {
    runOnUiThread(() -> {
      setTitleText("Sign in");
      navBar.removeAllViews();
      content.removeAllViews();
      LinearLayout card = card();
      card.addView(label("Sample SWIL ERP", 24, true, "#102c29"));
      card.addView(label("Native mobile counter app", 13, false, "#66736d"));
      EditText username = input("Username");
      EditText password = input("Password");
      password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
      // An empty string is the default, so a first run shows an empty username field.
      String savedUser = getSharedPreferences(PREFS, MODE_PRIVATE).getString("username", "");
      username.setText(savedUser);
      card.addView(username);
      card.addView(password);
      Button signIn = primary("Sign in");
      signIn.setOnClickListener(v -> {
        // The keyboard is hidden first so it does not cover the toast that follows.
        hideKeyboard(password);
        JSONObject body = new JSONObject();
        try {
          body.put("username", username.getText().toString().trim());
          body.put("password", password.getText().toString());
        } catch (Exception ignored) {}
        showLoading("Signing in...");
        api("POST", "/api/login", body, new ApiCallback() {
          public void ok(JSONObject json) {
            // The trimmed username is saved only after the server accepts the login, then
            // checkSession fetches the user and continues to the billing setup.
            getSharedPreferences(PREFS, MODE_PRIVATE).edit().putString("username", username.getText().toString().trim()).apply();
            checkSession();
          }
          // On failure the form stays on screen with what was typed, so the user can correct it
          // and try again.
          public void fail(String message) { toast(message); }
        });
      });
      card.addView(signIn);
      content.addView(card);
    });
  }

  /**
   * Stores the whole setup reply and picks the first series and first order series, which resets
   * any earlier choice on each successful load; an empty or missing list leaves the previous
   * selection as it was.
   */
  private void loadInit() {
    showLoading("Loading billing setup...");
    api("GET", "/api/billing/init", null, new ApiCallback() {
      public void ok(JSONObject json) {
        init = json;
        JSONArray series = init.optJSONArray("series");
        if (series != null && series.length() > 0) selectedSeries = series.optJSONObject(0);
        JSONArray orderSeries = init.optJSONArray("orderSeries");
        if (orderSeries != null && orderSeries.length() > 0) selectedOrderSeries = orderSeries.optJSONObject(0);
        // render chooses the screen from activeTab, so a Refresh from the home screen stays on
        // home.
        render();
      }
      public void fail(String message) {
        toast(message);
        // On failure activeTab is forced to home, whose Refresh setup button calls loadInit again.
        renderHomeOnly();
      }
    });
  }

  private void renderHomeOnly() {
    runOnUiThread(() -> {
      activeTab = "home";
      renderNav();
      renderHome();
    });
  }

  /**
   * Posts to the UI thread so background callbacks can call it directly. It rebuilds the nav bar,
   * then the screen named by activeTab; customers, shelf, printer and home have no nav button and
   * are reached from More or on setup failure, so no nav button is highlighted there.
   */
  private void render() {
    runOnUiThread(() -> {
      renderNav();
      if ("home".equals(activeTab)) renderHome();
      else if ("stock".equals(activeTab)) renderStock();
      else if ("customers".equals(activeTab)) renderCustomers();
      else if ("today".equals(activeTab)) renderToday();
      else if ("orders".equals(activeTab)) renderOrders();
      else if ("shelf".equals(activeTab)) renderShelf();
      else if ("printer".equals(activeTab)) renderPrinter();
      else if ("more".equals(activeTab)) renderMore();
      else renderBilling();
    });
  }

  /**
   * Only five tabs get buttons; the nav is rebuilt on each render so the highlight follows
   * activeTab.
   */
  private void renderNav() {
    navBar.removeAllViews();
    addNav("Billing", "billing");
    addNav("Today", "today");
    addNav("Orders", "orders");
    addNav("Stock", "stock");
    addNav("More", "more");
  }

  private void addNav(String text, String tab) {
    Button b = chip(text);
    b.setTextSize(11);
    b.setTextColor(tab.equals(activeTab) ? Color.WHITE : Color.parseColor("#28443b"));
    b.setBackgroundColor(tab.equals(activeTab) ? Color.parseColor("#0b7a5a") : Color.parseColor("#edf3ef"));
    // Each button captures its own tab value, and render redraws both the nav highlight and the
    // content.
    b.setOnClickListener(v -> { activeTab = tab; render(); });
    navBar.addView(b, new LinearLayout.LayoutParams(0, dp(48), 1));
  }

  private void renderHome() {
    setTitleText("Overview");
    content.removeAllViews();
    // The display name falls back to the username when the user object has no name field.
    content.addView(metricCard("Session", user == null ? "Not signed in" : user.optString("name", user.optString("username")), "Live ERP connection through erp.example"));
    Button refresh = primary("Refresh setup");
    refresh.setOnClickListener(v -> loadInit());
    content.addView(refresh);
  }

  /**
   * Called directly from UI-thread listeners to redraw only the content after a cart, customer or
   * payment change; the nav bar is left as it is.
   */
  private void renderBilling() {
    setTitleText("New bill");
    content.removeAllViews();
    // Every panel below reads init or the series list, so without setup data only a retry button
    // is drawn.
    if (init == null) {
      content.addView(label("Billing setup is not loaded.", 14, false, "#6b6b6b"));
      Button retry = primary("Retry");
      retry.setOnClickListener(v -> loadInit());
      content.addView(retry);
      return;
    }
    // Panels are rebuilt from state on every redraw, so text typed into a search field is lost
    // when any other control triggers renderBilling.
    content.addView(seriesPicker());
    content.addView(customerPanel());
    content.addView(productPanel());
    content.addView(cartPanel());
    content.addView(paymentPanel());
    LinearLayout actions = row();
    Button save = primary("Save");
    save.setOnClickListener(v -> saveInvoice(false));
    Button savePrint = primary("Save & Print");
    savePrint.setOnClickListener(v -> saveInvoice(true));
    actions.addView(save, new LinearLayout.LayoutParams(0, dp(48), 1));
    actions.addView(savePrint, new LinearLayout.LayoutParams(0, dp(48), 1));
    content.addView(actions);
  }

  /**
   * Lists the setup's series rows and marks the one whose id matches selectedSeries; selected is
   * the position in names, which grows only for rows that are not null.
   */
  private View seriesPicker() {
    LinearLayout box = card();
    box.addView(label("Billing location", 13, true, "#1f302b"));
    JSONArray rows = init.optJSONArray("series");
    List<String> names = new ArrayList<>();
    int selected = 0;
    for (int i = 0; rows != null && i < rows.length(); i++) {
      JSONObject row = rows.optJSONObject(i);
      if (row == null) continue;
      if (selectedSeries != null && row.optString("id").equals(selectedSeries.optString("id"))) selected = names.size();
      names.add(row.optString("series") + " - " + row.optString("location") + " - next " + row.optString("nextInvoice"));
    }
    Spinner spinner = new Spinner(this);
    spinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, names));
    // Clamps the stored position to the list: with three names and selected 2 this gives 2, and
    // with no names min(0, max(0, -1)) gives 0.
    spinner.setSelection(Math.min(selected, Math.max(0, names.size() - 1)));
    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      // A Spinner usually reports its initial selection once it is laid out, which sets
      // selectedSeries to the row it already shows.
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (rows != null) selectedSeries = rows.optJSONObject(position);
      }
      public void onNothingSelected(AdapterView<?> parent) {}
    });
    box.addView(spinner);
    return box;
  }

  /**
   * Shows one of two states: a selected customer with four action chips, or a search box whose
   * results call selectCustomer.
   */
  private View customerPanel() {
    LinearLayout box = card();
    box.addView(label("Customer", 13, true, "#1f302b"));
    if (selectedCustomer != null) {
      box.addView(label(selectedCustomer.optString("name"), 17, true, "#102c29"));
      box.addView(label(customerSub(selectedCustomer), 12, false, "#65756e"));
      LinearLayout customerActions = row();
      Button details = chip("Details");
      details.setOnClickListener(v -> showCustomerDetails());
      Button history = chip("Purchased");
      history.setOnClickListener(v -> showCustomerHistory());
      Button pending = chip("Orders");
      pending.setOnClickListener(v -> showPendingOrders());
      Button change = chip("Change");
      // Change drops only the customer; the cart and series stay as they are.
      change.setOnClickListener(v -> { selectedCustomer = null; renderBilling(); });
      customerActions.addView(details, new LinearLayout.LayoutParams(0, dp(42), 1));
      customerActions.addView(history, new LinearLayout.LayoutParams(0, dp(42), 1));
      customerActions.addView(pending, new LinearLayout.LayoutParams(0, dp(42), 1));
      customerActions.addView(change, new LinearLayout.LayoutParams(0, dp(42), 1));
      box.addView(customerActions);
      return box;
    }
    EditText search = input("Search name / mobile / alias");
    LinearLayout results = col();
    // The search runs once typing pauses; fewer than two trimmed characters clears the list
    // without calling the server.
    search.addTextChangedListener(debounced(() -> {
      String q = search.getText().toString().trim();
      if (q.length() < 2) { results.removeAllViews(); return; }
      api("GET", "/api/billing/customers?q=" + enc(q), null, new ApiCallback() {
        // The reply arrives on the request thread, so the result list is filled on the UI thread.
        public void ok(JSONObject json) { runOnUiThread(() -> renderCustomerResults(results, json.optJSONArray("rows"))); }
        public void fail(String message) { toast(message); }
      });
    }));
    box.addView(search);
    box.addView(results);
    return box;
  }

  /**
   * Shows at most eight matches, each as a two-line button whose tap selects that row.
   */
  private void renderCustomerResults(LinearLayout results, JSONArray rows) {
    results.removeAllViews();
    int count = Math.min(rows == null ? 0 : rows.length(), 8);
    for (int i = 0; i < count; i++) {
      JSONObject row = rows.optJSONObject(i);
      Button b = resultButton(row.optString("name"), customerSub(row));
      b.setOnClickListener(v -> selectCustomer(row));
      results.addView(b);
    }
    if (count == 0) results.addView(label("No customer found", 12, false, "#777777"));
  }

  /**
   * The tapped row is stored at once, so the customer counts as selected even if the summary call
   * fails; a summary reply that has a customer object replaces it, and both paths redraw.
   */
  private void selectCustomer(JSONObject customer) {
    selectedCustomer = customer;
    // Without a series the location parameter is sent empty.
    String location = selectedSeries == null ? "" : selectedSeries.optString("locationId");
    api("GET", "/api/billing/customers/" + enc(customer.optString("id")) + "/summary?location=" + enc(location), null, new ApiCallback() {
      public void ok(JSONObject json) {
        JSONObject enriched = json.optJSONObject("customer");
        if (enriched != null) selectedCustomer = enriched;
        render();
      }
      public void fail(String message) { toast(message); render(); }
    });
  }

  /**
   * Three ways to find a product: typing (results listed here), voice and barcode, where the first
   * match is added straight to the cart.
   */
  private View productPanel() {
    LinearLayout box = card();
    box.addView(label("Add item", 13, true, "#1f302b"));
    LinearLayout tools = row();
    EditText search = input("Scan barcode or search product");
    LinearLayout results = col();
    Button mic = chip("Mic");
    mic.setOnClickListener(v -> startVoiceSearch());
    Button scan = chip("Scan");
    scan.setOnClickListener(v -> startBarcodeScan());
    tools.addView(search, new LinearLayout.LayoutParams(0, dp(48), 1));
    tools.addView(mic);
    tools.addView(scan);
    search.addTextChangedListener(debounced(() -> {
      String q = search.getText().toString().trim();
      if (q.length() < 2) { results.removeAllViews(); return; }
      // Passing this panel's results layout makes the reply render as a tappable list instead of
      // adding the first hit.
      searchProducts(q, false, results);
    }));
    box.addView(tools);
    box.addView(results);
    return box;
  }

  /**
   * results set to null marks the voice and scan paths, which add the first returned row directly;
   * scan also appends scan=1. Example: query "para", location 5, series 2 gives
   * "/api/billing/products?q=para&location=5&series=2".
   */
  private void searchProducts(String q, boolean scan, LinearLayout results) {
    // Product queries need the series location, so nothing is sent until a series is chosen.
    if (selectedSeries == null) {
      toast("Select series first");
      return;
    }
    String path = "/api/billing/products?q=" + enc(q) + "&location=" + enc(selectedSeries.optString("locationId")) + "&series=" + enc(selectedSeries.optString("id")) + (scan ? "&scan=1" : "");
    api("GET", path, null, new ApiCallback() {
      public void ok(JSONObject json) {
        runOnUiThread(() -> {
          if (results != null) renderProductResults(results, json.optJSONArray("rows"));
          else addFirstProduct(json.optJSONArray("rows"));
        });
      }
      public void fail(String message) { toast(message); }
    });
  }

  /**
   * Shows at most ten products, each labelled with batch, MRP, stock in the first unit and shelf;
   * tapping one fetches its lots through addProduct.
   */
  private void renderProductResults(LinearLayout results, JSONArray rows) {
    results.removeAllViews();
    int count = Math.min(rows == null ? 0 : rows.length(), 10);
    for (int i = 0; i < count; i++) {
      JSONObject row = rows.optJSONObject(i);
      // Stock prefers stockUnit1 and falls back to stock when that key is absent.
      String sub = "Batch " + row.optString("batch", "-") + " | MRP " + money(row.optDouble("mrp")) + " | Stock " + qty(row.optDouble("stockUnit1", row.optDouble("stock"))) + " " + row.optString("unit1") + " | Shelf " + row.optString("shelfId", "-");
      Button b = resultButton(row.optString("name"), sub);
      b.setOnClickListener(v -> addProduct(row));
      results.addView(b);
    }
    if (count == 0) results.addView(label("No product found", 12, false, "#777777"));
  }

  /**
   * Used by the voice and scan paths: an empty reply gives a toast, otherwise only row 0 is added.
   */
  private void addFirstProduct(JSONArray rows) {
    if (rows == null || rows.length() == 0) { toast("No product found"); return; }
    addProduct(rows.optJSONObject(0));
  }

  /**
   * Fetches the product's lots for the selected location and series, lets chooseLot pick one, and
   * builds a Line from product, lot and series; the fetched lots stay on the line for the batch
   * picker. It returns silently with no product or no series.
   */
  private void addProduct(JSONObject product) {
    if (product == null || selectedSeries == null) return;
    String path = "/api/billing/products/" + enc(product.optString("id")) + "/lots?location=" + enc(selectedSeries.optString("locationId")) + "&series=" + enc(selectedSeries.optString("id"));
    api("GET", path, null, new ApiCallback() {
      public void ok(JSONObject json) {
        JSONArray lots = json.optJSONArray("rows");
        // chooseLot and the Line constructor only read JSON, so running them on the request thread
        // is fine; only the cart change needs the UI thread.
        JSONObject selectedLot = chooseLot(product, lots);
        if (selectedLot == null) { toast("No salable lot found"); return; }
        Line line = new Line(product, selectedLot, selectedSeries);
        line.lots = lots;
        // Re-adding a matching line only adds 1 to its qty in whatever unit it is set to. New
        // lines go to the top of the cart so the latest scan shows first. The cart is changed on
        // the UI thread, which also draws it.
        runOnUiThread(() -> {
          Line existing = findSameLine(line);
          if (existing != null) existing.qty += 1;
          else cart.add(0, line);
          toast("Added " + line.name);
          render();
        });
      }
      public void fail(String message) { toast(message); }
    });
  }

  /**
   * Picks the lot in four steps: with no lots, the product row itself if it carries a lotId, else
   * null; then the lot matching the product's lotId with stock above zero; then any lot with
   * stock; then the first lot even at zero stock. Example: product lotId "7", lots [{lotId 7,
   * stock 0}, {lotId 9, stock 4}] gives lot 9.
   */
  private JSONObject chooseLot(JSONObject product, JSONArray lots) {
    if (lots == null || lots.length() == 0) return product.optString("lotId").isEmpty() ? null : product;
    String lotId = product.optString("lotId");
    for (int i = 0; i < lots.length(); i++) {
      JSONObject lot = lots.optJSONObject(i);
      // Stock is read from stockUnit1 and falls back to stock, the same way the product list shows
      // it.
      if (lot != null && lot.optString("lotId").equals(lotId) && lot.optDouble("stockUnit1", lot.optDouble("stock")) > 0) return lot;
    }
    for (int i = 0; i < lots.length(); i++) {
      JSONObject lot = lots.optJSONObject(i);
      if (lot != null && lot.optDouble("stockUnit1", lot.optDouble("stock")) > 0) return lot;
    }
    // A zero-stock lot can get here; saveInvoice later refuses a line whose quantity is more than
    // its stock.
    return lots.optJSONObject(0);
  }

  /**
   * Two lines count as the same when product, lot and rate all match, with rates compared to
   * within 0.0001; the same lot at a different rate becomes a separate line.
   */
  private Line findSameLine(Line line) {
    for (Line item : cart) if (item.productId == line.productId && item.lotId == line.lotId && Math.abs(item.rate - line.rate) < 0.0001) return item;
    return null;
  }

  /**
   * Header with the line count, one row per line in cart order, then the rounded net total.
   */
  private View cartPanel() {
    LinearLayout box = card();
    LinearLayout head = row();
    head.setGravity(Gravity.CENTER_VERTICAL);
    head.addView(label("Bill items", 13, true, "#1f302b"), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
    // The count is of bill lines, not of units sold.
    head.addView(label(cart.size() + " items", 12, false, "#6a756f"));
    box.addView(head);
    if (cart.isEmpty()) {
      box.addView(label("No items added yet.", 13, false, "#7a837e"));
    } else {
      for (Line line : cart) box.addView(lineRow(line));
    }
    box.addView(totalStrip());
    return box;
  }

  /**
   * Builds one cart row with quantity controls, an inline discount field, the computed line amount
   * and a scrollable strip of lookup actions.
   */
  private View lineRow(Line line) {
    LinearLayout wrap = col();
    wrap.setPadding(0, dp(8), 0, dp(8));
    TextView name = label(line.name, 13, true, "#14231f");
    wrap.addView(name);
    wrap.addView(label("B " + line.batch + " | Exp " + line.expiry + " | Stk " + qty(line.stock) + " " + line.unit1 + " | Shelf " + line.shelfId, 10, false, "#66736d"));
    LinearLayout controls = row();
    controls.setGravity(Gravity.CENTER_VERTICAL);
    Button minus = chip("-");
    // The quantity is floored at zero and a line at zero is removed. Example: qty 0.5 becomes
    // max(0, -0.5) = 0, so the line is dropped.
    minus.setOnClickListener(v -> { line.qty = Math.max(0, line.qty - 1); if (line.qty <= 0) cart.remove(line); renderBilling(); });
    TextView q = label(qty(line.qty) + " " + line.unitLabel(), 14, true, "#102c29");
    Button plus = chip("+");
    // Plus adds one in the unit the line is set to, like a repeat scan.
    plus.setOnClickListener(v -> { line.qty += 1; renderBilling(); });
    EditText disc = input("Disc %");
    disc.setText(qty(line.tradeDisc));
    disc.setSelectAllOnFocus(true);
    disc.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    // The discount is stored only when the field loses focus, as typed and without the 0 to 100
    // limit editLine applies; text that will not parse becomes 0.
    disc.setOnFocusChangeListener((v, has) -> {
      if (!has) { line.tradeDisc = parse(disc.getText().toString()); renderBilling(); }
    });
    Button remove = chip("Remove");
    remove.setOnClickListener(v -> { cart.remove(line); renderBilling(); });
    controls.addView(minus);
    controls.addView(q, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
    controls.addView(plus);
    controls.addView(disc, new LinearLayout.LayoutParams(dp(84), dp(46)));
    controls.addView(remove);
    wrap.addView(controls);
    // Line amount comes from lineAmount, so it already includes discounts and, for series that
    // bill on top, tax.
    wrap.addView(label("Line " + money(lineAmount(line)) + " | MRP " + money(line.mrp) + " | Tax " + qty(line.taxRate) + "% | Margin " + qty(line.margin) + "%", 11, false, "#46554f"));
    HorizontalScrollView scroller = new HorizontalScrollView(this);
    LinearLayout actions = row();
    // The listener is chosen by matching the label text, so renaming a label here means changing
    // its branch in the if chain as well.
    String[] labels = {"Edit", "Batch", "Details", "Alt", "Near", "Margin", "Stores", "Purch", "Sales", "Cust"};
    for (String label : labels) {
      Button b = chip(label);
      b.setMinWidth(dp(70));
      if ("Edit".equals(label)) b.setOnClickListener(v -> editLine(line));
      else if ("Batch".equals(label)) b.setOnClickListener(v -> showBatchPicker(line));
      else if ("Details".equals(label)) b.setOnClickListener(v -> showProductDetails(line));
      else if ("Alt".equals(label)) b.setOnClickListener(v -> showAlternatives(line, ""));
      else if ("Near".equals(label)) b.setOnClickListener(v -> showAlternatives(line, "near"));
      else if ("Margin".equals(label)) b.setOnClickListener(v -> showAlternatives(line, "margin"));
      else if ("Stores".equals(label)) b.setOnClickListener(v -> showStoreStock(line));
      else if ("Purch".equals(label)) b.setOnClickListener(v -> showStockHistory(line, "purchase"));
      else if ("Sales".equals(label)) b.setOnClickListener(v -> showStockHistory(line, "sales"));
      else if ("Cust".equals(label)) b.setOnClickListener(v -> showCustomerProductHistory(line));
      actions.addView(b, new LinearLayout.LayoutParams(dp(78), dp(38)));
    }
    scroller.addView(actions);
    wrap.addView(scroller);
    return wrap;
  }

  /**
   * Net shown here is billNet, a whole-number total, which is also the payment amount posted.
   */
  private View totalStrip() {
    LinearLayout box = row();
    box.setGravity(Gravity.CENTER_VERTICAL);
    box.setPadding(0, dp(10), 0, 0);
    box.addView(label("Net", 14, true, "#102c29"), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
    box.addView(label(money(billNet()), 24, true, "#9c1522"));
    return box;
  }

  /**
   * Redraws the bill when a mode is tapped so the highlight and the summary sentence follow
   * paymentMode.
   */
  private View paymentPanel() {
    LinearLayout box = card();
    box.addView(label("Payment", 13, true, "#1f302b"));
    LinearLayout modes = row();
    String[] paymentModes = {"cash", "card", "credit"};
    for (String mode : paymentModes) {
      // Capitalises the first letter for display, for example "cash" becomes "Cash".
      Button b = chip(mode.substring(0, 1).toUpperCase(Locale.ROOT) + mode.substring(1));
      b.setTextColor(mode.equals(paymentMode) ? Color.WHITE : Color.parseColor("#28443b"));
      b.setBackgroundColor(mode.equals(paymentMode) ? Color.parseColor("#0b7a5a") : Color.parseColor("#edf3ef"));
      b.setOnClickListener(v -> { paymentMode = mode; renderBilling(); });
      modes.addView(b, new LinearLayout.LayoutParams(0, dp(46), 1));
    }
    box.addView(modes);
    box.addView(label("Bill total " + money(billNet()) + " will be posted as " + paymentMode + ".", 12, false, "#67756f"));
    return box;
  }

  /**
   * Dialog editor for one line. The unit spinner offers the second unit only when the product has
   * one, and position 1 maps to qtyUnit "2".
   */
  private void editLine(Line line) {
    LinearLayout form = col();
    EditText qtyInput = input("Qty");
    qtyInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    qtyInput.setText(qty(line.qty));
    Spinner unit = new Spinner(this);
    List<String> units = new ArrayList<>();
    units.add(line.unit1);
    // Example: conversion 10 shows unit2 followed by "(10 " and unit1 in brackets; with conversion
    // 10, a quantity of 25 in unit 2 counts as 2.5 in unit 1 through baseQty.
    if (line.unit2 != null && !line.unit2.trim().isEmpty()) units.add(line.unit2 + " (" + qty(line.conversion) + " " + line.unit1 + ")");
    unit.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, units));
    // The stored unit "2" is shown only if the second unit exists; otherwise the first unit is
    // selected.
    unit.setSelection("2".equals(line.qtyUnit) && units.size() > 1 ? 1 : 0);
    EditText trade = input("Trade discount %");
    trade.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    trade.setText(qty(line.tradeDisc));
    EditText free = input("Free qty");
    free.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    free.setText(qty(line.freeQty));
    EditText scheme = input("Scheme discount");
    scheme.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    scheme.setText(qty(line.schemeDisc));
    form.addView(label(line.name, 16, true, "#102c29"));
    form.addView(qtyInput);
    form.addView(unit);
    form.addView(trade);
    form.addView(free);
    form.addView(scheme);
    new AlertDialog.Builder(this)
      .setTitle("Edit bill line")
      .setView(form)
      .setPositiveButton("Apply", (dialog, which) -> {
        // Quantity, free quantity and scheme discount are floored at zero and the trade discount
        // is kept between 0 and 100; text that will not parse becomes 0, so a blank quantity
        // removes the line.
        line.qty = Math.max(0, parse(qtyInput.getText().toString()));
        line.qtyUnit = unit.getSelectedItemPosition() == 1 ? "2" : "1";
        line.tradeDisc = clamp(parse(trade.getText().toString()), 0, 100);
        line.freeQty = Math.max(0, parse(free.getText().toString()));
        line.schemeDisc = Math.max(0, parse(scheme.getText().toString()));
        if (line.qty <= 0) cart.remove(line);
        render();
      })
      .setNegativeButton("Cancel", null)
      .show();
  }

  /**
   * Lists the line's cached lots; when none are cached it fetches them, out-of-stock lots
   * included, and then calls itself again to show the list.
   */
  private void showBatchPicker(Line line) {
    if (line.lots == null || line.lots.length() == 0) {
      loadLotsForLine(line, () -> showBatchPicker(line));
      return;
    }
    LinearLayout list = col();
    for (int i = 0; i < line.lots.length(); i++) {
      JSONObject lot = line.lots.optJSONObject(i);
      if (lot == null) continue;
      Button b = resultButton(lot.optString("batch", "-") + " | " + money(lot.optDouble("mrp", line.mrp)), "Exp " + lot.optString("expiry", "-") + " | Stock " + qty(lot.optDouble("stockUnit1", lot.optDouble("stock"))) + " | Rate " + money(lot.optDouble("rate", line.rate)));
      // applyLot swaps the batch, stock, prices and tax to the chosen lot but keeps the quantity,
      // unit and discounts.
      b.setOnClickListener(v -> { line.applyLot(lot); render(); });
      list.addView(b);
    }
    showViewDialog("Select batch", list);
  }

  private void loadLotsForLine(Line line, Runnable after) {
    // includeOutOfStock=1 asks for zero-stock lots too, so the picker can show every batch.
    String path = "/api/billing/products/" + enc(String.valueOf(line.productId)) + "/lots?location=" + enc(selectedSeries.optString("locationId")) + "&series=" + enc(selectedSeries.optString("id")) + "&includeOutOfStock=1";
    api("GET", path, null, new ApiCallback() {
      public void ok(JSONObject json) { line.lots = json.optJSONArray("rows"); runOnUiThread(after); }
      public void fail(String message) { toast(message); }
    });
  }

  /**
   * Built from the line's own fields, so it makes no request and shows the values copied when the
   * line was added or its lot last changed.
   */
  private void showProductDetails(Line line) {
    LinearLayout box = col();
    box.addView(label(line.name, 18, true, "#102c29"));
    box.addView(label("Generic: " + line.generic, 13, false, "#46554f"));
    box.addView(label("Batch: " + line.batch + " | Expiry: " + line.expiry, 13, false, "#46554f"));
    box.addView(label("Shelf: " + line.shelfId + " | Category: " + line.category, 13, false, "#46554f"));
    box.addView(label("MRP: " + money(line.mrp) + " | Rate: " + money(line.rate) + " | Cost: " + money(line.costRate), 13, false, "#46554f"));
    box.addView(label("Tax: " + qty(line.taxRate) + "% | Margin: " + qty(line.margin) + "% | Schedule: " + line.schedule, 13, false, "#46554f"));
    showViewDialog("Product details", box);
  }

  /**
   * Shows each listed field that has a non-blank value, using the key itself as the label; both
   * spellings of the credit limit key are listed, so whichever one the reply uses is shown.
   */
  private void showCustomerDetails() {
    if (selectedCustomer == null) { toast("Select customer first"); return; }
    LinearLayout box = col();
    box.addView(label(selectedCustomer.optString("name"), 18, true, "#102c29"));
    String[] fields = {"alias", "mobile", "phone2", "address", "balance", "totalBalance", "CreditLimit", "creditLimit", "lastDiscountSummary", "todayAmount", "lifetimeAmount", "allBranchLifetimeAmount", "avgBill"};
    for (String field : fields) {
      String value = selectedCustomer.optString(field, "");
      if (!value.trim().isEmpty()) box.addView(label(field + ": " + value, 13, false, "#46554f"));
    }
    showViewDialog("Customer details", box);
  }

  /**
   * Loads up to 40 items this customer bought at the selected location; pickLot true makes a tap
   * add the product with a server-chosen lot.
   */
  private void showCustomerHistory() {
    if (selectedCustomer == null) { toast("Select customer first"); return; }
    String location = selectedSeries == null ? "" : selectedSeries.optString("locationId");
    api("GET", "/api/billing/customers/" + enc(selectedCustomer.optString("id")) + "/history-items?location=" + enc(location) + "&period=all&page=1&pageSize=40", null, new ApiCallback() {
      public void ok(JSONObject json) { runOnUiThread(() -> showProductAddRows("Purchased items", json.optJSONArray("rows"), true)); }
      public void fail(String message) { toast(message); }
    });
  }

  /**
   * Read-only list of the customer's pending orders, formatted by rowSummary as "order".
   */
  private void showPendingOrders() {
    if (selectedCustomer == null) { toast("Select customer first"); return; }
    api("GET", "/api/billing/customers/" + enc(selectedCustomer.optString("id")) + "/pending-orders", null, new ApiCallback() {
      public void ok(JSONObject json) { runOnUiThread(() -> showRowsDialog("Pending orders", json.optJSONArray("rows"), "order")); }
      public void fail(String message) { toast(message); }
    });
  }

  /**
   * mode is empty for plain alternatives, "near" or "margin"; it picks both the server query and
   * the dialog title.
   */
  private void showAlternatives(Line line, String mode) {
    String path = "/api/billing/products/" + enc(String.valueOf(line.productId)) + "/alternatives?location=" + enc(selectedSeries.optString("locationId")) + "&series=" + enc(selectedSeries.optString("id")) + "&mode=" + enc(mode);
    api("GET", path, null, new ApiCallback() {
      public void ok(JSONObject json) {
        String title = "Alternatives";
        if ("near".equals(mode)) title = "Near expiry";
        if ("margin".equals(mode)) title = "High margin";
        // title is reassigned above, so the lambda needs this copy that is assigned once.
        String dialogTitle = title;
        runOnUiThread(() -> showProductAddRows(dialogTitle, json.optJSONArray("rows"), false));
      }
      public void fail(String message) { toast(message); }
    });
  }

  /**
   * Stock of this product across all stores, not limited to the selected location.
   */
  private void showStoreStock(Line line) {
    api("GET", "/api/billing/products/" + enc(String.valueOf(line.productId)) + "/store-stock", null, new ApiCallback() {
      public void ok(JSONObject json) { runOnUiThread(() -> showRowsDialog("All store stock", json.optJSONArray("rows"), "stock")); }
      public void fail(String message) { toast(message); }
    });
  }

  /**
   * type is used both as a path segment and as the rowSummary kind; the callers pass only
   * "purchase" or "sales".
   */
  private void showStockHistory(Line line, String type) {
    String path = "/api/stock/" + enc(String.valueOf(line.productId)) + "/history/" + type;
    api("GET", path, null, new ApiCallback() {
      public void ok(JSONObject json) { runOnUiThread(() -> showRowsDialog(("purchase".equals(type) ? "Purchase" : "Sales") + " history", json.optJSONArray("rows"), type)); }
      public void fail(String message) { toast(message); }
    });
  }

  private void showCustomerProductHistory(Line line) {
    if (selectedCustomer == null) { toast("Select customer first"); return; }
    api("GET", "/api/billing/customers/" + enc(selectedCustomer.optString("id")) + "/product-history/" + enc(String.valueOf(line.productId)), null, new ApiCallback() {
      public void ok(JSONObject json) { runOnUiThread(() -> showRowsDialog("Customer product history", json.optJSONArray("rows"), "customer-product")); }
      public void fail(String message) { toast(message); }
    });
  }

  /**
   * Lists up to 60 product rows, reading stock and rate from several possible keys. With pickLot
   * the tap sends only the product id to the pick-lot call; otherwise the row goes to addProduct,
   * which fetches lots itself.
   */
  private void showProductAddRows(String title, JSONArray rows, boolean pickLot) {
    LinearLayout list = col();
    int count = Math.min(rows == null ? 0 : rows.length(), 60);
    for (int i = 0; i < count; i++) {
      JSONObject row = rows.optJSONObject(i);
      if (row == null) continue;
      // Stock tries stockUnit1, then stock, then currentStock; rate tries rate, then avgRate.
      String sub = row.optString("generic", "") + " | Stock " + qty(row.optDouble("stockUnit1", row.optDouble("stock", row.optDouble("currentStock")))) + " | Shelf " + row.optString("shelfId", "-") + " | Rate " + money(row.optDouble("rate", row.optDouble("avgRate")));
      Button b = resultButton(row.optString("name", row.optString("product")), sub);
      b.setOnClickListener(v -> {
        if (pickLot) addProductById(row.optString("id"));
        else addProduct(row);
      });
      list.addView(b);
    }
    if (count == 0) list.addView(label("No records found.", 13, false, "#777777"));
    showViewDialog(title, list);
  }

  /**
   * Lets the server choose the lot for a product id and then adds the product object it returns
   * through the usual lot lookup in addProduct.
   */
  private void addProductById(String productId) {
    if (selectedSeries == null) return;
    String path = "/api/billing/products/" + enc(productId) + "/pick-lot?location=" + enc(selectedSeries.optString("locationId")) + "&series=" + enc(selectedSeries.optString("id"));
    api("GET", path, null, new ApiCallback() {
      public void ok(JSONObject json) {
        JSONObject product = json.optJSONObject("product");
        if (product == null) toast("No salable lot found");
        else addProduct(product);
      }
      public void fail(String message) { toast(message); }
    });
  }

  /**
   * Read-only list of at most 80 text rows, each formatted by rowSummary for its kind.
   */
  private void showRowsDialog(String title, JSONArray rows, String kind) {
    LinearLayout list = col();
    int count = Math.min(rows == null ? 0 : rows.length(), 80);
    for (int i = 0; i < count; i++) {
      JSONObject row = rows.optJSONObject(i);
      if (row == null) continue;
      list.addView(label(rowSummary(row, kind), 13, false, "#24332e"));
    }
    if (count == 0) list.addView(label("No records found.", 13, false, "#777777"));
    showViewDialog(title, list);
  }

  /**
   * Each kind reads its own key set, and key casing follows the endpoint, for example capitalised
   * keys for customer-product history; an unknown kind shows the raw JSON text.
   */
  private String rowSummary(JSONObject row, String kind) {
    if ("stock".equals(kind)) return row.optString("branch", "") + " | " + row.optString("location", "") + " | Stock " + qty(row.optDouble("stockUnit1")) + " | Shelf " + row.optString("shelfId", "-") + " | Lots " + row.optString("lots", "");
    if ("purchase".equals(kind)) return row.optString("docNo", "") + " | " + row.optString("partyName", "") + " | Qty " + qty(row.optDouble("qty")) + " | Rate " + money(row.optDouble("rate")) + " | MRP " + money(row.optDouble("mrp"));
    if ("sales".equals(kind)) return row.optString("docNo", "") + " | " + row.optString("partyName", "") + " | Qty " + qty(row.optDouble("qty")) + " | Rate " + money(row.optDouble("rate")) + " | Disc " + qty(row.optDouble("tradeDisc")) + "%";
    if ("customer-product".equals(kind)) return row.optString("invoiceNo", "") + " | " + row.optString("EntryDate", "") + " | B " + row.optString("Batch", "") + " | Qty " + qty(row.optDouble("Qty")) + " | Rate " + money(row.optDouble("Rate")) + " | Disc " + qty(row.optDouble("TradeDisc")) + "%";
    if ("order".equals(kind)) return row.optString("orderNo", "") + " | " + row.optString("statusLabel", row.optString("rawStatus")) + " | Items " + row.optString("items") + " | Due " + qty(row.optDouble("dueQty")) + " | " + money(row.optDouble("netAmt"));
    return row.toString();
  }

  /**
   * Wraps the body in a ScrollView so long lists can scroll inside the dialog.
   */
  private void showViewDialog(String dialogTitle, View body) {
    ScrollView scroll = new ScrollView(this);
    scroll.setPadding(dp(8), dp(4), dp(8), dp(4));
    scroll.addView(body);
    new AlertDialog.Builder(this)
      .setTitle(dialogTitle)
      .setView(scroll)
      .setPositiveButton("Close", null)
      .show();
  }

  /**
   * Checks in order: customer, non-empty cart, then for each line a positive quantity and non-zero
   * lot, stock, and margin of at least 3%; the first failure shows a toast and nothing is sent.
   * Example: qtyUnit "2", qty 25, free 5, conversion 10 gives 2.5 + 0.5 = 3.0 base units, which is
   * refused against stock 2.8.
   */
  private void saveInvoice(boolean printAfter) {
    if (selectedCustomer == null) { toast("Select customer first"); return; }
    if (cart.isEmpty()) { toast("Add product first"); return; }
    for (Line line : cart) {
      if (line.qty <= 0 || line.lotId == 0) { toast("Invalid line: " + line.name); return; }
      // The 0.000001 tolerance stops tiny floating-point remainders from failing a line whose
      // quantity exactly equals its stock.
      if (line.stockQtyBase() > line.stock + 0.000001) { toast("Insufficient stock: " + line.name); return; }
      if (line.margin < 3) { toast("Margin below 3%: " + line.name); return; }
    }
    JSONObject body = new JSONObject();
    JSONArray lines = new JSONArray();
    JSONArray payments = new JSONArray();
    try {
      for (Line line : cart) lines.put(line.toJson());
      JSONObject payment = new JSONObject();
      payment.put("mode", paymentMode);
      // One payment row carries the whole rounded net, the same figure the total strip shows.
      payment.put("amount", billNet());
      // Card payments carry the first card account from setup, or 0 when there is none; the same
      // id is repeated as paymentAccountId.
      if ("card".equals(paymentMode)) payment.put("accountId", firstCardAccountId());
      payments.put(payment);
      body.put("customerId", selectedCustomer.optLong("id"));
      body.put("seriesId", selectedSeries.optLong("id"));
      body.put("locationId", selectedSeries.optLong("locationId"));
      body.put("paymentMode", paymentMode);
      body.put("paymentAccountId", "card".equals(paymentMode) ? firstCardAccountId() : 0);
      body.put("payments", payments);
      body.put("doctorId", 0);
      body.put("referenceText", "Mobile app");
      body.put("notes", "");
      body.put("lines", lines);
    } catch (Exception error) {
      toast(error.getMessage());
      return;
    }
    showLoading("Saving invoice...");
    api("POST", "/api/billing/invoices", body, new ApiCallback() {
      public void ok(JSONObject json) {
        JSONObject invoice = json.optJSONObject("invoice");
        // The print key is receiptKey when present, else seriesId and id joined by a colon, for
        // example "3:120". A reply without an invoice gives an empty key, and printing is then
        // skipped.
        String key = invoice == null ? "" : invoice.optString("receiptKey", invoice.optString("seriesId") + ":" + invoice.optString("id"));
        String no = invoice == null ? "Invoice" : invoice.optString("invoiceNo", "Invoice");
        // The cart and customer are cleared on the UI thread just before the redraw, so the redraw
        // shows an empty bill.
        runOnUiThread(() -> {
          cart.clear();
          selectedCustomer = null;
          toast(no + " saved");
          renderBilling();
        });
        // Printing starts from the request thread; fetchPdfBytes starts its own download thread,
        // so it does not wait for the screen to clear.
        if (printAfter && !key.isEmpty()) printPdfFromUrl("/api/billing/invoices/" + enc(key) + "/print.pdf", no);
      }
      public void fail(String message) { toast(message); }
    });
  }

  /**
   * Returns the id of the first payment account whose type is "card", ignoring case, or 0 when
   * setup is missing or has no such account.
   */
  private long firstCardAccountId() {
    JSONArray rows = init == null ? null : init.optJSONArray("paymentAccounts");
    for (int i = 0; rows != null && i < rows.length(); i++) {
      JSONObject row = rows.optJSONObject(i);
      if (row != null && "card".equalsIgnoreCase(row.optString("type"))) return row.optLong("id");
    }
    return 0;
  }

  /**
   * Draws a loading label at once, then replaces it with up to 60 invoice cards; without a
   * selected series the series filter is sent empty.
   */
  private void renderToday() {
    setTitleText("Today's bills");
    content.removeAllViews();
    content.addView(label("Loading invoices...", 13, false, "#65756e"));
    String series = selectedSeries == null ? "" : selectedSeries.optString("id");
    api("GET", "/api/billing/invoices/today?series=" + enc(series), null, new ApiCallback() {
      public void ok(JSONObject json) {
        runOnUiThread(() -> {
          // A reply that comes after the user has left Today is dropped.
          if (!"today".equals(activeTab)) return;
          content.removeAllViews();
          JSONArray rows = json.optJSONArray("rows");
          int count = Math.min(rows == null ? 0 : rows.length(), 60);
          for (int i = 0; i < count; i++) {
            JSONObject row = rows.optJSONObject(i);
            LinearLayout card = card();
            card.addView(label(row.optString("invoiceNo", row.optString("billNo")), 16, true, "#102c29"));
            // Customer and amount read alternative keys, since rows may use customerName or amount
            // instead.
            card.addView(label(row.optString("customer", row.optString("customerName")) + " | " + money(row.optDouble("netAmt", row.optDouble("amount"))), 12, false, "#61716a"));
            Button print = chip("Print");
            // The key is worked out once per row and captured by its Print button.
            String id = invoiceKey(row);
            print.setOnClickListener(v -> printPdfFromUrl("/api/billing/invoices/" + enc(id) + "/print.pdf", row.optString("invoiceNo", "Invoice")));
            card.addView(print);
            content.addView(card);
          }
          if (count == 0) content.addView(label("No invoices found for today.", 13, false, "#777777"));
        });
      }
      public void fail(String message) { toast(message); }
    });
  }

  /**
   * Prefers receiptKey; otherwise joins the series id (seriesId or FKSeriesID) and the row id (id
   * or PKID) with a colon. Example: series "3", id "55" gives "3:55", and an empty series gives
   * just "55".
   */
  private String invoiceKey(JSONObject row) {
    String key = row.optString("receiptKey");
    if (!key.isEmpty()) return key;
    String sid = row.optString("seriesId", row.optString("FKSeriesID"));
    String id = row.optString("id", row.optString("PKID"));
    return sid.isEmpty() ? id : sid + ":" + id;
  }

  /**
   * Product stock search: typing with a pause after two or more characters lists up to 40
   * requested rows, of which at most 30 are drawn.
   */
  private void renderStock() {
    setTitleText("Stock lookup");
    content.removeAllViews();
    LinearLayout box = card();
    EditText search = input("Search product / barcode");
    LinearLayout results = col();
    search.addTextChangedListener(debounced(() -> {
      String q = search.getText().toString().trim();
      if (q.length() < 2) { results.removeAllViews(); return; }
      api("GET", "/api/stock?q=" + enc(q) + "&page=1&pageSize=40", null, new ApiCallback() {
        public void ok(JSONObject json) { runOnUiThread(() -> renderStockResults(results, json.optJSONArray("rows"))); }
        public void fail(String message) { toast(message); }
      });
    }));
    box.addView(search);
    box.addView(results);
    content.addView(box);
  }

  /**
   * Shows at most 30 rows, each labelled with stock in the first unit, MRP and shelf.
   */
  private void renderStockResults(LinearLayout results, JSONArray rows) {
    results.removeAllViews();
    int count = Math.min(rows == null ? 0 : rows.length(), 30);
    for (int i = 0; i < count; i++) {
      JSONObject row = rows.optJSONObject(i);
      results.addView(resultButton(row.optString("name", row.optString("product")), "Stock " + qty(row.optDouble("stockUnit1", row.optDouble("stock"))) + " | MRP " + money(row.optDouble("mrp")) + " | Shelf " + row.optString("shelfId", "-")));
    }
    if (count == 0) results.addView(label("No stock found", 12, false, "#777777"));
  }

  /**
   * Customer lookup outside billing; results show balances through customerSub but do not select a
   * customer for the bill.
   */
  private void renderCustomers() {
    setTitleText("Customers");
    content.removeAllViews();
    LinearLayout box = card();
    EditText search = input("Search customer / mobile");
    LinearLayout results = col();
    search.addTextChangedListener(debounced(() -> {
      String q = search.getText().toString().trim();
      if (q.length() < 2) { results.removeAllViews(); return; }
      api("GET", "/api/customers?q=" + enc(q) + "&page=1&pageSize=40", null, new ApiCallback() {
        public void ok(JSONObject json) { runOnUiThread(() -> renderCustomerLookupResults(results, json.optJSONArray("rows"))); }
        public void fail(String message) { toast(message); }
      });
    }));
    box.addView(search);
    box.addView(results);
    content.addView(box);
  }

  /**
   * Name falls back to the customer key; at most 30 rows are shown.
   */
  private void renderCustomerLookupResults(LinearLayout results, JSONArray rows) {
    results.removeAllViews();
    int count = Math.min(rows == null ? 0 : rows.length(), 30);
    for (int i = 0; i < count; i++) {
      JSONObject row = rows.optJSONObject(i);
      results.addView(resultButton(row.optString("name", row.optString("customer")), customerSub(row)));
    }
    if (count == 0) results.addView(label("No customer found", 12, false, "#777777"));
  }

  /**
   * Order desk: an optional order-series picker, a button that turns the current cart into an
   * order, then the recent orders list, which fills the content below the desk card once it loads.
   */
  private void renderOrders() {
    setTitleText("Orders");
    content.removeAllViews();
    LinearLayout tools = card();
    tools.addView(label("Order desk", 16, true, "#102c29"));
    JSONArray rows = init == null ? null : init.optJSONArray("orderSeries");
    // With no order series in setup the picker is left out, and saveOrder will refuse with a
    // toast.
    if (rows != null && rows.length() > 0) {
      List<String> names = new ArrayList<>();
      int selected = 0;
      for (int i = 0; i < rows.length(); i++) {
        JSONObject row = rows.optJSONObject(i);
        if (row == null) continue;
        // Marks the row whose id matches the current order series, the same way the billing series
        // picker does.
        if (selectedOrderSeries != null && row.optString("id").equals(selectedOrderSeries.optString("id"))) selected = names.size();
        names.add(row.optString("series") + " - " + row.optString("location") + " - next " + row.optString("nextOrder"));
      }
      Spinner spinner = new Spinner(this);
      spinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, names));
      spinner.setSelection(Math.min(selected, Math.max(0, names.size() - 1)));
      JSONArray array = rows;
      spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) { selectedOrderSeries = array.optJSONObject(position); }
        public void onNothingSelected(AdapterView<?> parent) {}
      });
      tools.addView(spinner);
    }
    Button create = primary("Save current cart as order");
    create.setOnClickListener(v -> saveOrder());
    tools.addView(create);
    content.addView(tools);
    content.addView(label("Loading recent orders...", 13, false, "#65756e"));
    api("GET", "/api/billing/orders", null, new ApiCallback() {
      public void ok(JSONObject json) {
        runOnUiThread(() -> {
          // Child 0 is the order desk card. Everything after it, including the "Loading" label, is
          // replaced by the fetched orders, unless the user has left Orders.
          if (!"orders".equals(activeTab)) return;
          if (content.getChildCount() > 1) content.removeViews(1, content.getChildCount() - 1);
          JSONArray orders = json.optJSONArray("rows");
          int count = Math.min(orders == null ? 0 : orders.length(), 80);
          for (int i = 0; i < count; i++) {
            JSONObject orderRow = orders.optJSONObject(i);
            LinearLayout card = card();
            card.addView(label(orderRow.optString("orderNo"), 16, true, "#102c29"));
            card.addView(label(orderRow.optString("customer") + " | " + orderRow.optString("statusLabel") + " | Due " + qty(orderRow.optDouble("dueQty")) + " | " + money(orderRow.optDouble("netAmt")), 12, false, "#61716a"));
            Button print = chip("Print");
            // Order rows go through the same key fallbacks as invoices to build the print path.
            String key = invoiceKey(orderRow);
            print.setOnClickListener(v -> printPdfFromUrl("/api/billing/orders/" + enc(key) + "/print.pdf", orderRow.optString("orderNo", "Order")));
            card.addView(print);
            content.addView(card);
          }
          if (count == 0) content.addView(label("No recent orders found.", 13, false, "#777777"));
        });
      }
      public void fail(String message) { toast(message); }
    });
  }

  /**
   * Sends the current cart as an order: a missing customer or empty cart sends the user back to
   * billing, while a missing order series only shows a toast. On success the cart and customer are
   * cleared, as after an invoice.
   */
  private void saveOrder() {
    if (selectedCustomer == null) {
      toast("Select customer in Billing first");
      activeTab = "billing";
      render();
      return;
    }
    if (cart.isEmpty()) {
      toast("Add products in Billing first");
      activeTab = "billing";
      render();
      return;
    }
    if (selectedOrderSeries == null) {
      toast("No order series available");
      return;
    }
    JSONObject body = new JSONObject();
    JSONArray lines = new JSONArray();
    try {
      // Order lines carry only product, quantity, unit, trade discount and rate; lot, free
      // quantity and scheme fields are not sent, unlike Line.toJson for invoices.
      for (Line line : cart) {
        JSONObject json = new JSONObject();
        json.put("productId", line.productId);
        json.put("qty", line.qty);
        json.put("qtyUnit", line.qtyUnit);
        json.put("tradeDisc", line.tradeDisc);
        json.put("rate", line.rate);
        lines.put(json);
      }
      body.put("customerId", selectedCustomer.optLong("id"));
      body.put("seriesId", selectedOrderSeries.optLong("id"));
      body.put("locationId", selectedOrderSeries.optLong("locationId"));
      body.put("doctorId", 0);
      body.put("referenceText", "Mobile app");
      body.put("lines", lines);
    } catch (Exception error) {
      toast(error.getMessage());
      return;
    }
    api("POST", "/api/billing/orders", body, new ApiCallback() {
      public void ok(JSONObject json) {
        JSONObject order = json.optJSONObject("order");
        runOnUiThread(() -> {
          cart.clear();
          selectedCustomer = null;
          toast((order == null ? "Order" : order.optString("orderNo", "Order")) + " saved");
          // render stays on Orders, so the order list is fetched again and shows the new order.
          render();
        });
      }
      public void fail(String message) { toast(message); }
    });
  }

  /**
   * Product search for shelf editing; tapping a row loads that product's shelf settings.
   */
  private void renderShelf() {
    setTitleText("Shelf");
    content.removeAllViews();
    LinearLayout box = card();
    EditText search = input("Search product for shelf");
    LinearLayout results = col();
    search.addTextChangedListener(debounced(() -> {
      String q = search.getText().toString().trim();
      if (q.length() < 2) { results.removeAllViews(); return; }
      api("GET", "/api/shelf/products?q=" + enc(q), null, new ApiCallback() {
        public void ok(JSONObject json) { runOnUiThread(() -> renderShelfResults(results, json.optJSONArray("rows"))); }
        public void fail(String message) { toast(message); }
      });
    }));
    box.addView(search);
    box.addView(results);
    content.addView(box);
  }

  /**
   * Shows at most 40 products, each with its alias and master shelf.
   */
  private void renderShelfResults(LinearLayout results, JSONArray rows) {
    results.removeAllViews();
    int count = Math.min(rows == null ? 0 : rows.length(), 40);
    for (int i = 0; i < count; i++) {
      JSONObject row = rows.optJSONObject(i);
      Button b = resultButton(row.optString("name"), "Alias " + row.optString("alias", "") + " | Master shelf " + row.optString("masterShelfId", "-"));
      b.setOnClickListener(v -> openShelfEditor(row.optString("id")));
      results.addView(b);
    }
    if (count == 0) results.addView(label("No product found", 12, false, "#777777"));
  }

  /**
   * Loads the shelf settings for one product and opens the editor with them on the UI thread.
   */
  private void openShelfEditor(String productId) {
    api("GET", "/api/products/" + enc(productId) + "/shelf-settings", null, new ApiCallback() {
      public void ok(JSONObject json) { runOnUiThread(() -> showShelfEditor(productId, json)); }
      public void fail(String message) { toast(message); }
    });
  }

  /**
   * Shows one master shelf field plus a field for each location marked canEdit among the first 12
   * locations. locationInputs and locationRows are filled together, so index i of one always
   * matches index i of the other.
   */
  private void showShelfEditor(String productId, JSONObject data) {
    JSONObject product = data.optJSONObject("product");
    data.optJSONArray("shelves");
    JSONArray locations = data.optJSONArray("locations");
    LinearLayout form = col();
    form.addView(label(product == null ? "Product" : product.optString("product"), 16, true, "#102c29"));
    EditText master = input("Master shelf");
    master.setText(product == null ? "" : product.optString("masterShelfId"));
    form.addView(master);
    List<EditText> locationInputs = new ArrayList<>();
    List<JSONObject> locationRows = new ArrayList<>();
    int max = Math.min(locations == null ? 0 : locations.length(), 12);
    for (int i = 0; i < max; i++) {
      JSONObject loc = locations.optJSONObject(i);
      if (loc == null || !loc.optBoolean("canEdit", false)) continue;
      form.addView(label(loc.optString("branch") + " - " + loc.optString("name"), 12, true, "#46554f"));
      EditText shelf = input("Shelf");
      shelf.setText(loc.optString("shelfId"));
      locationInputs.add(shelf);
      locationRows.add(loc);
      form.addView(shelf);
    }
    // When no location can be edited only the master field is offered, and saving sends an empty
    // update list.
    if (locationInputs.isEmpty()) form.addView(label("No editable location shelves for this user.", 13, false, "#777777"));
    new AlertDialog.Builder(this)
      .setTitle("Shelf management")
      .setView(form)
      .setPositiveButton("Save", (dialog, which) -> {
        // Every shown field is sent on save, changed or not, with trimmed text.
        JSONObject body = new JSONObject();
        JSONArray updates = new JSONArray();
        try {
          body.put("masterShelfId", master.getText().toString().trim());
          for (int i = 0; i < locationInputs.size(); i++) {
            JSONObject update = new JSONObject();
            update.put("locationId", locationRows.get(i).optString("id"));
            update.put("shelfId", locationInputs.get(i).getText().toString().trim());
            updates.put(update);
          }
          body.put("locationUpdates", updates);
        } catch (Exception ignored) {}
        api("POST", "/api/products/" + enc(productId) + "/shelf-settings", body, new ApiCallback() {
          // Saving shows only a toast; the search results are not refreshed.
          public void ok(JSONObject json) { toast("Shelf saved"); }
          public void fail(String message) { toast(message); }
        });
      })
      .setNegativeButton("Cancel", null)
      .show();
  }

  /**
   * Entry points to the three screens that have no nav button; each one sets activeTab and
   * renders.
   */
  private void renderMore() {
    setTitleText("More");
    content.removeAllViews();
    content.addView(metricCard("Customers", "Lookup and account details", "Search customer balances and profiles"));
    Button customers = primary("Open customers");
    customers.setOnClickListener(v -> { activeTab = "customers"; render(); });
    content.addView(customers);
    content.addView(metricCard("Shelf management", "Product shelf updates", "Search product and update master/location shelves"));
    Button shelf = primary("Open shelf");
    shelf.setOnClickListener(v -> { activeTab = "shelf"; render(); });
    content.addView(shelf);
    content.addView(metricCard("Printer", "Thermal printer settings", "LAN printer IP, port and test print"));
    Button printer = primary("Open printer");
    printer.setOnClickListener(v -> { activeTab = "printer"; render(); });
    content.addView(printer);
  }

  /**
   * Edits the printer address and port kept in preferences; the port defaults to 9100.
   */
  private void renderPrinter() {
    setTitleText("Printer");
    content.removeAllViews();
    LinearLayout box = card();
    SharedPreferences prefs = getSharedPreferences(THERMAL_PREFS, MODE_PRIVATE);
    EditText ip = input("Thermal printer IP");
    ip.setText(prefs.getString("ip", ""));
    EditText port = input("Port");
    port.setText(String.valueOf(prefs.getInt("port", 9100)));
    Button save = primary("Save printer");
    save.setOnClickListener(v -> {
      getSharedPreferences(THERMAL_PREFS, MODE_PRIVATE).edit()
        .putString("ip", ip.getText().toString().trim())
        .putInt("port", (int) parse(port.getText().toString()))
        .putString("paperSize", "80")
        .putBoolean("autocut", true)
        .apply();
      toast("Printer saved");
    });
    Button test = chip("Test print");
    // The test print reads the saved preferences, so edits not yet saved are not used.
    test.setOnClickListener(v -> printThermalText("Sample SWIL ERP\nTest print\n", "Test print"));
    box.addView(label("Thermal printer", 16, true, "#102c29"));
    box.addView(ip);
    box.addView(port);
    box.addView(save);
    box.addView(test);
    content.addView(box);
  }

  /**
   * Adds the two-decimal line amounts and rounds to a whole number. Example: 99.40 + 50.25 =
   * 149.65, which becomes 150.
   */
  private double billNet() {
    double total = 0;
    for (Line line : cart) total += lineAmount(line);
    return Math.round(total);
  }

  /**
   * Gross is base quantity times rate, less the trade percentage, less the scheme discount, plus
   * tax unless the series bills at "M". Example: qty 2 at rate 50 gives 100; 10% trade leaves 90;
   * scheme type "A" at 5 leaves 85.5; with "M" the result is 85.5, otherwise 12% tax gives 95.76.
   */
  private double lineAmount(Line line) {
    double gross = line.baseQty() * line.rate;
    double tradeDisc = line.tradeDisc * gross / 100.0;
    double afterTrade = gross - tradeDisc;
    double scheme;
    // Types "P" and "A" take a percentage of the amount after trade discount; any other type takes
    // a fixed amount per unit of the entered qty, so qty 3 with schemeDisc 2 removes 6.
    if ("P".equals(line.schemeDiscType) || "A".equals(line.schemeDiscType)) scheme = line.schemeDisc * afterTrade / 100.0;
    else scheme = line.qty * line.schemeDisc;
    double afterDiscount = afterTrade - scheme;
    // With no series, or no billingRate key, the code is "M"; the value is trimmed and upper-cased
    // before the check.
    String billingRateCode = selectedSeries == null ? "M" : selectedSeries.optString("billingRate", "M").trim().toUpperCase(Locale.ROOT);
    // "M" series bill at the rate as-is; others add tax on top.
    if ("M".equals(billingRateCode)) return round2(afterDiscount);
    return round2(afterDiscount + (afterDiscount * line.taxRate / 100.0));
  }

  /**
   * Only a successful logout clears the user, setup, customer and cart; a failed call still shows
   * the login form but leaves that state as it was.
   */
  private void logout() {
    api("POST", "/api/logout", new JSONObject(), new ApiCallback() {
      public void ok(JSONObject json) {
        runOnUiThread(() -> {
          user = null;
          init = null;
          selectedCustomer = null;
          cart.clear();
          showLogin();
        });
      }
      public void fail(String message) { showLogin(); }
    });
  }

  /**
   * Both methods run on the request's background thread, never the UI thread, so any view change
   * inside them must go through runOnUiThread.
   */
  private interface ApiCallback {
    void ok(JSONObject json);
    void fail(String message);
  }

  /**
   * Called on the download thread with the full PDF body.
   */
  private interface PdfReadyCallback {
    void onReady(byte[] pdfBytes);
  }

  /**
   * Runs one JSON request on a new thread. A 2xx status calls ok with the parsed body, or an empty
   * object when the body is blank; any other status calls fail with the body's error field or
   * "HTTP" plus the status. Exceptions, including a body that is not JSON, call fail with the
   * exception message.
   */
  private void api(String method, String path, JSONObject body, ApiCallback callback) {
    progressOn(true);
    new Thread(() -> {
      HttpURLConnection connection = null;
      try {
        // Paths that already start with "http" are used as given; all others get BASE_URL in
        // front.
        URL url = new URL(path.startsWith("http") ? path : BASE_URL + path);
        connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        connection.setRequestProperty("Accept", "application/json");
        // The JSON content type is set on every request, including GETs that send no body.
        connection.setRequestProperty("Content-Type", "application/json");
        if (body != null) {
          connection.setDoOutput(true);
          // Only requests with a body switch to output mode; the body is written as UTF-8 JSON
          // text.
          try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(Charset.forName("UTF-8")));
          }
        }
        int status = connection.getResponseCode();
        // Error replies are read from the error stream, which can be null; readAll then returns an
        // empty string.
        InputStream responseStream = status >= 200 && status < 300 ? connection.getInputStream() : connection.getErrorStream();
        String text = readAll(responseStream);
        JSONObject json = text == null || text.trim().isEmpty() ? new JSONObject() : new JSONObject(text);
        // The progress bar is hidden before the callback runs, so a callback that starts another
        // request shows it again.
        progressOn(false);
        if (status >= 200 && status < 300) callback.ok(json);
        else callback.fail(json.optString("error", "HTTP " + status));
      } catch (Exception error) {
        progressOn(false);
        callback.fail(error.getMessage());
      } finally {
        // Disconnect runs on success and on failure, freeing the connection either way.
        if (connection != null) connection.disconnect();
      }
    }).start();
  }

  /**
   * Downloads the PDF, then opens the system print dialog on the UI thread with a title reduced to
   * safe file-name characters.
   */
  private void printPdfFromUrl(String rawUrl, String rawTitle) {
    fetchPdfBytes(rawUrl, rawTitle, pdfBytes -> runOnUiThread(() -> openAndroidPrintDialog(pdfBytes, safePdfTitle(rawTitle))));
  }

  /**
   * Separate from api(): it does not switch the progress bar, it asks for application/pdf, and it
   * treats any non-2xx status as an error shown in a toast. The callback runs on the download
   * thread.
   */
  private void fetchPdfBytes(String rawUrl, String rawTitle, PdfReadyCallback callback) {
    String url = rawUrl.startsWith("http") ? rawUrl : BASE_URL + rawUrl;
    toast("Preparing PDF...");
    new Thread(() -> {
      HttpURLConnection connection = null;
      try {
        connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        connection.setRequestProperty("Accept", "application/pdf");
        int status = connection.getResponseCode();
        if (status < 200 || status >= 300) throw new IllegalStateException("Print PDF failed: HTTP " + status);
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
          // The body is copied in 16 KB chunks into memory, so the whole PDF is held as one byte
          // array.
          byte[] chunk = new byte[16384];
          int read;
          while ((read = in.read(chunk)) != -1) buffer.write(chunk, 0, read);
        }
        callback.onReady(buffer.toByteArray());
      } catch (Exception error) {
        toast(error.getMessage());
      } finally {
        if (connection != null) connection.disconnect();
      }
    }).start();
  }

  /**
   * Hands the bytes to the system print service with monochrome colour as the default; without a
   * print service only a toast is shown.
   */
  private void openAndroidPrintDialog(byte[] pdfBytes, String title) {
    PrintManager printManager = (PrintManager) getSystemService(PRINT_SERVICE);
    if (printManager == null) {
      toast("Print service unavailable");
      return;
    }
    PrintAttributes attributes = new PrintAttributes.Builder()
      .setColorMode(PrintAttributes.COLOR_MODE_MONOCHROME)
      .build();
    printManager.print(title, new PdfBytesPrintAdapter(pdfBytes, title), attributes);
  }

  /**
   * Keeps the bytes and title in fields, then asks the system file picker for a place to create a
   * PDF; onActivityResult writes them when the picker returns with a location.
   */
  private void openCreatePdfDocument(byte[] pdfBytes, String title) {
    pendingPdfBytes = pdfBytes;
    pendingPdfTitle = title;
    Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
    intent.addCategory(Intent.CATEGORY_OPENABLE);
    intent.setType("application/pdf");
    intent.putExtra(Intent.EXTRA_TITLE, title + ".pdf");
    startActivityForResult(intent, CREATE_PDF_REQUEST);
  }

  /**
   * Asks the speech recognizer for free-form English (India) text; when no recognizer app can
   * handle the intent, the exception is caught and a toast shown.
   */
  private void startVoiceSearch() {
    try {
      Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
      intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
      intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-IN");
      intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Say product name or barcode");
      startActivityForResult(intent, VOICE_REQUEST);
    } catch (Exception error) {
      toast("Voice search is not available on this phone");
    }
  }

  /**
   * Without camera permission it records that a scan is waiting and asks for the permission;
   * onRequestPermissionsResult calls this again after a grant, and the check then passes.
   */
  private void startBarcodeScan() {
    if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
      launchBarcodeAfterPermission = true;
      requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);
      return;
    }
    try {
      // The scanner activity must return its text in a "barcode" string extra, which
      // onActivityResult reads.
      startActivityForResult(new Intent(this, BarcodeScannerActivity.class), BARCODE_REQUEST);
    } catch (Exception error) {
      toast("Barcode scanner is not available");
    }
  }

  /**
   * Acts only for the camera request while a scan is waiting; the flag is cleared first so a
   * denial or a repeated result does not open the scanner again.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (requestCode == CAMERA_PERMISSION_REQUEST && launchBarcodeAfterPermission) {
      launchBarcodeAfterPermission = false;
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) startBarcodeScan();
      else toast("Camera permission is required for barcode scan");
    }
  }

  /**
   * Voice text uses the first recognizer match as a plain query, and a barcode adds scan=1; both
   * pass null results, so the first matching product goes straight into the cart. Cancelled or
   * empty results do nothing.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == VOICE_REQUEST && resultCode == RESULT_OK && data != null) {
      ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
      String text = matches == null || matches.isEmpty() ? "" : matches.get(0);
      if (!text.trim().isEmpty()) searchProducts(text, false, null);
      return;
    }
    if (requestCode == BARCODE_REQUEST && resultCode == RESULT_OK && data != null) {
      String barcode = data.getStringExtra("barcode");
      if (barcode != null && !barcode.trim().isEmpty()) searchProducts(barcode, true, null);
      return;
    }
    // The PDF is written only when the picker returned a location and bytes are waiting; the
    // pending fields are cleared after the attempt whether it worked or not.
    if (requestCode == CREATE_PDF_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null && pendingPdfBytes != null) {
      try (OutputStream out = getContentResolver().openOutputStream(data.getData())) {
        if (out == null) throw new IllegalStateException("Could not open selected file");
        out.write(pendingPdfBytes);
        out.flush();
        toast("Saved " + (pendingPdfTitle == null ? "PDF" : pendingPdfTitle));
      } catch (Exception error) {
        toast(error.getMessage());
      }
      pendingPdfBytes = null;
      pendingPdfTitle = null;
    }
  }

  /**
   * Sends raw text to the saved printer address over TCP on a background thread; an empty address
   * stops before any thread starts. Connecting times out after 5 seconds and reads after 10, and
   * the port is at least 1.
   */
  private void printThermalText(String rawText, String rawTitle) {
    SharedPreferences prefs = getSharedPreferences(THERMAL_PREFS, MODE_PRIVATE);
    // Guards against a null string from preferences before trimming.
    String ip = prefs.getString("ip", "") == null ? "" : prefs.getString("ip", "").trim();
    int port = Math.max(1, prefs.getInt("port", 9100));
    if (ip.isEmpty()) { toast("Save thermal printer IP first"); return; }
    new Thread(() -> {
      try (Socket socket = new Socket()) {
        socket.connect(new InetSocketAddress(ip, port), 5000);
        socket.setSoTimeout(10000);
        OutputStream out = socket.getOutputStream();
        // ESC @ resets the printer; the trailer feeds two lines and sends GS V B 0 to cut.
        out.write(new byte[]{0x1B, 0x40});
        // Text is sent as UTF-8 bytes between the reset and the trailer.
        out.write(rawText.replace("Rs.", "Rs.").getBytes(Charset.forName("UTF-8")));
        out.write(new byte[]{0x0A, 0x0A, 0x1D, 0x56, 0x42, 0x00});
        out.flush();
        toast("Printed to " + ip);
      } catch (Exception error) {
        toast("Thermal print failed: " + error.getMessage());
      }
    }).start();
  }

  /**
   * Blank titles become "Sample invoice"; every character other than letters, digits, space,
   * underscore and hyphen is removed. Example: "INV/24-0012" becomes "INV24-0012".
   */
  private String safePdfTitle(String rawTitle) {
    String title = rawTitle == null ? "" : rawTitle.trim();
    if (title.isEmpty()) title = "Sample invoice";
    return title.replaceAll("[^A-Za-z0-9 _-]", "").trim();
  }

  // Runs the action once typing pauses for 260 ms.
  private TextWatcher debounced(Runnable runnable) {
    // The handler is bound to the calling thread's looper, the UI thread in every use here, so the
    // action runs on the UI thread. Each keystroke cancels the pending post and posts again: keys
    // at 0, 100 and 200 ms give one run at 460 ms.
    Handler handler = new Handler();
    // A one-element array lets the anonymous watcher update the pending reference that it
    // captures.
    Runnable[] pending = new Runnable[1];
    return new TextWatcher() {
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (pending[0] != null) handler.removeCallbacks(pending[0]);
        pending[0] = runnable;
        handler.postDelayed(runnable, 260);
      }
      public void afterTextChanged(Editable s) {}
    };
  }

  /**
   * Vertical white panel with 12dp padding and a 10dp bottom margin; the margin only applies when
   * the card is added without explicit layout params.
   */
  private LinearLayout card() {
    LinearLayout box = col();
    box.setPadding(dp(12), dp(12), dp(12), dp(12));
    box.setBackgroundColor(Color.WHITE);
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
    lp.setMargins(0, 0, 0, dp(10));
    box.setLayoutParams(lp);
    return box;
  }

  /**
   * Horizontal layout with children centred vertically, used for button rows and headers.
   */
  private LinearLayout row() {
    LinearLayout row = new LinearLayout(this);
    row.setOrientation(LinearLayout.HORIZONTAL);
    row.setGravity(Gravity.CENTER_VERTICAL);
    row.setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
    return row;
  }

  private LinearLayout col() {
    LinearLayout col = new LinearLayout(this);
    col.setOrientation(LinearLayout.VERTICAL);
    return col;
  }

  /**
   * Null text is shown as empty; the colour must be a form Color.parseColor accepts, such as
   * "#rrggbb", or it throws.
   */
  private TextView label(String text, int sp, boolean bold, String color) {
    TextView view = new TextView(this);
    view.setText(text == null ? "" : text);
    view.setTextSize(sp);
    view.setTextColor(Color.parseColor(color));
    view.setIncludeFontPadding(true);
    if (bold) view.setTypeface(Typeface.DEFAULT_BOLD);
    return view;
  }

  /**
   * Single-line field with a hint and side padding; callers set the input type when digits are
   * needed.
   */
  private EditText input(String hint) {
    EditText edit = new EditText(this);
    edit.setHint(hint);
    edit.setTextSize(14);
    edit.setSingleLine(true);
    edit.setPadding(dp(10), 0, dp(10), 0);
    return edit;
  }

  /**
   * Filled green button with bold white text, used for main actions.
   */
  private Button primary(String text) {
    Button button = new Button(this);
    button.setText(text);
    button.setTextColor(Color.WHITE);
    button.setTextSize(13);
    button.setTypeface(Typeface.DEFAULT_BOLD);
    button.setBackgroundColor(Color.parseColor("#0b7a5a"));
    return button;
  }

  /**
   * Light button that keeps the given letter case, used for tabs, small actions and list rows.
   */
  private Button chip(String text) {
    Button button = new Button(this);
    button.setText(text);
    button.setTextSize(12);
    button.setAllCaps(false);
    button.setTextColor(Color.parseColor("#28443b"));
    button.setBackgroundColor(Color.parseColor("#edf3ef"));
    return button;
  }

  /**
   * Two-line chip with a bold-free main line and a detail line, left-aligned and at least 58dp
   * tall so both lines fit.
   */
  private Button resultButton(String main, String sub) {
    Button button = chip(main + "\n" + sub);
    button.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    button.setMinHeight(dp(58));
    button.setPadding(dp(10), dp(6), dp(10), dp(6));
    return button;
  }

  /**
   * Card with a small caption, a large value and a note, used on the home and More screens.
   */
  private View metricCard(String name, String value, String note) {
    LinearLayout box = card();
    box.addView(label(name, 12, false, "#65756e"));
    box.addView(label(value, 22, true, "#102c29"));
    box.addView(label(note, 12, false, "#65756e"));
    return box;
  }

  /**
   * Posts to the UI thread so callers on any thread can set the header text.
   */
  private void setTitleText(String text) {
    runOnUiThread(() -> title.setText(text));
  }

  /**
   * Shows the message only as a toast; the progress bar is driven separately by api().
   */
  private void showLoading(String text) {
    toast(text);
  }

  /**
   * Safe from any thread, since the visibility change is posted to the UI thread.
   */
  private void progressOn(boolean on) {
    runOnUiThread(() -> progress.setVisibility(on ? View.VISIBLE : View.GONE));
  }

  /**
   * Safe from any thread; a null message, as from an exception without one, is shown as an empty
   * toast.
   */
  private void toast(String message) {
    runOnUiThread(() -> Toast.makeText(this, message == null ? "" : message, Toast.LENGTH_SHORT).show());
  }

  /**
   * Any failure while hiding the keyboard is ignored, since sign-in should go ahead regardless.
   */
  private void hideKeyboard(View view) {
    try {
      InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    } catch (Exception ignored) {}
  }

  /**
   * Alias, phone and balance on one line; the phone falls back to phone2 and the balance to
   * totalBalance.
   */
  private String customerSub(JSONObject row) {
    return row.optString("alias", "") + " | " + row.optString("mobile", row.optString("phone2", "")) + " | Bal " + money(row.optDouble("balance", row.optDouble("totalBalance")));
  }

  /**
   * A null stream gives an empty string; otherwise the bytes are read in 8 KB chunks and decoded
   * as UTF-8.
   */
  private static String readAll(InputStream stream) throws Exception {
    if (stream == null) return "";
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    byte[] chunk = new byte[8192];
    int read;
    while ((read = stream.read(chunk)) != -1) buffer.write(chunk, 0, read);
    return buffer.toString("UTF-8");
  }

  /**
   * Form-encodes a query or path value, so a space becomes "+" and "&" becomes "%26": "a b&c"
   * gives "a+b%26c". Null gives an empty string.
   */
  private String enc(String value) {
    try { return URLEncoder.encode(value == null ? "" : value, "UTF-8"); } catch (Exception error) { return ""; }
  }

  /**
   * Trims and parses a decimal; null, blank or bad text gives 0. Example: " 2.5 " gives 2.5.
   */
  private double parse(String value) {
    try { return Double.parseDouble(value.trim()); } catch (Exception error) { return 0; }
  }

  /**
   * Keeps value within min and max: 120 with 0 and 100 gives 100, and -5 gives 0.
   */
  private double clamp(double value, double min, double max) {
    return Math.max(min, Math.min(max, value));
  }

  /**
   * The small offset lifts values stored just under a half cent. Example: 1.005 is held as
   * 1.00499999..., which would round to 1.00, but with the offset it becomes 100.50001 cents and
   * rounds to 1.01.
   */
  private double round2(double value) {
    return Math.round((value + 0.0000001) * 100.0) / 100.0;
  }

  /**
   * Locale.US keeps a dot as the decimal mark whatever the device locale, with exactly two
   * decimals.
   */
  private String money(double value) {
    return "Rs. " + String.format(Locale.US, "%.2f", value);
  }

  /**
   * Values within 0.00001 of a whole number print without decimals, so 2.000001 gives "2"; others
   * get two decimals, so 2.5 gives "2.50".
   */
  private String qty(double value) {
    if (Math.abs(value - Math.round(value)) < 0.00001) return String.valueOf(Math.round(value));
    return String.format(Locale.US, "%.2f", value);
  }

  private int color(String hex) {
    return Color.parseColor(hex);
  }

  /**
   * Converts density-independent pixels to pixels for this screen: at density 2.75, dp(12) gives
   * round(33.0) = 33.
   */
  private int dp(int value) {
    return Math.round(value * getResources().getDisplayMetrics().density);
  }

  /**
   * Back from any tab other than billing returns to billing and uses the key; on billing the
   * default back behaviour runs.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK && !"billing".equals(activeTab)) {
      activeTab = "billing";
      render();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * One bill row built from a product and a chosen lot. Lot values win over product values, qty is
   * counted in the unit named by qtyUnit, and baseQty converts it to the first unit for stock
   * checks and pricing.
   */
  private static class Line {
    JSONObject product;
    /**
     * The lot list fetched when the line was added, or reloaded by the batch picker when empty.
     */
    JSONArray lots;
    long productId;
    long lotId;
    String name;
    String generic;
    String category;
    String schedule;
    String batch;
    String expiry;
    String unit1;
    String unit2;
    String shelfId;
    /**
     * "1" means qty is in unit1 and "2" means it is in unit2; these are the only values the code
     * writes.
     */
    String qtyUnit = "1";
    double qty = 1;
    /**
     * Number of unit-2 items per unit-1 item as used by baseQty; the constructor keeps it at least
     * 1.
     */
    double conversion = 1;
    double stock;
    double rate;
    double unit2Rate;
    double mrp;
    double taxRate;
    double tradeDisc;
    double freeQty = 0;
    double schemeDisc = 0;
    /**
     * Copied from the series; "P" or "A" makes schemeDisc a percentage in lineAmount, and any
     * other value makes it a fixed amount per unit of qty.
     */
    String schemeDiscType = "A";
    double margin;
    double costRate;

    /**
     * Each field takes the lot's value first and the product's as a fallback; discounts start at
     * zero and the scheme type comes from the series, or "A" without one.
     */
    Line(JSONObject product, JSONObject lot, JSONObject series) {
      this.product = product;
      productId = product.optLong("id");
      // A product row that is itself a lot, as chooseLot can return, supplies its own lotId here.
      lotId = lot.optLong("lotId", product.optLong("lotId"));
      name = product.optString("name", product.optString("product"));
      generic = product.optString("generic", "-");
      category = product.optString("category", "-");
      schedule = product.optString("schedule", "");
      batch = lot.optString("batch", product.optString("batch", "-"));
      expiry = lot.optString("expiry", product.optString("expiry", "-"));
      unit1 = product.optString("unit1", "Unit");
      unit2 = product.optString("unit2", "");
      conversion = Math.max(1, product.optDouble("conversion", 1));
      shelfId = lot.optString("shelfId", product.optString("shelfId", "-"));
      // Stock fallback order: lot stockUnit1, lot stock, product stockUnit1, product stock.
      stock = lot.optDouble("stockUnit1", lot.optDouble("stock", product.optDouble("stockUnit1", product.optDouble("stock"))));
      rate = lot.optDouble("rate", product.optDouble("rate"));
      // A zero or negative lot rate is replaced by the product rate.
      if (rate <= 0) rate = product.optDouble("rate");
      // Without a unit-2 rate in the data it is derived as rate / conversion, for example rate 100
      // and conversion 10 give 10.
      unit2Rate = lot.optDouble("unit2Rate", product.optDouble("unit2Rate", conversion > 0 ? rate / conversion : rate));
      mrp = lot.optDouble("mrp", product.optDouble("mrp"));
      taxRate = lot.optDouble("taxRate", product.optDouble("taxRate"));
      tradeDisc = 0;
      schemeDisc = 0;
      schemeDiscType = series == null ? "A" : series.optString("schemeDiscountType", "A");
      margin = lot.optDouble("margin", product.optDouble("margin"));
      costRate = lot.optDouble("costRate", product.optDouble("costRate"));
    }

    /**
     * Switches the line to another lot; the id is read from lotId or id, and any key missing from
     * the lot keeps the current value. Quantity, unit and discounts stay as they were.
     */
    void applyLot(JSONObject lot) {
      if (lot == null) return;
      lotId = lot.optLong("lotId", lot.optLong("id", lotId));
      batch = lot.optString("batch", batch);
      expiry = lot.optString("expiry", expiry);
      shelfId = lot.optString("shelfId", shelfId);
      stock = lot.optDouble("stockUnit1", lot.optDouble("stock", stock));
      rate = lot.optDouble("rate", rate);
      // The unit-2 rate is recomputed from the new rate unless the lot gives its own.
      unit2Rate = lot.optDouble("unit2Rate", conversion > 0 ? rate / conversion : rate);
      mrp = lot.optDouble("mrp", mrp);
      taxRate = lot.optDouble("taxRate", taxRate);
      margin = lot.optDouble("margin", margin);
      costRate = lot.optDouble("costRate", costRate);
    }

    /**
     * Shows unit2 only when qtyUnit is "2" and the product has a non-blank second unit.
     */
    String unitLabel() {
      return "2".equals(qtyUnit) && unit2 != null && !unit2.trim().isEmpty() ? unit2 : unit1;
    }

    /**
     * Converts qty to the first unit: qty 25 in unit "2" with conversion 10 gives 2.5. The max(1,
     * ...) guard keeps the divisor at least 1.
     */
    double baseQty() {
      return "2".equals(qtyUnit) ? qty / Math.max(1, conversion) : qty;
    }

    double freeBaseQty() {
      return "2".equals(qtyUnit) ? freeQty / Math.max(1, conversion) : freeQty;
    }

    /**
     * Paid plus free quantity in the first unit, which saveInvoice compares with the lot's stock.
     */
    double stockQtyBase() {
      return baseQty() + freeBaseQty();
    }

    /**
     * Invoice line payload with ids, quantity, unit, rate, discounts and free quantity; the amount
     * from lineAmount is not part of it.
     */
    JSONObject toJson() throws Exception {
      JSONObject json = new JSONObject();
      json.put("productId", productId);
      json.put("lotId", lotId);
      json.put("qty", qty);
      json.put("qtyUnit", qtyUnit);
      json.put("rate", rate);
      json.put("tradeDisc", tradeDisc);
      json.put("schemeDisc", schemeDisc);
      json.put("schemeDiscType", schemeDiscType);
      json.put("freeQty", freeQty);
      return json;
    }
  }

  /**
   * Print adapter that passes a finished PDF straight to the print framework without laying out
   * pages itself.
   */
  private static class PdfBytesPrintAdapter extends PrintDocumentAdapter {
    private final byte[] pdfBytes;
    private final String title;

    PdfBytesPrintAdapter(byte[] pdfBytes, String title) {
      this.pdfBytes = pdfBytes;
      this.title = title;
    }

    /**
     * Reports a document of unknown page count; a cancelled layout is reported as cancelled so the
     * framework stops.
     */
    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras) {
      if (cancellationSignal.isCanceled()) {
        callback.onLayoutCancelled();
        return;
      }
      PrintDocumentInfo info = new PrintDocumentInfo.Builder(title + ".pdf")
        .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
        .setPageCount(PrintDocumentInfo.PAGE_COUNT_UNKNOWN)
        .build();
      // true tells the framework the content changed, so it goes on to call onWrite.
      callback.onLayoutFinished(info, true);
    }

    /**
     * Writes the whole PDF whatever page range was asked for and reports all pages; a write error
     * is passed back as a failure message.
     */
    @Override
    public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal, WriteResultCallback callback) {
      if (cancellationSignal.isCanceled()) {
        callback.onWriteCancelled();
        return;
      }
      try (FileOutputStream out = new FileOutputStream(destination.getFileDescriptor())) {
        out.write(pdfBytes);
        out.flush();
        callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
      } catch (Exception error) {
        callback.onWriteFailed(error.getMessage());
      }
    }
  }
}
