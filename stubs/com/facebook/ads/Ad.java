// Stand-in for the Facebook Audience Network SDK's ad type (outside code, not shipped with the app).
package com.facebook.ads;

public interface Ad {
    void loadAd();

    void destroy();
}
