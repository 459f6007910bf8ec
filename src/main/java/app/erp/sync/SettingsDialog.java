/*
 * Builds the app settings screen inside a DetectorOptionsBuilder's content layout from the
 * "mobile" shared preferences. populate clears that content and rebuilds it from top to bottom.
 * addSection appends an uppercase label and a bordered white card, and addRow fills the card with
 * an icon, a title, a description, an optional status chip and an optional click action.
 * createText, createColumn, roundedBackground and dp are the view and unit helpers every row uses.
 * settingsDialog must be assigned before populate, which does nothing while it is null or not
 * showing, and populate can be called again to refresh the rows after a change.
 */
package app.erp.sync;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ui.DetectorOptionsBuilder;

import app.util.QuietHours;

import in.ixtenix.erp.ErpMessagingService;

import tasks.ToggleTask;

import java.util.Locale;

public final class SettingsDialog {
  /**
   * Palette shared with the listeners; COLOR_ACCENT_BG marks checked choices, icon tiles and
   * default chips.
   */
  public static final int COLOR_INK = Color.rgb(22, 55, 46);
  public static final int COLOR_PRIMARY = Color.rgb(23, 111, 85);
  public static final int COLOR_MUTED = Color.rgb(100, 121, 111);
  public static final int COLOR_SURFACE = Color.rgb(244, 249, 246);
  public static final int COLOR_BORDER = Color.rgb(223, 234, 227);
  public static final int COLOR_ACCENT_BG = Color.rgb(227, 244, 235);
  public final Activity activity;
  /**
   * Main dialog that populate and addSection write into; the caller assigns it after construction.
   */
  public DetectorOptionsBuilder settingsDialog;
  public SettingsDialog(Activity sourceActivity) { this.activity = sourceActivity; }

  public final void populate() {
    // Returning while hidden avoids building views into a closed dialog, and removeAllViews lets
    // repeated calls replace the rows instead of appending duplicates.
    if (settingsDialog == null || !((Dialog) settingsDialog.dialog).isShowing()) return;
    ((LinearLayout) settingsDialog.content).removeAllViews();
    Activity activity = this.activity;
    SharedPreferences prefs = activity.getSharedPreferences("mobile", Context.MODE_PRIVATE);
    // An empty or missing user string counts as signed out.
    boolean signedIn = !prefs.getString("user", "").isEmpty();
    boolean biometricEnabled = prefs.getBoolean("lock", false);
    boolean allowed = DetectorOptionsBuilder.notificationsAllowed(activity);

    LinearLayout security = addSection("Security");
    addRow(security, android.R.drawable.ic_lock_lock, "Biometric login",
        signedIn ? "Fingerprint, face or phone PIN after 10 minutes of inactivity" : "Sign in to enable secure session access",
        biometricEnabled ? "On" : "Off", new PreferenceRunnable(this, 0));

    LinearLayout notifications = addSection("Notifications");
    addRow(notifications, android.R.drawable.ic_popup_reminder, "Phone notifications",
        allowed ? "This phone is allowed to show ERP alerts" : "Allow permission to receive alerts while the app is closed",
        allowed ? "Allowed" : "Required", new PreferenceRunnable(this, 1));
    int enabled = 0;
    String[] keys = ErpMessagingService.CATEGORY_KEYS;
    // Counts the first five category keys; an unset key defaults to true, so a fresh install shows
    // 5 of 5.
    for (int i = 0; i < 5; i++) if (prefs.getBoolean("notify_" + keys[i], true)) enabled++;
    addRow(notifications, android.R.drawable.ic_menu_sort_by_size, "Alert categories",
        "Orders, deliveries, approvals, audits and recurring work", enabled + " of 5",
        new PreferenceRunnable(this, 2));
    addRow(notifications, android.R.drawable.ic_media_play, "Test notification",
        signedIn ? "Check the phone connection and notification sound" : "Sign in before testing this phone’s alerts",
        signedIn ? "Send" : "Sign in", new PreferenceRunnable(this, 3));
    boolean quietHours = prefs.getBoolean("quietEnabled", false);
    // Start and end times are read only when silent hours are enabled, falling back to 22:00 and
    // 08:00.
    String quietSummary = quietHours ? prefs.getString("quietStart", "22:00") + " – " + prefs.getString("quietEnd", "08:00") + " · India time"
        : "No silent-hours schedule is enabled";
    addRow(notifications, android.R.drawable.ic_menu_recent_history, "Silent hours", quietSummary,
        quietHours ? (QuietHours.isQuietTime(activity) ? "Quiet now" : "Scheduled") : "Off", new TaskRunnable(3, this, quietSummary));

    LinearLayout language = addSection("Language");
    addRow(language, android.R.drawable.ic_menu_sort_alphabetically, "Generic use & remarks",
        "View saved generic information in your preferred language. Other ERP pages remain in English.",
        prefs.getString("genericLanguage", "en").toUpperCase(Locale.ROOT), new PreferenceRunnable(this, 4));

    LinearLayout connection = addSection("Connection");
    // A null action leaves this row display-only, with no chevron and no click handler.
    addRow(connection, android.R.drawable.ic_menu_info_details, "Notification connection",
        prefs.getString("pushStatus", signedIn ? "Allow notifications to connect this phone" : "Sign in to activate your staff alerts"),
        signedIn ? "This phone" : "Signed out", null);

    LinearLayout tracking = addSection("Delivery & privacy");
    // trackingUntil is an expiry time in milliseconds; the default 0 is always in the past, so
    // sharing reads as inactive until a future time is stored.
    boolean sharingLocation = prefs.getLong("trackingUntil", 0) > System.currentTimeMillis();
    addRow(tracking, android.R.drawable.ic_menu_mylocation, "Delivery sharing",
        sharingLocation ? "Your assigned delivery location is currently shared" : "No active delivery location sharing",
        sharingLocation ? "Stop" : "Inactive", new ToggleTask(this, sharingLocation, 2));
    addRow(tracking, android.R.drawable.ic_dialog_info, "Privacy & background activity",
        "How biometric access and background alerts work", "Read", new PreferenceRunnable(this, 5));

    TextView foot = createText("Preferences here apply to this phone", 11, COLOR_MUTED, false);
    foot.setGravity(Gravity.CENTER);
    foot.setPadding(0, dp(18), 0, 0);
    ((LinearLayout) settingsDialog.content).addView(foot);
  }

