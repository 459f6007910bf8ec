/*
 * Saves the alert-category switches from a settings sub-dialog, then resets notification state,
 * closes that sub-dialog and rebuilds the main settings list.
 */
package app.erp.sync;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Switch;

import ui.DetectorOptionsBuilder;

import in.ixtenix.erp.ErpMessagingService;

public final class SettingsSaveListener implements View.OnClickListener {
  public final SettingsDialog settings;
  public final SharedPreferences prefs;
  public final Switch[] switches;
  public final DetectorOptionsBuilder dialog;
  public SettingsSaveListener(SettingsDialog owner, SharedPreferences sp, Switch[] s, DetectorOptionsBuilder d) {
    settings = owner;
    prefs = sp;
    switches = s;
    dialog = d;
  }

  @Override public final void onClick(View ignored) {
    Activity activity = settings.activity;
    SharedPreferences.Editor editor = prefs.edit().remove("lastSync");
    // Switch i is stored under CATEGORY_KEYS[i], so the switch array must be in key order;
    // lastSync is removed in the same edit.
    for (int i = 0; i < switches.length; i++) editor.putBoolean("notify_" + ErpMessagingService.CATEGORY_KEYS[i], switches[i].isChecked());
    editor.apply();
    ErpMessagingService.cancelAllNotifications(activity);
    PushManager.refreshTokenIfStale(activity);
    ((Dialog) dialog.dialog).dismiss();
    // Runs after the dismiss; populate still redraws if the main settings dialog is showing, so
    // its category count reflects the new values.
    settings.populate();
  }
}
