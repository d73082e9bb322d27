package com.priveria.allbackup.restore.ads;

import android.content.DialogInterface;

/**
 * Forwards a cancel (back key or cancel()) to the caller's CancelCallback.
 */
final class DialogCancelListener implements android.content.DialogInterface.OnCancelListener {
    final com.priveria.allbackup.restore.ads.NativeAdDialog dialog;

    DialogCancelListener(com.priveria.allbackup.restore.ads.NativeAdDialog dialog1) {
        this.dialog = dialog1;
    }

    public final void onCancel(DialogInterface dialoginterface) {
    if (dialog.cancelListener != null) {
      dialog.cancelListener.onCancelled();
    }
  }
}
