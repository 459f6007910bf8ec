/*
 * Runs one of several MainActivity follow-ups chosen by the action code: lock scheduling, a prompt
 * refresh, focus-dependent page handling, or a GPS failure message.
 */
package app.erp.sync;

import android.content.Context;
import android.view.View;

import app.util.FocusHelper;

import in.ixtenix.erp.MainActivity;

public final class MainActivityTask implements Runnable {
  public final int action;
  public final MainActivity activity;
  public MainActivityTask(MainActivity host, int a) { activity = host; action = a; }

  @Override public final void run() {
    switch (action) {
      case 0: activity.scheduleLockCheck(); activity.promptState.refresh(); break;
      case 1: activity.scheduleLockCheck(); activity.promptState.refresh(); break;
      case 2: activity.scheduleLockCheck(); break;
      case 3: {
        if (activity.webView != null) {
          // With window focus, action 1 is deferred through FocusHelper until the WebView is
          // focused; otherwise the branch below applies.
          if (activity.hasWindowFocus()) FocusHelper.runWhenFocused(activity, activity.webView, new MainActivityTask(activity, 1));
          else {
            View webView = activity.webView;
            // Hide the page content while the app lock is enabled
            if (webView != null && activity.getSharedPreferences("mobile", Context.MODE_PRIVATE).getBoolean("lock", false)) webView.setVisibility(View.INVISIBLE);
          }
        }
        break;
      }
      // Any code other than 0 to 3 ends the pending location request with a failure message and no
      // location.
      default: activity.finishLocationRequest("A current GPS location could not be obtained. Try again outdoors with precise location enabled.", null); break;
    }
  }
}
