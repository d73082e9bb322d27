/*
 * Bridges the notice's result to the ad step and the completion dialog, reaching the activity and
 * its preferences through MainHandler.activity.
 */
package com.priveria.allbackup.contacts;

import com.priveria.allbackup.restore.CrashApplication;
import com.priveria.allbackup.restore.R;
import com.priveria.allbackup.restore.ads.DialogResultCallback;

/**
 * Runs after the backup-completed notice. If the interstitial will be shown, the completion dialog
 * waits for BackupAdListener; otherwise it is shown now, when enabled in settings.
 */
final class BackupAdCallback implements DialogResultCallback
{
    final MainHandler handler;

    BackupAdCallback(MainHandler mainHandler)
    {
        this.handler = mainHandler;
    }

    @Override
    public final void onResult(boolean completed)
    {
        // Stays false when completed is true, so no interstitial is tried and the dialog check
        // runs at once.
        boolean callbackPending = false;

        // True only when a loaded ad was actually shown; then this method leaves the dialog to the
        // listener.
        if (!completed)
            callbackPending = ((CrashApplication)this.handler.activity.getApplication()).showAfterWorkInterstitial(new BackupAdListener(this));

        if (!callbackPending)
        {
            if (this.handler.activity.preferences.isShowUploadRemind())
                this.handler.activity.showDialog(R.string.contacts_backup_completed);
        }
    }
}
