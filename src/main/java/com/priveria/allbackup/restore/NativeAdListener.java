/*
 * Forwards AdMob native ad results to MoreActivity: a failure calls onAdFailed, and a load calls
 * onAdLoaded and tracks a load event.
 */
package com.priveria.allbackup.restore;

import android.widget.LinearLayout;

import com.priveria.allbackup.AnalyticsTracker;
import com.priveria.allbackup.DebugLog;
import com.google.android.gms.ads.AdListener;

final class NativeAdListener extends AdListener {

    final MoreActivity activity;
    final LinearLayout layout;

    NativeAdListener(MoreActivity activity, LinearLayout layout) {
        super();
        this.activity = activity;
        this.layout = layout;
    }

    public final void onAdFailedToLoad(int errorCode) {
        DebugLog.logError("NativeAd", "loadAdmobNativeAd onAdFailedToLoad");
        this.activity.onAdFailed();
    }

    public final void onAdLoaded() {
        DebugLog.logError("NativeAd", "loadAdmobNativeAd onAdLoaded");
        this.activity.onAdLoaded();
        AnalyticsTracker.getInstance(this.activity.context).trackEvent(AnalyticsTracker.loadEvent);
        // The prepared layout is attached, and a show event tracked, only while the activity is
        // active. A load that arrives after that is counted as loaded but never shown.
        if (this.activity.isActive) {
            this.activity.container.addView(this.layout);
            AnalyticsTracker.getInstance(this.activity.context).trackEvent(AnalyticsTracker.showEvent);
        }
    }
}
