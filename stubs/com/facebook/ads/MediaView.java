// Stand-in for the Facebook Audience Network SDK's media view: an empty layout.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public final class MediaView extends FrameLayout {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows nothing, while the SDK shows the ad's media.
     */
    public void setNativeAd(NativeAd nativeAd) {
    }
}
