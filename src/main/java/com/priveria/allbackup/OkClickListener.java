/*
 * Returns the picker's current path through returnResult when clicked, closing the screen.
 */
package com.priveria.allbackup;

import android.view.View;

final class OkClickListener implements View.OnClickListener {
    final MyFileManager activity;

    OkClickListener(MyFileManager activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        activity.returnResult(activity.currentPath);
    }
}