  /**
   * Appends one row to a section card; trailing must be non-null because isEmpty is called on it,
   * and an empty string leaves out the chip.
   */
  public final void addRow(LinearLayout section, int iconRes, String title, String description, String trailing, Runnable action) {
    Activity activity = this.activity;
    // Dividers go only between rows, so the first row of each card has none; the 64 dp left margin
    // indents the line past the icon.
    if (section.getChildCount() > 0) {
      View divider = new View(activity);
      divider.setBackgroundColor(COLOR_BORDER);
      LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(-1, dp(1));
      dividerParams.setMargins(dp(64), 0, dp(14), 0);
      section.addView(divider, dividerParams);
    }
    LinearLayout row = new LinearLayout(activity);
    row.setGravity(Gravity.CENTER_VERTICAL);
    row.setPadding(dp(13), dp(14), dp(12), dp(14));
    row.setMinimumHeight(dp(76));
    ImageView icon = new ImageView(activity);
    icon.setImageResource(iconRes);
    icon.setColorFilter(COLOR_PRIMARY, PorterDuff.Mode.SRC_IN);
    icon.setPadding(dp(9), dp(9), dp(9), dp(9));
    icon.setBackground(roundedBackground(COLOR_ACCENT_BG, 11));
    row.addView(icon, new LinearLayout.LayoutParams(dp(36), dp(36)));

    LinearLayout textBlock = createColumn();
    // Width 0 with weight 1 lets the text block take all the space left after the icon, the chip
    // and the chevron.
    LinearLayout.LayoutParams blockParams = new LinearLayout.LayoutParams(0, -2, 1);
    blockParams.setMargins(dp(12), 0, dp(8), 0);
    row.addView(textBlock, blockParams);
    textBlock.addView(createText(title, 14, COLOR_INK, true));
    TextView detail = createText(description, 12, COLOR_MUTED, false);
    detail.setLineSpacing(dp(2), 1f);
    detail.setPadding(0, dp(4), 0, 0);
    // Long descriptions are cut at four lines so that rows keep a bounded height.
    detail.setMaxLines(4);
    textBlock.addView(detail);

    if (!trailing.isEmpty()) {
      TextView value = createText(trailing, 11, COLOR_PRIMARY, true);
      value.setGravity(Gravity.CENTER);
      value.setPadding(dp(8), dp(5), dp(8), dp(5));
      GradientDrawable chipBackground;
      // Chip colours follow the exact trailing text: Required is amber, Off, Inactive and Signed
      // out are grey, and any other value uses the accent.
      if (trailing.equals("Required")) { value.setTextColor(Color.rgb(133, 91, 19)); chipBackground = roundedBackground(Color.rgb(255, 243, 214), 8); }
      else if (trailing.equals("Off") || trailing.equals("Inactive") || trailing.equals("Signed out")) {
        value.setTextColor(COLOR_MUTED); chipBackground = roundedBackground(Color.rgb(238, 242, 239), 8);
      } else chipBackground = roundedBackground(COLOR_ACCENT_BG, 8);
      value.setBackground(chipBackground);
      row.addView(value);
    }

    if (action != null) {
      TextView chevron = createText("›", 23, COLOR_MUTED, false);
      chevron.setPadding(dp(6), 0, 0, 0);
      row.addView(chevron);
      // The ripple appears only on clickable rows; the content description gives screen readers
      // the title, detail and status as one phrase.
      row.setBackground(new RippleDrawable(ColorStateList.valueOf(COLOR_ACCENT_BG), null, null));
      row.setFocusable(true);
      row.setClickable(true);
      // The click goes through DispatchClickListener with code 1 rather than calling the runnable
      // directly.
      row.setOnClickListener(new DispatchClickListener(1, action));
      row.setContentDescription(title + ". " + description + ". " + trailing);
    }
    section.addView(row);
  }

