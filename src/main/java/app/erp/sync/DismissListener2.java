/*
 * Click handler that closes the dialog held by a DetectorOptionsBuilder; every action value, zero
 * or otherwise, ends in the same dismiss.
 */
package app.erp.sync;

import android.app.Dialog;
import android.view.View;

import ui.DetectorOptionsBuilder;

public final class DismissListener2 implements View.OnClickListener {
  public final int action;
  public final DetectorOptionsBuilder dialog;
  public DismissListener2(DetectorOptionsBuilder d, int a) { dialog = d; action = a; }

  @Override public final void onClick(View ignored) {
    switch (action) {
      case 0: ((Dialog) dialog.dialog).dismiss(); break;
      default: ((Dialog) dialog.dialog).dismiss(); break;
    }
  }
}
