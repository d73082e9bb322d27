/*
 * Turns the final Drive file-create result into the true or false that wakes
 * DriveBackupUploader.uploadBackup.
 */
package com.priveria.allbackup.restore;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.DriveFolder;

/**
 * 提供文件上传远端服务器的结果回调。
 */
final class UploadResultCallback implements ResultCallback {

    final DriveBackupUploader owner;

    UploadResultCallback(DriveBackupUploader owner) {
        this.owner = owner;
    }

    @Override
    public final void onResult(Result result) {
        // Only a successful status yields true; the created file itself is not read.
        if (!((DriveFolder.DriveFileResult) result).getStatus().isSuccess()) {
            owner.signalResult(false);
        } else {
            owner.signalResult(true);
        }
    }

}
