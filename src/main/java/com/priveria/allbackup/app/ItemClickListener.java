package com.priveria.allbackup.app;

import android.view.View;

import com.priveria.allbackup.restore.BackupUtils;

/**
 * Click handler that hands the fragment the path of its current folder.
 */
final class ItemClickListener implements android.view.View.OnClickListener {
    final ArchivedAppsFragment owner;

    ItemClickListener(ArchivedAppsFragment fragment) {
        super();
        owner = fragment;
    }

    @Override
    public final void onClick(View v) {
        // The folder is read at click time, so it follows any change made after the listener was
        // attached.
        owner.loadDrawable(BackupUtils.getFilePath(owner.currentFolder));
    }
}
