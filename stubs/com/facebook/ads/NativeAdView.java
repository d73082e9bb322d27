// Stand-in for the Facebook Audience Network SDK's native ad templates. No ad ever fills, so a
// template is an empty view of the template's height.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public final class NativeAdView {
    private NativeAdView() {
    }

    /**
     * Ad and colours are ignored, while the SDK draws the ad's content.
     */
    public static View render(Context context, NativeAd nativeAd, Type type, NativeAdViewAttributes attributes) {
        View view = new View(context);
        view.setMinimumHeight((int) (type.height * context.getResources().getDisplayMetrics().density));
        return view;
    }

    public enum Type {
        HEIGHT_100(100), HEIGHT_300(300);

        final int height;

        Type(int height) {
            this.height = height;
        }
    }
}
