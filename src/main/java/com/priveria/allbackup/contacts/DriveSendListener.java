/*
 * Drive button of the backup-completed dialog: closes that dialog, then calls startDriveUpload(1,
 * file) with the latest backup, but only if backupFile is set and still exists.
 */
package com.priveria.allbackup.contacts;

import android.view.View;

import com.priveria.allbackup.restore.R;

final class DriveSendListener implements View.OnClickListener {
	 		 final main activity;
	 		 DriveSendListener(main activity) {
	 			this.activity = activity;
	 		 }

			@Override
			public final void onClick(View arg0) {
				activity.dismissDialog(R.string.contacts_backup_completed);
					if (activity.backupFile != null && activity.backupFile.exists())
						activity.startDriveUpload(1, activity.backupFile);
			}
}
