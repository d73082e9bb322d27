/*
 * Dialog button handler that deletes nothing itself. It only opens the delete confirmation dialog
 * on the activity.
 */
package com.priveria.allbackup.calllogs;

import android.content.DialogInterface;

import com.priveria.allbackup.restore.R;

final class DeleteClickListener implements DialogInterface.OnClickListener {
	final main activity;

	DeleteClickListener(main activity) {
		super();

		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.activity.showDialog(R.string.calllogs_delete_confirm_text);
	}
}
