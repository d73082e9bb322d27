// Stand-in for the Facebook Audience Network SDK's native ad: never loaded (each load ends in
// onError), so it has no text or images.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public final class NativeAd implements Ad {
    private AdListener listener;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd() {
        NoFill.report(this, listener);
    }

    public boolean isAdLoaded() {
        return false;
    }

    @Override
    public void destroy() {
        listener = null;
    }

    public String getAdTitle() {
        return null;
    }

    public String getAdBody() {
        return null;
    }

    public String getAdSocialContext() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public Image getAdIcon() {
        return null;
    }

    public Image getAdCoverImage() {
        return null;
    }

    /**
     * No click or impression tracking is set up here, unlike the SDK.
     */
    public void registerViewForInteraction(View view) {
    }

    /** Nothing to download: the image view keeps what it shows. */
    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
    }

    public static final class Image {
        private Image() {
        }
    }
}
