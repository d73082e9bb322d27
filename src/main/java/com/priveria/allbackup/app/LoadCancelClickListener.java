/*
 * Holds the LoadLinksTask it was made for and cancels that task when the dialog's cancel button is
 * pressed. The dialog and the button index are ignored.
 */
package com.priveria.allbackup.app;

import android.content.DialogInterface;

/**
 * Cancel button handler for the loading dialog.
 */
final class LoadCancelClickListener implements DialogInterface.OnClickListener {
    final LoadLinksTask task;

    LoadCancelClickListener(LoadLinksTask loadLinksTask) {
        task = loadLinksTask;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Passing true also interrupts the background thread if it is running.
        task.cancel(true);
    }
}
