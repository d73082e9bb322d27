package com.priveria.allbackup.restore.ads;

import android.view.View;

/**
 * Dismisses the dialog, then reports whether an ad was added.
 */
final class DoneClickListener implements android.view.View.OnClickListener {
  final com.priveria.allbackup.restore.ads.NativeAdDialog dialog;

  DoneClickListener(com.priveria.allbackup.restore.ads.NativeAdDialog dialog1) {
    this.dialog = dialog1;
  }

  public final void onClick(View view) {
    // dismiss does not invoke the cancel listener, so Done and cancel stay separate paths.
    dialog.dismiss();
    if (dialog.resultListener != null)
      dialog.resultListener.onResult(dialog.adShown);
  }
}
