package com.priveria.allbackup.sms;

import android.content.DialogInterface;

final class ConfirmListener implements DialogInterface.OnClickListener {
    final main activity;

    ConfirmListener(main main1) {
        activity = main1;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Every button runs the same step, and which is ignored.
        activity.resetDefaultSmsApp();
    }
}
