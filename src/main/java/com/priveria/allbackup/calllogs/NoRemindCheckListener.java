/*
 * Keeps the don't-remind checkbox of the call log completion dialog in backupPrefs, which
 * BackupCompletedListener.show reads before showing that dialog.
 */
package com.priveria.allbackup.calllogs;

import android.widget.CompoundButton;

final class NoRemindCheckListener implements CompoundButton.OnCheckedChangeListener {
	final main activity;

	NoRemindCheckListener(main activity) {
		super();

		this.activity = activity;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Stores the inverse, so a checked box sets the flag to false.
		this.activity.backupPrefs.setShowUploadRemind(isChecked ? false : true);
	}
}
