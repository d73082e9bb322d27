package com.priveria.allbackup.restore.ads;

import android.view.View;
import android.view.animation.Animation;

final class TickAnimationListener implements Animation.AnimationListener {

  final com.priveria.allbackup.restore.ads.NativeAdDialog dialog;

  TickAnimationListener(com.priveria.allbackup.restore.ads.NativeAdDialog dialog1) {
    this.dialog = dialog1;
  }

  public void onAnimationStart(Animation animation) {
  }

  /**
   * The ad container stays hidden until the check-mark animation ends.
   */
  public final void onAnimationEnd(Animation animation) {
    dialog.adContainer.setVisibility(View.VISIBLE);
  }

  public void onAnimationRepeat(Animation animation) {

  }
}
