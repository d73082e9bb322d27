package com.priveria.allbackup.calendar;

import com.priveria.allbackup.restore.CrashApplication;
import com.priveria.allbackup.restore.ads.DialogResultCallback;

final class RestoreAdCallback implements DialogResultCallback {
    final ProgressHandler handler;

    RestoreAdCallback(ProgressHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onResult(boolean dialogShown) {
        // If an interstitial is shown, openDeviceCalendar waits for RestoreAdListener. When
        // dialogShown is true, no interstitial is tried and it runs at once.
        if (dialogShown || !((CrashApplication) handler.activity.getApplication()).showAfterWorkInterstitial(new RestoreAdListener(this))) {
            CalendarActivity.openDeviceCalendar(handler.activity);
        }
    }
}
