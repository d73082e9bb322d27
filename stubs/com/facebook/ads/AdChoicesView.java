// Stand-in for the Facebook Audience Network SDK's AdChoices badge: an empty layout.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public final class AdChoicesView extends FrameLayout {
    /**
     * Ad and flag are ignored, and no AdChoices icon is shown, unlike in the SDK.
     */
    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
    }
}
