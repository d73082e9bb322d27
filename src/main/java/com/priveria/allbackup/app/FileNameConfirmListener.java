/*
 * Handles OK in the backup file-name dialog. It trims the name, ensures it ends in .xml, stores it
 * in pendingFileName and checks for an existing backup in category 6. A new name is created and
 * written by a LinksWriterThread under the progress dialog; an existing name opens a yes/no prompt
 * handled by OverwriteConfirmListener.
 */
package com.priveria.allbackup.app;

import android.content.DialogInterface;
import android.support.v4.provider.DocumentFile;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.priveria.allbackup.restore.BackupUtils;
import com.priveria.allbackup.restore.R;

final class FileNameConfirmListener implements DialogInterface.OnClickListener{
	final EditText fileNameEdit;
    final AppLinksFragment owner;
	FileNameConfirmListener(AppLinksFragment owner, EditText fileNameEdit){
    	this.owner = owner;
    	this.fileNameEdit =fileNameEdit;
    }
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Surrounding spaces are dropped, so a name of only spaces counts as empty and just shows
		// a toast.
		String newFileName = fileNameEdit.getEditableText().toString().trim();
		if (TextUtils.isEmpty(newFileName)) {
			Toast.makeText(owner.context,R.string.filename_empty, Toast.LENGTH_SHORT).show();
		} else if (newFileName.endsWith(".xml")) {
			// Stored before the existence check because the overwrite prompt and
			// OverwriteConfirmListener both read it.
			owner.pendingFileName = newFileName;
			if (!BackupUtils.backupExists(owner.context,newFileName, 6)) {
				DocumentFile backupFile = BackupUtils.createBackupFile(owner.context,newFileName, 6);
				// Checked here so the progress dialog only opens for a file writeLinksFile can
				// write into.
				if (backupFile != null && backupFile.exists()) {
					owner.showProgress();
					LinksWriterThread updateThread = new LinksWriterThread(owner,backupFile);
					updateThread.start();
				} else {
					owner.showBackupFailed();
				}
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(owner.getActivity());
				builder.setIcon(R.drawable.applink);
				builder.setTitle(R.string.app_name);
				builder.setMessage(owner.getString(R.string.backup_file_exist, owner.pendingFileName));
				builder.setPositiveButton(R.string.button_yes, new OverwriteConfirmListener(owner));
				builder.setNegativeButton(R.string.button_no, null);
				builder.create().show();
			}
		} else {
			// Same flow as above with .xml appended, so "links" is saved as "links.xml".
			owner.pendingFileName = newFileName + ".xml";
			if (!BackupUtils.backupExists(owner.context,newFileName + ".xml", 6)) {
				DocumentFile backupFile = BackupUtils.createBackupFile(owner.context,newFileName + ".xml", 6);
				if (backupFile != null && backupFile.exists()) {
					owner.showProgress();
					LinksWriterThread updateThread = new LinksWriterThread(owner,backupFile);
					updateThread.start();
				} else {
					owner.showBackupFailed();
				}
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(owner.getActivity());
				builder.setIcon(R.drawable.applink);
				builder.setTitle(R.string.app_name);
				builder.setMessage(owner.getString(R.string.backup_file_exist, owner.pendingFileName));
				builder.setPositiveButton(R.string.button_yes, new OverwriteConfirmListener(owner));
				builder.setNegativeButton(R.string.button_no, null);
				builder.create().show();
			}
		}
	}
}
