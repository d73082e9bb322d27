/*
 * Writes the result of an AdMob native ad request straight into fields of the NativeAdCache passed
 * in. A failure destroys the cache's admobAd and sets it to null, while a success stamps loadTime
 * and leaves the ad in place.
 */
package com.priveria.allbackup.restore.ads;

import com.priveria.allbackup.DebugLog;
import com.google.android.gms.ads.AdListener;

/**
 * Records the outcome of an AdMob load in the owning cache. Both paths clear adLoading.
 */
final class AdmobAdListener extends AdListener {
  final NativeAdCache owner;

  AdmobAdListener(NativeAdCache owner) {
    this.owner = owner;
  }

  @Override public void onAdFailedToLoad(int errorCode) {
    DebugLog.logError("NativeAd", "loadAdmobNativeAd onAdFailedToLoad");
    owner.admobLoaded = false;
    owner.adLoading = false;
    owner.admobAd.destroy();
    owner.admobAd = null;
  }

  @Override public void onAdLoaded() {
    DebugLog.logError("NativeAd", "loadAdmobNativeAd onAdLoaded");
    owner.loadTime = System.currentTimeMillis();
    owner.admobLoaded = true;
    owner.adLoading = false;
  }
}
