/*
 * RestoreAdCallback creates this listener with itself as the argument, so onAdClosed can reach the
 * handler's activity once the ad is dismissed.
 */
package com.priveria.allbackup.calendar;

import com.google.android.gms.ads.AdListener;

/**
 * Runs openDeviceCalendar only after the interstitial closes.
 */
final class RestoreAdListener extends AdListener {
    private final RestoreAdCallback callback;

    RestoreAdListener(RestoreAdCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onAdClosed() {
        CalendarActivity.openDeviceCalendar(callback.handler.activity);
    }
}
