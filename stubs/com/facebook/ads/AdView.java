// Stand-in for the Facebook Audience Network SDK's banner view: an empty layout that never shows
// an ad (each load ends in onError).
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public final class AdView extends FrameLayout implements Ad {
    private AdListener listener;

    public AdView(Context context, String placementId, AdSize adSize) {
        // Placement ID and size are ignored, and no ad request is made.
        super(context);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd() {
        NoFill.report(this, listener);
    }

    public void disableAutoRefresh() {
    }

    @Override
    public void destroy() {
        listener = null;
    }
}