  /**
   * Adds the label and an empty card straight to the main dialog content, so sections appear in
   * call order; callers add rows to the returned card.
   */
  public final LinearLayout addSection(String title) {
    TextView label = createText(title.toUpperCase(Locale.ROOT), 11, COLOR_PRIMARY, true);
    label.setLetterSpacing(0.09f);
    label.setPadding(dp(2), dp(18), 0, dp(8));
    ((LinearLayout) settingsDialog.content).addView(label);
    LinearLayout section = createColumn();
    GradientDrawable background = roundedBackground(Color.WHITE, 16);
    background.setStroke(dp(1), COLOR_BORDER);
    section.setBackground(background);
    // Clipping to the outline keeps row ripples and backgrounds inside the rounded corners.
    section.setClipToOutline(true);
    ((LinearLayout) settingsDialog.content).addView(section);
    return section;
  }

  /**
   * Opens a separate DetectorOptionsBuilder for read-only text; only its content layout is filled
   * here, and the settings list is left untouched.
   */
  public final void showInfo(String title, String text) {
    DetectorOptionsBuilder dialog = new DetectorOptionsBuilder(this, title, "Acme ERP · this phone", 460);
    TextView body = createText(text, 15, COLOR_INK, false);
    body.setLineSpacing(dp(5), 1f);
    body.setPadding(dp(4), dp(18), dp(4), dp(12));
    ((LinearLayout) dialog.content).addView(body);
  }

  public final TextView createText(String text, int sp, int color, boolean bold) {
    TextView view = new TextView(activity);
    view.setText(text);
    view.setTextSize(sp);
    view.setTextColor(color);
    if (bold) view.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
    return view;
  }
  public final LinearLayout createColumn() {
    LinearLayout layout = new LinearLayout(activity);
    layout.setOrientation(LinearLayout.VERTICAL);
    return layout;
  }
  /**
   * The radius is given in dp and converted, so corners look the same across screen densities.
   */
  public final GradientDrawable roundedBackground(int color, int radiusDp) {
    GradientDrawable background = new GradientDrawable();
    background.setColor(color);
    background.setCornerRadius(dp(radiusDp));
    return background;
  }
  /**
   * Rounds dp to whole pixels using the display density; at density 2.75, dp(12) gives 33 and
   * dp(1) gives 3 because 2.75 rounds up.
   */
  public final int dp(float value) { return Math.round(value * activity.getResources().getDisplayMetrics().density); }
}
