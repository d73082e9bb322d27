/*
 * Loads a batch of native ads through NativeAdsManager and renders them into a container the
 * caller supplies. The constructor wires the manager to this listener and loadAds starts the
 * request. onAdsLoaded notifies the AdLoadCallback, appends one tall ad view, then appends each
 * further ad as a thin separator plus a short ad view. onAdError only notifies the callback.
 */
package com.priveria.allbackup.restore.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdViewAttributes;
import com.facebook.ads.NativeAdsManager;

public final class FbNativeAdLoader implements NativeAdsManager.Listener {
    private NativeAdsManager adsManager;
    private Context context;
    private AdLoadCallback callback;
    private int adCount;
    private ViewGroup container;

    public FbNativeAdLoader(Context context, ViewGroup container, AdLoadCallback callback) {
        this.context = context;
        this.container = container;
        AdSettings.addTestDevice("YOUR_FB_TEST_DEVICE_ID");
        // The last argument is the number of ads requested from the manager.
        adsManager = new NativeAdsManager(context, "YOUR_FB_ADS_MANAGER_PLACEMENT_ID", 2);
        adsManager.setListener(this);
        this.callback = callback;
    }

    /**
     * Renders the ad with the library's template view at the given height type, coloured by
     * viewAttributes, and registers the whole view for clicks.
     */
    private View createAdView(NativeAd ad, NativeAdView.Type adType) {
        //Set attributes
        NativeAdViewAttributes viewAttributes = new NativeAdViewAttributes();
        viewAttributes.setBackgroundColor(Color.WHITE);
        viewAttributes.setTitleTextColor(Color.argb(255, 78, 86, 101));
        viewAttributes.setDescriptionTextColor( Color.argb(255, 78, 86, 101));
        viewAttributes.setButtonBorderColor(Color.argb(255, 59, 89, 152));
        viewAttributes.setButtonTextColor(Color.argb(255, 59, 89, 152));

        View adView = NativeAdView.render(context, ad, adType, viewAttributes);
        ad.registerViewForInteraction(adView);
        return adView;
    }

    public void loadAds() {
        adsManager.loadAds();
    }

    /**
     * Results that arrive after this are not delivered here, so neither the callback nor the
     * container is touched.
     */
    public void release() {
        adsManager.setListener(null);
    }

    @Override
    public void onAdError(AdError adError) {
        if (callback != null) {
            callback.onAdFailed();
        }
    }

    @Override
    public void onAdsLoaded() {
        NativeAd nextNativeAd;
        if (callback != null) {
            // The callback fires before any view is added, and it fires even when no unique ad is
            // returned.
            callback.onAdLoaded();
        }
        adCount = adsManager.getUniqueNativeAdCount();
        for (int i = 0; i < adCount; i++) {
            nextNativeAd = adsManager.nextNativeAd();
            // With 2 ads the container receives a HEIGHT_300 ad, a 1-pixel separator and a
            // HEIGHT_100 ad, in that order.
            if(i==0) {
                View adView = createAdView(nextNativeAd, NativeAdView.Type.HEIGHT_300);
                container.addView(adView);
            } else {
                //add partition line
                View partitionLine = new View(context);
                partitionLine.setBackgroundColor(Color.argb(255, 160, 160, 160));
                // These are LinearLayout params, so the 1-pixel height applies when the container
                // is a LinearLayout.
                LinearLayout.LayoutParams partitionLineParams
                        = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                partitionLine.setLayoutParams(partitionLineParams);
                container.addView(partitionLine);

                //add ad
                View adView = createAdView(nextNativeAd, NativeAdView.Type.HEIGHT_100);
                container.addView(adView);
            }
        }
    }
}
