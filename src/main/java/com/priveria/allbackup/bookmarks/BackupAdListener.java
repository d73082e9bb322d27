package com.priveria.allbackup.bookmarks;

import com.priveria.allbackup.restore.R;
import com.google.android.gms.ads.AdListener;

/**
 * After the interstitial closes, shows the backup completion dialog under the same isShowUploadRemind
 * check.
 */
final class BackupAdListener extends AdListener {
    final BackupAdCallback parent;

    BackupAdListener(final BackupAdCallback parent) {
        this.parent = parent;
    }
    
    @Override
    public final void onAdClosed() {
        if (this.parent.handler.activity.prefs.isShowUploadRemind()) {
            this.parent.handler.activity.showDialog(R.string.bookmarks_backup_completed);
        }
    }
}
