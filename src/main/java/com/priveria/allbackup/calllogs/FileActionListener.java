package com.priveria.allbackup.calllogs;

import android.content.DialogInterface;
import android.support.v4.provider.DocumentFile;

final class FileActionListener implements DialogInterface.OnClickListener {
	final main activity;
	final DocumentFile file;

	FileActionListener(main activity, DocumentFile file) {
		super();

		this.activity = activity;
		this.file = file;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// 0 uploads to Google Drive and 1 shares. Only the upload checks that the file exists;
		// sharing passes it on as is.
		if (which == 0) {
			if (this.file != null && this.file.exists()) {
				this.activity.startDriveUpload(2, this.file);
			}
		} else if (which == 1) {
			this.activity.shareFile(this.file);
		}
	}
}
