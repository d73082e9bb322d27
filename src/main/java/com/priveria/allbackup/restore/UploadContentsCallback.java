/*
 * Copies the backup file's bytes into newly opened Drive contents, then creates the file in the
 * cached category folder. The DriveBackupUploader owner supplies the client, context and
 * backupFile. A failed contents request or a failed copy ends the upload with false, and a
 * finished copy hands the create result to owner.uploadCallback.
 */
package com.priveria.allbackup.restore;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.MetadataChangeSet;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * 上传备份文件具体进行的操作任务和回调类。
 */
final class UploadContentsCallback implements ResultCallback {

    final DriveBackupUploader owner;
    private DriveId folderId;

    public UploadContentsCallback(DriveBackupUploader owner, DriveId folderId) {
        this.owner = owner;
        this.folderId = folderId;
    }

    @Override
    public final void onResult(Result result) {
        DriveApi.DriveContentsResult driveContentsResult =
                (DriveApi.DriveContentsResult) result;
        if (!driveContentsResult.getStatus().isSuccess()) {
            owner.signalResult(false);
        } else {
            // folderId is the category folder id that prepareUpload read from AppPreferences.
            final DriveFolder folder = Drive.DriveApi.getFolder(owner.driveClient, folderId);
            // The Drive file takes the local file's name and is starred, and its MIME type is
            // fixed whatever the content.
            MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                    .setTitle(owner.backupFile.getName())
                    .setMimeType("text/plain")
                    .setStarred(true).build();
            OutputStream stream = null;
            InputStream input = null;
            try {
                //copy the backup file into the drive contents
                stream = driveContentsResult.getDriveContents().getOutputStream();
                input = owner.context.getContentResolver().openInputStream(owner.backupFile.getUri());
                // Copies in 2048-byte chunks: a 5000-byte file is written as 2048, 2048 and 904
                // bytes, and then read returns -1.
                byte[] buf = new byte[2048];
                int size;
                while ((size = input.read(buf, 0, buf.length)) != -1) {
                    stream.write(buf, 0, size);
                    stream.flush(); //刷新缓存区，这样可以保证写入副本文件内的数据是最新的。
                }
                stream.flush();
                stream.close();
                input.close();
            } catch (Exception e) {
                // Lands here when opening either stream, or any read or write, throws.
                e.printStackTrace();
                // A failed copy is reported as a failed upload; no partial file is created.
                driveContentsResult.getDriveContents().discard(owner.driveClient);
                owner.signalResult(false);
                return;
            } finally {
                // Closes whatever was opened, so streams opened before a failure are not left
                // open.
                try {
                    if (input != null) input.close();
                    if (stream != null) stream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Runs only after the whole file was copied.
            folder.createFile(owner.driveClient, changeSet, driveContentsResult.getDriveContents())
                    .setResultCallback(owner.uploadCallback);
        }
    }
}
