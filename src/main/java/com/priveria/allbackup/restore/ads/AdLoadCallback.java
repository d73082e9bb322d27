/*
 * Lets FbNativeAdLoader report whether its ad request loaded or failed.
 */
package com.priveria.allbackup.restore.ads;

public interface AdLoadCallback {
    void onAdLoaded();

    void onAdFailed();
}
