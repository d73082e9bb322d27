// Stand-in for the Facebook Audience Network SDK's settings: test devices are not needed, as no
// ad is ever asked for.
package com.facebook.ads;

public final class AdSettings {
    private AdSettings() {
    }

    /**
     * The hash is ignored here, while the SDK records it.
     */
    public static void addTestDevice(String deviceIdHash) {
    }
}
