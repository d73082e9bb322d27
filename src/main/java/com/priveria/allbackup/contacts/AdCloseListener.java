package com.priveria.allbackup.contacts;

import com.priveria.allbackup.restore.R;
import com.google.android.gms.ads.AdListener;

/**
 * Shows the backup-completed dialog once the interstitial closes. It uses the same settings check
 * as AdCallback, so the dialog appears only once.
 */
final class AdCloseListener extends AdListener
{
    final AdCallback listener;

    AdCloseListener(AdCallback test)
    {
        this.listener = test;
    }

    @Override
    public final void onAdClosed()
    {
        super.onAdClosed();

        if (this.listener.handler.activity.settings2.isShowUploadRemind())
            this.listener.handler.activity.showDialog(R.string.contacts_backup_completed);
    }
}
