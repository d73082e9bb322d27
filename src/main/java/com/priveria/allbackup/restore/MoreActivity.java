/*
 * Chooses one ad source when the screen is created and lets the outcome of the load decide whether
 * the empty-state view shows. On the Facebook path, FbNativeAdLoader fills container and reports
 * back through onAdLoaded or onAdFailed. On the other path, a NativeExpressAdView inside a new
 * LinearLayout is handed, together with that layout, to NativeAdListener. The Facebook loader is
 * the only object kept for teardown.
 */
package com.priveria.allbackup.restore;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.priveria.allbackup.restore.ads.AdLoadCallback;
import com.priveria.allbackup.restore.ads.FbNativeAdLoader;

/**
 * Native-ad screen: Facebook native ads when the Facebook or Instagram app is installed, else an
 * AdMob native ad, added to the container once loaded. Without an ad it says so.
 */
public class MoreActivity extends MultiAdviewActionBarActivity implements AdLoadCallback {

    ViewGroup container;
    private View noAdText;
    private FbNativeAdLoader fbLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_activity);
        container = (ViewGroup) findViewById(R.id.adContainer);
        noAdText = findViewById(R.id.empty);
        if (BackupUtils.isSocialAppInstalled(context)) {
            fbLoader = new FbNativeAdLoader(this, container, this);
            fbLoader.loadAds();
        } else {
            LinearLayout layout = new LinearLayout(this);
            NativeExpressAdView adView = new NativeExpressAdView(this);
            // AdSize takes density-independent pixels, so the ad is asked for at 320 by 300 dp
            // whatever the screen density.
            adView.setAdSize(new AdSize(320, 300));
            adView.setAdUnitId("YOUR_ADMOB_AD_UNIT_ID");
            layout.addView(adView);
            // The listener receives the wrapper layout, not the ad view alone, and nothing in this
            // method adds that layout to container.
            adView.setAdListener(new NativeAdListener(this, layout));
            adView.loadAd(new AdRequest.Builder().build());
        }
    }

    @Override
    public void onAdLoaded() {
        noAdText.setVisibility(View.GONE);
    }

    @Override
    public void onAdFailed() {
        noAdText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        // fbLoader stays null on the AdMob path, hence the check; it is released before the
        // superclass teardown runs.
        if (fbLoader != null)
            fbLoader.release();
        super.onDestroy();
    }
}
