/*
 * Searches the children of parentFolder for a folder titled folderName on behalf of
 * DriveBackupUploader.prepareUpload. On a match the id is cached in AppPreferences and
 * prepareUpload resumes. With no match the folder is created and FolderCreateCallback takes over,
 * and a failed listing ends the upload with false.
 */
package com.priveria.allbackup.restore;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataChangeSet;

/**
 * 查找google drive远端指定目录的结果回调。
 */
final class FolderListCallback implements ResultCallback {

    final DriveBackupUploader owner;
    private String folderName;
    private DriveFolder parentFolder;

    public FolderListCallback(DriveBackupUploader owner, DriveFolder folder, String name) {
        this.owner = owner;
        this.folderName = name;
        this.parentFolder = folder;
    }

    @Override
    public final void onResult(Result result) {
        boolean create = false;
        DriveApi.MetadataBufferResult metadataBufferResult = (DriveApi.MetadataBufferResult) result;

        if (!metadataBufferResult.getStatus().isSuccess()) {
            owner.signalResult(false);
        } else {
            for (int i = 0; i < metadataBufferResult.getMetadataBuffer().getCount(); i++) {
                Metadata md = metadataBufferResult.getMetadataBuffer().get(i);
                // The title must match exactly and the loop stops at the first hit, so when
                // several folders share the title the earliest one listed is used.
                if (md.isFolder() && md.getTitle().equals(folderName)) {
                    create = true;
                    DriveId folderId = md.getDriveId();
                    AppPreferences.getInstance(owner.context).setDriveId(folderName, folderId.encodeToString());
                    break;
                }
            }

            // The buffer is closed once it has been scanned; after this point only the id saved in
            // AppPreferences is used.
            if (metadataBufferResult != null && metadataBufferResult.getMetadataBuffer() != null) {
                metadataBufferResult.getMetadataBuffer().close();
            }

            // create is true when a matching folder was found; prepareUpload then reads that
            // folder's id back from AppPreferences.
            if (create) {
                owner.prepareUpload();
            } else { //没找到文件夹，新建一个
                //new folder
                MetadataChangeSet changeSet = new MetadataChangeSet.Builder().setTitle(folderName).build();
                parentFolder.createFolder(owner.driveClient, changeSet)
                        .setResultCallback(new FolderCreateCallback(owner, folderName));
            }
        }
    }
}
