/*
 * Listener for the empty-list button, attached in ArchivedAppsFragment.onCreateView. It holds only
 * the fragment, and on each click passes the path of the fragment's current folder to
 * loadDrawable.
 */
package com.priveria.allbackup.app;

import android.view.View;

import com.priveria.allbackup.restore.BackupUtils;

/**
 * Click handler that hands the fragment the path of its current folder.
 */
final class EmptyButtonClickListener implements android.view.View.OnClickListener {
    final ArchivedAppsFragment owner;

    EmptyButtonClickListener(ArchivedAppsFragment fragment) {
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
