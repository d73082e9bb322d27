/*
 * Click handler that only asks main to show the dialog whose id is R.string.delete_confirm_text;
 * this handler deletes nothing.
 */
package com.priveria.allbackup.sms;

import android.content.DialogInterface;

import com.priveria.allbackup.restore.R;

final class DeleteConfirmListener implements DialogInterface.OnClickListener {

    final main activity;

    DeleteConfirmListener(main bbMain) {
        activity = bbMain;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        activity.showDialog(R.string.delete_confirm_text);
    }
}
