/*
 * Process-wide cache that holds one preloaded native ad, from either the Facebook library or
 * AdMob. loadAd decides whether a new request is needed and picks the Facebook ad when
 * BackupUtils.isSocialAppInstalled is true, AdMob otherwise; the listeners it installs are given
 * this cache. Callers take a ready ad with getFbAd or getAdmobAd and then call the matching clear
 * method.
 */
package com.priveria.allbackup.restore.ads;

import android.content.Context;
import android.os.Build;

import com.priveria.allbackup.DebugLog;
import com.priveria.allbackup.restore.BackupUtils;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;

public final class NativeAdCache {

  private static NativeAdCache instance;
  protected NativeAd fbAd;
  protected NativeExpressAdView admobAd;
  private Context context;
  long loadTime;
  protected volatile boolean adLoading = false;
  protected boolean admobLoaded = false;
  private int adWidthDp;

  private NativeAdCache(Context context) {
    this.context = context;
    // 90% of the screen width in dp: 1080 px at density 3 gives 1080*9/10 = 972, and 972/3 = 324.
    adWidthDp = (int) (context.getResources().getDisplayMetrics().widthPixels * 9 / 10 /
            context.getResources().getDisplayMetrics().density);
  }

  /**
   * Only the first call's Context is kept; the argument to any later call is ignored.
   */
  public static synchronized NativeAdCache getInstance(Context c) {
    if (instance == null) {
      instance = new NativeAdCache(c);
    }
    return instance;
  }

  /**
   * Fresh means loaded less than 20 minutes (1,200,000 ms) ago; a loadTime of 0 or one in the
   * future counts as stale.
   */
  private boolean isCacheFresh() {
    long duration = System.currentTimeMillis() - loadTime;
    return duration < 20 * 60 * 1000L && duration > 0;
  }

  public final void loadAd() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
      return;
    }
    boolean skip = false;
    // Reads as fbAd != null && ((loaded && fresh) || adLoading): a fresh ad or a request already
    // in flight suppresses a new one.
    if (fbAd != null && (fbAd.isAdLoaded() && isCacheFresh() || adLoading)) {
      DebugLog.logError("NativeDialogAds", "no need loadFbNativeAd return");
      skip = true;
    }
    if (!skip) {
      if (admobAd != null && (admobLoaded && isCacheFresh() || adLoading)) {
        DebugLog.logError("NativeAd", "loadAdmobNativeAd no need return");
        skip = true;
      }
      if (!skip) {
        if (BackupUtils.isSocialAppInstalled(context)) {
          DebugLog.logError("NativeDialogAds", "loadFbNativeAd");
          // Any ad still held in fbAd is destroyed here; one taken through getFbAd and then
          // cleared with clearFbAd is not.
          adLoading = true;
          //load facebook ad
          if (fbAd != null) fbAd.destroy();
          fbAd = new NativeAd(context, "YOUR_FB_NATIVE_AD_PLACEMENT_ID");
          fbAd.setAdListener(new FacebookAdListener(this));
          fbAd.loadAd();
        } else {
          loadAdmobAd();
        }
      }
    }
  }

  protected final synchronized void loadAdmobAd() {
    DebugLog.logError("NativeAd", "loadAdmobNativeAd");
    // adLoading serves as the single in-progress flag for both ad networks.
    adLoading = true; //indicate a ad loading is taking place.
    // Reset so that getAdmobAd returns null until admobLoaded is set again.
    admobLoaded = false;
    if (admobAd != null) admobAd.destroy();
    admobAd = new NativeExpressAdView(context);
    // AdSize takes width and height in dp; with the example above that is 324 by 300.
    admobAd.setAdSize(new AdSize(adWidthDp, 300));
    admobAd.setAdUnitId("YOUR_ADMOB_AD_UNIT_ID");
    AdRequest.Builder builder = new AdRequest.Builder();
    builder.addTestDevice("YOUR_ADMOB_TEST_DEVICE_ID");
    AdRequest adRequest = builder.build();
    admobAd.setAdListener(new AdmobAdListener(this));
    admobAd.loadAd(adRequest);
  }

  public final NativeAd getFbAd() {
    if (fbAd != null && fbAd.isAdLoaded()) {
      return fbAd;
    } else {
      return null;
    }
  }

  public final void clearFbAd() {
    fbAd = null;
  }

  public final NativeExpressAdView getAdmobAd() {
    if (admobAd != null && admobLoaded) {
      return admobAd;
    } else {
      return null;
    }
  }

  public final void clearAdmobAd() {
    admobAd = null;
    admobLoaded = false;
  }
}
