/*
 * Receives callbacks for the cache's fbAd request and updates the shared NativeAdCache fields. An
 * error destroys and drops fbAd, then starts an AdMob load as the fallback; a load stamps
 * loadTime; a click drops the fbAd reference.
 */
package com.priveria.allbackup.restore.ads;

import com.priveria.allbackup.DebugLog;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;

final class FacebookAdListener implements AdListener {
  final NativeAdCache owner;

  FacebookAdListener(NativeAdCache owner) {
    this.owner = owner;
  }

  @Override public void onError(Ad ad, AdError adError) {
    owner.adLoading = false;
    owner.fbAd.destroy();
    owner.fbAd = null;
    DebugLog.logError("NativeDialogAds", "onError loadFbNativeAd ");
    owner.loadAdmobAd();
  }

  @Override public void onAdLoaded(Ad ad) {
    DebugLog.logError("NativeDialogAds", "onAdLoaded loadFbNativeAd ");
    owner.adLoading = false;
    owner.loadTime = System.currentTimeMillis();
  }

  @Override public void onAdClicked(Ad ad) {
    owner.fbAd = null;
  }
}
