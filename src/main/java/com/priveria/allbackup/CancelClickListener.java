/*
 * Closes the owning picker screen on click, without setting a result itself.
 */
package com.priveria.allbackup;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
    final MyFileManager activity;

    CancelClickListener(final MyFileManager activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        activity.finish();
    }
}
