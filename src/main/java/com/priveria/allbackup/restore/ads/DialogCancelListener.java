/*
 * Forwards a NativeAdDialog cancel to its CancelCallback, if one was given.
 */
package com.priveria.allbackup.restore.ads;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
    final NativeAdDialog dialog;

    DialogCancelListener(NativeAdDialog dialog) {
        this.dialog = dialog;
    }

    public final void onCancel(DialogInterface dialoginterface) {
    // With a null cancelListener the cancel is ignored.
    if (dialog.cancelListener != null) {
      dialog.cancelListener.onCancelled();
    }
  }
}
