/*
 * Cancels the activity's loader task, if one is set. It passes true, so a running background
 * thread may be interrupted.
 */
package com.priveria.allbackup.bookmarks;

import android.content.DialogInterface;

final class CancelTaskClickListener implements DialogInterface.OnClickListener {
    final AllBookmarksActivity activity;
    
    CancelTaskClickListener(final AllBookmarksActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        if (this.activity.loader != null) {
            this.activity.loader.cancel(true);
        }
    }
}
