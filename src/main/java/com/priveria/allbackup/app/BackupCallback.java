package com.priveria.allbackup.app;

/**
 * Receives a single backup entry through onBackupSelected.
 */
public interface BackupCallback {

    void onBackupSelected(BackupPackageInfo info);

}
