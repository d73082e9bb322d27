// Stand-in for the Facebook Audience Network SDK's native ads manager: no ad ever fills, so each
// load ends in the listener's onAdError (posted on the main looper) and no ad is handed out.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class NativeAdsManager {
    private volatile Listener listener;

    public NativeAdsManager(Context context, String placementId, int numAdsRequested) {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadAds() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The listener in place when the result arrives gets it.
                Listener l = listener;
                if (l != null)
                    l.onAdError(AdError.NO_FILL);
            }
        });
    }

    public int getUniqueNativeAdCount() {
        return 0;
    }

    public NativeAd nextNativeAd() {
        return null;
    }

    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError adError);
    }
}
