/*
 * Removes the dialog with the given id when any of its buttons is clicked, so a later showDialog
 * for that id builds it anew.
 */
package com.priveria.allbackup.contacts;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener
{
    final main activity;
    final int id;

    DismissDialogListener(main mainActivity, int dialogId)
    {
        this.activity = mainActivity;
        this.id = dialogId;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        this.activity.removeDialog(this.id);
    }
}
