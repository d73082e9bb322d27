/*
 * Created by BackupAdCallback and passed to showAfterWorkInterstitial; it reaches the activity and
 * its preferences through callback.handler.
 */
package com.priveria.allbackup.contacts;

import com.priveria.allbackup.restore.R;
import com.google.android.gms.ads.AdListener;

/**
 * Shows the backup-completed dialog once the interstitial closes. It uses the same settings check
 * as BackupAdCallback, so the dialog appears only once.
 */
final class BackupAdListener extends AdListener
{
    final BackupAdCallback callback;

    BackupAdListener(BackupAdCallback callback)
    {
        this.callback = callback;
    }

    @Override
    public final void onAdClosed()
    {
        // The parent's handler runs first; if the setting is off by the time the ad closes, no
        // dialog is shown.
        super.onAdClosed();

        if (this.callback.handler.activity.preferences.isShowUploadRemind())
            this.callback.handler.activity.showDialog(R.string.contacts_backup_completed);
    }
}
