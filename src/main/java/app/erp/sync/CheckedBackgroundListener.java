/*
 * Repaints a radio group so only the checked choice has the accent background and every other
 * child is white, both with 12 dp rounded corners.
 */
package app.erp.sync;

import android.graphics.Color;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public final class CheckedBackgroundListener implements RadioGroup.OnCheckedChangeListener {
  public final SettingsDialog settings;
  public CheckedBackgroundListener(SettingsDialog owner) { settings = owner; }

  @Override public final void onCheckedChanged(RadioGroup group, int checkedId) {
    SettingsDialog settings = this.settings;
    // Each change walks every child again, so this assumes all children of the group are
    // RadioButtons.
    for (int i = 0; i < group.getChildCount(); i++) {
      RadioButton choice = (RadioButton) group.getChildAt(i);
      choice.setBackground(settings.roundedBackground(choice.isChecked() ? SettingsDialog.COLOR_ACCENT_BG : Color.WHITE, 12));
    }
  }
}
