/*
 * Ad listener for the restore interstitial. onAdClosed is empty, so closing the ad triggers
 * nothing further.
 */
package com.priveria.allbackup.bookmarks;

import com.google.android.gms.ads.AdListener;

final class RestoreAdListener extends AdListener {
    final RestoreAdCallback parent;

    RestoreAdListener(final RestoreAdCallback parent) {
        this.parent = parent;
    }
    
    @Override
    public final void onAdClosed() {
    }
}
