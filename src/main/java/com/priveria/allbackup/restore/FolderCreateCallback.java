/*
 * Handles the result of creating a missing Drive folder for DriveBackupUploader, caching the
 * folder's id and resuming the upload.
 */
package com.priveria.allbackup.restore;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;

final class FolderCreateCallback implements ResultCallback {

    final DriveBackupUploader owner;
    private String folderName;

    public FolderCreateCallback(DriveBackupUploader owner, String folderName) {
        this.owner = owner;
        this.folderName = folderName;
    }

    @Override
    public final void onResult(Result result) {
        DriveFolder.DriveFolderResult driveFolderResult = (DriveFolder.DriveFolderResult) result;

        // A failed create ends the whole upload with false.
        if (!driveFolderResult.getStatus().isSuccess()) {
            owner.signalResult(false);
        } else {
            DriveId folderId = driveFolderResult.getDriveFolder().getDriveId();
            // Stored under folderName so that prepareUpload's next loadDriveId call for that name
            // finds it and moves on past this folder.
            AppPreferences.getInstance(owner.context).setDriveId(folderName, folderId.encodeToString());

            owner.prepareUpload();
        }
    }
}
