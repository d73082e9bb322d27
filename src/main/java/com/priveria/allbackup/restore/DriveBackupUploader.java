/*
 * Uploads one backup DocumentFile into a category folder under an AllBackupRestore folder on
 * Google Drive, and blocks the caller until the outcome is known. uploadBackup stores the file and
 * category, then either connects the client, whose onConnected starts prepareUpload, or calls
 * prepareUpload directly. prepareUpload runs again after each folder is found or created. It
 * resolves the app folder first, then the category folder, from ids cached in AppPreferences, and
 * with both ids cached it requests new Drive contents for UploadContentsCallback to fill. Each
 * outcome in that chain ends in signalResult, which wakes the waiting uploadBackup through the
 * shared lock and flags.
 */
package com.priveria.allbackup.restore;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.provider.DocumentFile;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;

/**
 * 上传备份至google drive的实际功能实现类。
 */
public final class DriveBackupUploader implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Monitor shared by signalResult and uploadBackup; callbacks write the two flags below under
     * it and the waiting caller reads them.
     */
    private Object lock = new Object();
    private boolean uploadSucceeded = false;
    /**
     * Set when a result arrives, so a result delivered before uploadBackup starts waiting is not
     * lost and the 60-second wait is skipped.
     */
    private boolean resultSignalled = false;
    final ResultCallback<DriveFolder.DriveFileResult> uploadCallback =
            new UploadResultCallback(this);
    Context context;
    public GoogleApiClient driveClient;
    DocumentFile backupFile;
    private DriveId appFolderId;
    private AppPreferences prefs;
    private int folderType;

    public DriveBackupUploader(Context context) {
        this.context = context;
        this.prefs = AppPreferences.getInstance(context);
        GooglePlayServicesUtil.isGooglePlayServicesAvailable(this.context);

        if (driveClient == null) {
            driveClient = new GoogleApiClient.Builder(this.context)
                    .addApi(Drive.API)
                    .addScope(Drive.SCOPE_FILE)
                    .addScope(Drive.SCOPE_APPFOLDER)
                    .setAccountName(prefs.getAccountName())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }
    }

    /**
     * Returns null when nothing is stored for tag, because TextUtils.isEmpty covers both null and
     * empty; prepareUpload reads null as "folder not yet known".
     */
    private DriveId loadDriveId(String tag) {
        String driveIdStr = prefs.getDriveId(tag);
        if (!TextUtils.isEmpty(driveIdStr)) {
            return DriveId.decodeFromString(driveIdStr);
        }
        return null;
    }

    final void prepareUpload() {
        appFolderId = loadDriveId("AllBackupRestore");
        if (appFolderId == null) {
            findFolder(Drive.DriveApi.getRootFolder(driveClient), "AllBackupRestore");
        } else {
            // The category folder's name is also its preferences key, the same string
            // FolderListCallback and FolderCreateCallback store its id under.
            DriveId typeFolderId = loadDriveId(BackupUtils.getCategoryName(folderType));
            if (typeFolderId == null) {
                findFolder(Drive.DriveApi.getFolder(driveClient, appFolderId),
                        BackupUtils.getCategoryName(folderType));
            } else {
                Drive.DriveApi.newDriveContents(driveClient)
                        .setResultCallback(new UploadContentsCallback(this, typeFolderId));
            }
        }
    }

    private void findFolder(DriveFolder parentFolder, String folderName) {
        parentFolder.listChildren(driveClient)
                .setResultCallback(new FolderListCallback(this, parentFolder, folderName));
    }

    void signalResult(boolean result) {
        synchronized (lock) {
            uploadSucceeded = result;
            resultSignalled = true;
            lock.notify();
        }
    }

    /**
     * Blocks until the upload is finished or the wait times out.
     */
    public final boolean uploadBackup(DocumentFile backupFile, int folderType) {
        // Callers need to run this off the thread that delivers the client's callbacks, because
        // those callbacks are what end the wait below.
        this.backupFile = backupFile;
        this.folderType = folderType;
        uploadSucceeded = false;
        resultSignalled = false;

        // If not connected, connect.
        // When connected, onConnected() will upload the file.
        // Otherwise start uploading directly.
        if (!driveClient.isConnected()) {
            driveClient.connect();
        } else {
            prepareUpload();
        }

        //等待返回结果
        synchronized (lock) {
            try {
                // Waits at most 60 seconds, unless the result has already arrived.
                if (!resultSignalled)
                    lock.wait(60000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Stays false on timeout or interrupt unless a callback signalled true, e.g. no result
        // within 60000 ms returns false.
        return uploadSucceeded;
    }

    @Override
    public final void onConnected(Bundle bundle) {
        prepareUpload();
    }

    @Override
    public final void onConnectionSuspended(int i) {
        signalResult(false);
    }

    @Override
    public final void onConnectionFailed(ConnectionResult connectionResult) {
        signalResult(false);
    }

}
