package com.priveria.allbackup.sms;

import com.priveria.allbackup.restore.ads.CancelCallback;

final class RestoreCallback implements CancelCallback {
    final MainMessageHandler handler;

    RestoreCallback(MainMessageHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onCancelled() {
        // Cancelling ends in the same access$9000 step as the ad flow.
        main.access$9000(handler.activity);
    }
}
