/*
 * Handles AdMob banner events for a MultiAdviewActionBarActivity that can show either an AdMob or
 * a Facebook banner. A successful load shows the AdMob view, empties and drops the Facebook
 * container, destroys the Facebook view and makes AdMob the default network. A failed load may
 * start the Facebook banner instead.
 */
package com.priveria.allbackup.restore;

import android.os.Build;
import android.view.View;

import com.google.android.gms.ads.AdListener;

final class AdmobBannerListener extends AdListener
{
	final MultiAdviewActionBarActivity activity;
	AdmobBannerListener(MultiAdviewActionBarActivity activity)
	{
		this.activity = activity;
	}
	public final void onAdClosed() {}
	public final void onAdFailedToLoad(int errorCode) {
		// Fallback needs an active activity, AdMob not yet the default, adMode 0, Honeycomb or
		// later, and a Facebook container that is still present.
		if ((activity.isActive) && (activity.defaultMode != BannerNetwork.ADMOB))
			if (this.activity.adMode == 0)
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					if (this.activity.fbAdContainer != null)
						this.activity.loadFacebookAd();
	}
	public final void onAdLeftApplication() {}
	public final void onAdLoaded() {
		if (!this.activity.isActive) return;
		if (this.activity.adView != null) this.activity.adView.setVisibility(View.VISIBLE);
		if (this.activity.fbAdContainer != null) {
			this.activity.fbAdContainer.removeAllViews();
			this.activity.fbAdContainer.setVisibility(View.GONE);
			this.activity.fbAdContainer = null;
		}
		if (this.activity.fbAdView != null)
		{
			this.activity.fbAdView.disableAutoRefresh();
			this.activity.fbAdView.destroy();
			this.activity.fbAdView = null;
		}
		this.activity.defaultMode = BannerNetwork.ADMOB;
	}
	public final void onAdOpened() {}
}
