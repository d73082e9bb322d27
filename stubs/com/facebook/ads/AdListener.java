// Stand-in for the Facebook Audience Network SDK's ad listener. Ads never fill, so only onError
// is called.
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);
}
