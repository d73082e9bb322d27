// Stand-in for the Google Mobile Ads SDK's native express ad view: an empty layout that never
// shows an ad (each load fails with "no fill").
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public final class NativeExpressAdView extends FrameLayout {
    private AdListener listener;
    private AdSize adSize;
    private String adUnitId;

    public NativeExpressAdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        // Size and unit ID are unchecked, while the SDK throws when either is unset.
        NoFill.report(listener);
    }

    public void destroy() {
        listener = null;
    }
}
