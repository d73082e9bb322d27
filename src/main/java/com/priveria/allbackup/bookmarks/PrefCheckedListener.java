package com.priveria.allbackup.bookmarks;

import android.util.Log;
import android.widget.CompoundButton;

/**
 * Stores the inverse of the checkbox: checked clears isShowUploadRemind, which gates the completion
 * dialog.
 */
final class PrefCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final BookmarkActivity activity;
    
    PrefCheckedListener(final BookmarkActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onCheckedChanged(final CompoundButton compoundButton, final boolean checked) {
        Log.e("BookmarksPref", "BookmarksPref");
        this.activity.prefs.setShowUploadRemind(!checked);
    }
}
