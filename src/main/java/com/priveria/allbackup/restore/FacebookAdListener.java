/*
 * Mirrors the AdMob listener for the Facebook banner. A load makes Facebook the default network,
 * shows its container, and destroys and drops the AdMob view; an error loads the AdMob banner
 * instead.
 */
package com.priveria.allbackup.restore;

import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;

final class FacebookAdListener implements AdListener {

    final MultiAdviewActionBarActivity activity;

    FacebookAdListener(MultiAdviewActionBarActivity activity) {
        this.activity = activity;
    }

    public final void onAdClicked(Ad ad) {
    }

    public final void onAdLoaded(Ad ad) {
        if (this.activity.isActive) {
            activity.defaultMode = BannerNetwork.FACEBOOK;
            if (this.activity.fbAdContainer != null) {
                this.activity.fbAdContainer.setVisibility(View.VISIBLE);
            }
            if (this.activity.adView != null) {
                this.activity.adView.setVisibility(View.GONE);
                this.activity.adView.destroy();
                this.activity.adView = null;
            }
        }
    }

    public final void onError(Ad ad, AdError error) {
        if ((this.activity.isActive) && (this.activity.defaultMode != BannerNetwork.FACEBOOK)) {
            // Fallback needs an active activity, Facebook not yet the default, and adMode 1, the
            // opposite mode from the AdMob listener's fallback.
            if (activity.adMode == 1)
                activity.loadBannerAd();
        }

    }
}
