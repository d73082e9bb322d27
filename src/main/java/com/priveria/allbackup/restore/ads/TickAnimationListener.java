/*
 * Reveals NativeAdDialog's ad container once the success tick animation finishes.
 */
package com.priveria.allbackup.restore.ads;

import android.view.View;
import android.view.animation.Animation;

final class TickAnimationListener implements Animation.AnimationListener {

  final NativeAdDialog dialog;

  TickAnimationListener(NativeAdDialog dialog) {
    this.dialog = dialog;
  }

  public void onAnimationStart(Animation animation) {
  }

  /**
   * Only the end event does anything; the start and repeat events are ignored.
   */
  public final void onAnimationEnd(Animation animation) {
    dialog.adContainer.setVisibility(View.VISIBLE);
  }

  public void onAnimationRepeat(Animation animation) {

  }
}
