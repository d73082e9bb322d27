// Stand-in for the Google Mobile Ads SDK's interstitial: never loaded (each load fails with
// "no fill"), so isLoaded() is false and show() does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private AdListener listener;
    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        // The unit ID is unchecked here, while the SDK throws when none is set.
        NoFill.report(listener);
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
