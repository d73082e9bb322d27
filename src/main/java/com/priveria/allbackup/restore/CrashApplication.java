/*
 * Created once per process before any screen. It keeps the application context in a static field,
 * installs CrashHandler, reads the auto backup flag and starts loading the AdMob interstitial so
 * it can be ready when a job ends. Each successful showAfterWorkInterstitial replaces adListener,
 * so only the latest caller hears the close.
 */
package com.priveria.allbackup.restore;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The application: installs the crash handler and holds the interstitial ads shown after a job
 * (AdMob) and on exit (Facebook).
 */
public class CrashApplication extends Application {
    /**
     * Null until onCreate runs.
     */
    public static Context appContext;

    public InterstitialAd interstitialAd;
    /** The caller's listener for the interstitial being shown; AdmobInterstitialListener forwards to it. */
    AdListener adListener;
    String analyticsEvent;
    long interstitialLoadTime;
    private com.facebook.ads.InterstitialAd exitInterstitialAd;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        CrashHandler.getInstance().init(this);
        // Read here so autoBackupEnabled is set before any screen reads it.
        AutoBackupSettings.readAutoBackupEnabled(this);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID");
        interstitialAd.setAdListener(new AdmobInterstitialListener(this));
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public final void loadInterstitialAd(com.facebook.ads.InterstitialAdListener listener) {
        // The previous exit ad is destroyed before it is replaced, so only one is held.
        if (exitInterstitialAd != null) {
            exitInterstitialAd.destroy();
        }
        exitInterstitialAd = new com.facebook.ads.InterstitialAd(this, "YOUR_FB_INTERSTITIAL_PLACEMENT_ID");
        exitInterstitialAd.setAdListener(listener);
        exitInterstitialAd.loadAd();
    }

    /** Returns true when the exit ad is shown; its listener then reports the dismissal. */
    public final boolean showExitInterstitial() {
        // False when loadInterstitialAd was never called or the ad has not loaded yet.
        if (exitInterstitialAd != null && exitInterstitialAd.isAdLoaded()) {
            exitInterstitialAd.show();
            return true;
        }
        return false;
    }

    /** Returns true when the interstitial is shown; the listener's onAdClosed follows. */
    public final boolean showAfterWorkInterstitial(AdListener listener) {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            // Stored before show, so AdmobInterstitialListener can forward the close.
            adListener = listener;
            interstitialAd.show();
            return true;
        }
        return false;
    }
}
