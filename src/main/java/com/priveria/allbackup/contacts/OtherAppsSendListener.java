/*
 * Other-apps button of the backup-completed dialog: closes that dialog and passes the latest
 * backup to shareFile, but only when backupFile is set and still exists.
 */
package com.priveria.allbackup.contacts;

import android.view.View;

import com.priveria.allbackup.restore.R;

final class OtherAppsSendListener implements View.OnClickListener {
	 		 final main activity;
	 		 OtherAppsSendListener(main activity) {
	 			this.activity = activity;
	 		 }

		 	@Override
			public final void onClick(View arg0) {
				activity.dismissDialog(R.string.contacts_backup_completed);
				if (activity.backupFile != null && activity.backupFile.exists())
					activity.shareFile(activity.backupFile);
			}
}
