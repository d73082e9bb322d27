/*
 * When a dialog is cancelled, for example with the back key, discards the managed dialog
 * registered under R.id.mBackupButton so that the next showDialog call rebuilds it.
 */
package com.priveria.allbackup.bookmarks;

import android.content.DialogInterface;

import com.priveria.allbackup.restore.R;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
    final BookmarkActivity activity;
    
    DialogCancelListener(final BookmarkActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        this.activity.removeDialog(R.id.mBackupButton);
    }
}
