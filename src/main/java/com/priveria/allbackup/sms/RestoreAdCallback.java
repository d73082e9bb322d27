/*
 * Runs after the restore-completed chooser. It prompts about the default SMS app right away when
 * the result is true or no interstitial is shown; otherwise RestoreAdListener does it after the ad
 * closes.
 */
package com.priveria.allbackup.sms;

import com.priveria.allbackup.restore.CrashApplication;
import com.priveria.allbackup.restore.ads.DialogResultCallback;

final class RestoreAdCallback implements DialogResultCallback {
    final MainMessageHandler handler;

    RestoreAdCallback(MainMessageHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onResult(boolean result) {
        if (result || !((CrashApplication) handler.activity.getApplication()).showAfterWorkInterstitial(new RestoreAdListener(this))) {
            handler.activity.remindDefaultSmsApp();
        }
    }
}
