/*
 * Handles a Drive metadata query result by looking for a folder titled folderName. On a match, it
 * saves the folder's encoded DriveId in AppPreferences under that name, pushes it onto
 * activity.folderStack and passes it to loadFolder. With no match, it calls showLoading(true).
 * Every successful branch closes the metadata buffer, and an unsuccessful status is ignored.
 */
package com.priveria.allbackup.restore;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.Metadata;

final class FolderMetadataCallback implements ResultCallback {
	private DriveFolder folder;
	private String folderName;
	final ListDriveFileActivity activity;
	public FolderMetadataCallback(ListDriveFileActivity activity, DriveFolder folder, String folderName) {
		this.activity = activity;
		this.folderName = folderName;
		this.folder = folder;
	}
	public final void onResult(Result result) {
		DriveApi.MetadataBufferResult metadataBufferResult = (DriveApi.MetadataBufferResult) result;
		if (metadataBufferResult.getStatus().isSuccess()) {
			// Results that arrive after the activity has become inactive are ignored; their buffer is
			// closed.
			if (this.activity.isActive) {
				DriveId folderId = null;
				boolean found = false;
				// Only the first folder with a matching title is used, since the loop breaks
				// there; files with that title are skipped.
				for (int i = 0; i < metadataBufferResult.getMetadataBuffer().getCount(); i++) {
					Metadata metadata = metadataBufferResult.getMetadataBuffer().get(i);
					if (metadata.isFolder() && metadata.getTitle().equals(this.folderName)) {
						folderId = metadata.getDriveId();
						found = true;
						AppPreferences.getInstance(this.activity.context).setDriveId(this.folderName,folderId.encodeToString());
						this.activity.folderStack.push(folderId);
						break;
					}
				}
				// The buffer is closed before loadFolder, which receives the DriveId kept in
				// folderId.
				if ((found) && (folderId != null)) {
					if (metadataBufferResult != null && metadataBufferResult.getMetadataBuffer() != null) 
						metadataBufferResult.getMetadataBuffer().close();
					this.activity.loadFolder(folderId);
				}
				else {
					if (metadataBufferResult != null && metadataBufferResult.getMetadataBuffer() != null) 
						metadataBufferResult.getMetadataBuffer().close();
					this.activity.showLoading(true);
				}
			} else if (metadataBufferResult.getMetadataBuffer() != null)
				metadataBufferResult.getMetadataBuffer().close();
		}
	}
}
