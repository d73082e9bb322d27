/*
 * On a button click, discards the managed dialog registered under R.id.mBackupButton, the same as
 * the cancel path, so it is rebuilt rather than shown again the next time.
 */
package com.priveria.allbackup.bookmarks;

import android.content.DialogInterface;

import com.priveria.allbackup.restore.R;

final class DialogDismissListener implements DialogInterface.OnClickListener {
    final BookmarkActivity activity;

    DialogDismissListener(final BookmarkActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        this.activity.removeDialog(R.id.mBackupButton);
    }
}
