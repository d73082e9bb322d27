/*
 * Reacts to ad events for the main activity, choosing between another interstitial and exiting
 * when the ad closes, and retrying after a failed load.
 */
package com.priveria.allbackup.restore;

import com.google.android.gms.ads.AdListener;

final class MainAdListener extends AdListener
{
  final main activity;

  MainAdListener(main activity)
  {
    this.activity = activity;
  }

  public final void onAdClosed()
  {
    // While retryCount is positive, closing the ad shows the exit interstitial and the exit
    // dialog; otherwise the activity finishes only if exitPending is set.
    if (this.activity.retryCount > 0)
    {
      ((CrashApplication) this.activity.getApplication()).showExitInterstitial();
      this.activity.showExitDialog();
    }
  else
      if (this.activity.exitPending)
        this.activity.finish();
  }

  public final void onAdFailedToLoad(int errorCode)
  {
    // After a failed load, sends message 1 to uiHandler after 10000 ms, but only while the
    // activity is active.
    if (this.activity.isActive)
      this.activity.uiHandler.sendEmptyMessageDelayed(1, 10000L);
  }
}
