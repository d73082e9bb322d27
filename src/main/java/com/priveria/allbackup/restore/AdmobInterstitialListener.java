/*
 * Stays set on the application's one AdMob interstitial. Close and load-failure events go to
 * CrashApplication.adListener, the listener stored by showAfterWorkInterstitial, and leaving the
 * app through the ad is reported to analytics.
 */
package com.priveria.allbackup.restore;

import android.text.TextUtils;

import com.priveria.allbackup.AnalyticsTracker;
import com.priveria.allbackup.DebugLog;
import com.google.android.gms.ads.AdListener;

final class AdmobInterstitialListener extends AdListener {
    AdmobInterstitialListener(CrashApplication crashApplication) {
        super();
        this.app = crashApplication;
    }

    final CrashApplication app;
    @Override
    public final void onAdClosed() {
        // Null until showAfterWorkInterstitial first shows an ad, so a load failure before then is
        // only logged.
        if(app.adListener != null){
            app.adListener.onAdClosed();
        }
    }

    @Override
    public final void onAdFailedToLoad(int errorCode) {
        DebugLog.logError("main", "onAdFailedToLoad");
        if(app.adListener != null){
            app.adListener.onAdFailedToLoad(errorCode);
        }
    }

    @Override
    public final void onAdLeftApplication() {
        // Tracked only when analyticsEvent holds a non-empty name.
        if(!TextUtils.isEmpty(app.analyticsEvent)){
            AnalyticsTracker.getInstance(CrashApplication.appContext).trackEvent(app.analyticsEvent);
        }
    }

    @Override
    public final void onAdOpened() {
    }

    @Override
    public final void onAdLoaded() {
        // The load moment is kept in interstitialLoadTime, in milliseconds since the epoch.
        app.interstitialLoadTime = System.currentTimeMillis();
        DebugLog.logError("main", "onAdLoaded");
        AnalyticsTracker.getInstance(CrashApplication.appContext).trackEvent("load_admob_interstitial_ad");
    }
}
