package com.priveria.allbackup.sms;

import com.priveria.allbackup.restore.ads.CancelCallback;

final class RestoreCallback implements CancelCallback {
    final MainMessageHandler handler;

    RestoreCallback(MainMessageHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onCancelled() {
        // Cancelling ends in the same remindDefaultSmsApp step as the ad flow.
        handler.activity.remindDefaultSmsApp();
    }
}
