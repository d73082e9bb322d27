/*
 * Finishes the deferred restore path: once the after-work interstitial closes, it prompts about
 * the default SMS app.
 */
package com.priveria.allbackup.sms;

import com.google.android.gms.ads.AdListener;

final class RestoreAdListener extends AdListener {
    final RestoreAdCallback callback;

    RestoreAdListener(RestoreAdCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();
        callback.handler.activity.remindDefaultSmsApp();
    }
}
