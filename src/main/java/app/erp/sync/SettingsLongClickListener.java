/*
 * A long press opens a fresh settings dialog; settingsDialog is assigned before populate, which
 * does nothing while it is null, and returning true consumes the press.
 */
package app.erp.sync;

import android.view.View;

import ui.DetectorOptionsBuilder;

import in.ixtenix.erp.MainActivity;

public final class SettingsLongClickListener implements View.OnLongClickListener {
  public final MainActivity activity;
  public SettingsLongClickListener(MainActivity a) { activity = a; }

  @Override public final boolean onLongClick(View ignored) {
    SettingsDialog dialog = new SettingsDialog(activity);
    dialog.settingsDialog = new DetectorOptionsBuilder(dialog, "App settings", "Version 3.1 · Build 35", 830);
    dialog.populate();
    return true;
  }
}
