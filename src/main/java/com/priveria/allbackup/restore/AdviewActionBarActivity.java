/*
 * Base activity for screens with a banner. setContentView finds adView and fbAdView in the
 * inflated layout, loadAd requests an ad, and the lifecycle methods pause, resume and destroy the
 * AdView. onResume calls loadAd again when adLoadState is 2.
 */
package com.priveria.allbackup.restore;

import android.os.Build;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AdviewActionBarActivity extends BaseActivity {
	protected RelativeLayout fbAdViewLayout;
	public AdView adView;
	public int adLoadState = 0;

	protected AdListener adListener = new AdviewAdListener(this);

	/**
	 * Does nothing below API 9 or when the layout has no adView; exceptions are printed, not
	 * thrown. adLoadState is reset to 0 each time a request starts.
	 */
	protected final void loadAd() {
		if (Build.VERSION.SDK_INT < 9)
			return;

		if (adView == null)
			return;

		try {
			adView.setAdListener(adListener);
			AdRequest.Builder builder = new AdRequest.Builder();
			AdRequest adRequest = builder.build();
			adView.loadAd(adRequest);
			adLoadState = 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The view is destroyed and then nulled, so later calls such as loadAd become no-ops.
		if (adView != null) {
			adView.destroy();
			adView = null;
		}
	}

	@Override
	public void onPause() {
		if (adView != null)
			adView.pause();

		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		if (adView != null)
			adView.resume();

		if (adLoadState == 2)
			loadAd();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);

		adView = (AdView) findViewById(R.id.adView);
		fbAdViewLayout = (RelativeLayout) findViewById(R.id.fbAdView);
	}
}
