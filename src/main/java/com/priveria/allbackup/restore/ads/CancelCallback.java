/*
 * Called by DialogCancelListener when a NativeAdDialog is cancelled.
 */
package com.priveria.allbackup.restore.ads;

public interface CancelCallback {
    void onCancelled();
}
