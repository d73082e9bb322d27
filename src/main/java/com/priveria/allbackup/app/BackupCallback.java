package com.priveria.allbackup.app;

/**
 * Receives each backup found by a scan through onBackupFound.
 */
public interface BackupCallback {

    void onBackupFound(BackupPackageInfo info);

}
