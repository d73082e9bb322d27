/*
 * After the restore result dialog, asks the application for its after-work interstitial only when
 * the result is false. Unlike the backup path, nothing further is shown, whether or not the
 * interstitial appears.
 */
package com.priveria.allbackup.bookmarks;

import com.priveria.allbackup.restore.CrashApplication;
import com.priveria.allbackup.restore.ads.DialogResultCallback;

final class RestoreAdCallback implements DialogResultCallback {
    final BookmarkMessageHandler handler;

    RestoreAdCallback(final BookmarkMessageHandler handler) {
        this.handler = handler;
    }
    
    @Override
    public final void onResult(final boolean result) {
        if (!result && ((CrashApplication)this.handler.activity.getApplication()).showAfterWorkInterstitial(new RestoreAdListener(this))) {}
    }
}
