/*
 * Removes the dialog with the given id when it is cancelled, so the activity's next showDialog for
 * that id builds a fresh one.
 */
package com.priveria.allbackup.contacts;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnCancelListener
{
    final main activity;
    final int id;

    CancelDialogListener(main mainActivity, int dialogId)
    {
        this.activity = mainActivity;
        this.id = dialogId;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        this.activity.removeDialog(this.id);
    }
}
