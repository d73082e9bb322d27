/*
 * Handles NativeAdDialog's done button: it dismisses the dialog, then reports adShown to the
 * optional result listener.
 */
package com.priveria.allbackup.restore.ads;

import android.view.View;

final class DoneClickListener implements View.OnClickListener {
  final NativeAdDialog dialog;

  DoneClickListener(NativeAdDialog dialog) {
    this.dialog = dialog;
  }

  public final void onClick(View view) {
    dialog.dismiss();
    // adShown is true only if an ad was added.
    if (dialog.resultListener != null)
      dialog.resultListener.onResult(dialog.adShown);
  }
}
