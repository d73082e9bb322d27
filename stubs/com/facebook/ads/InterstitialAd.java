// Stand-in for the Facebook Audience Network SDK's interstitial: never loaded (each load ends in
// onError), so isAdLoaded() is false and show() shows nothing.
package com.facebook.ads;

import android.content.Context;

public final class InterstitialAd implements Ad {
    private InterstitialAdListener listener;

    /**
     * Context and placement ID are dropped, and nothing is requested.
     */
    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd() {
        NoFill.report(this, listener);
    }

    public boolean isAdLoaded() {
        return false;
    }

    public boolean show() {
        return false;
    }

    @Override
    public void destroy() {
        listener = null;
    }
}
