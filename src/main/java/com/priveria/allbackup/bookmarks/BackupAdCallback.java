package com.priveria.allbackup.bookmarks;

import com.priveria.allbackup.restore.CrashApplication;
import com.priveria.allbackup.restore.R;
import com.priveria.allbackup.restore.ads.DialogResultCallback;

/**
 * Runs after the backup result: it may show an interstitial and then the completion dialog.
 */
final class BackupAdCallback implements DialogResultCallback {
    final BookmarkMessageHandler handler;

    BackupAdCallback(final BookmarkMessageHandler handler) {
        this.handler = handler;
    }
    
    @Override
    public final void onResult(final boolean result) {
        // Because of short-circuit evaluation, a true result never requests the interstitial. The
        // dialog is shown here only when isShowUploadRemind. When an interstitial is shown,
        // BackupAdListener takes over.
        if ((result || !((CrashApplication)this.handler.activity.getApplication()).showAfterWorkInterstitial(new BackupAdListener(this))) && this.handler.activity.prefs.isShowUploadRemind()) {
            this.handler.activity.showDialog(R.string.bookmarks_backup_completed);
        }
    }
}
