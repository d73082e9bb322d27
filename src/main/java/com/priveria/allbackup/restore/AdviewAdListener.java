package com.priveria.allbackup.restore;

import android.view.View;

import com.google.android.gms.ads.AdListener;

/**
 * Records each load outcome in adLoadState: 1 after a successful load, 2 after a failure. The
 * banner is made visible only on success.
 */
final class AdviewAdListener extends AdListener 
{
	final AdviewActionBarActivity activity;
	AdviewAdListener(AdviewActionBarActivity activity) 
	{
		this.activity = activity;
	}
	public final void onAdClosed() {}
	public final void onAdFailedToLoad(int errorCode) {
		this.activity.adLoadState = 2;
	}
	public final void onAdLeftApplication() {}
	public final void onAdLoaded() {
		this.activity.adView.setVisibility(View.VISIBLE);
		this.activity.adLoadState = 1;
	}
	public final void onAdOpened() {}
}
