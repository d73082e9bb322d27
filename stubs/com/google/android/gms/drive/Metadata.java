// Stand-in for Google Drive metadata (Google Play services): a snapshot of a file or folder below
// <files dir>/drive.
package com.google.android.gms.drive;

import java.io.File;
import java.util.Date;

public final class Metadata {
    private final DriveId driveId;
    private final String title;
    private final boolean folder;
    private final long size;
    private final long modified;

    Metadata(DriveId driveId, File file) {
        this.driveId = driveId;
        this.title = file.getName();
        this.folder = file.isDirectory();
        this.size = folder ? 0 : file.length();
        this.modified = file.lastModified();
    }

    public DriveId getDriveId() {
        return driveId;
    }

    public String getTitle() {
        return title;
    }

    public boolean isFolder() {
        return folder;
    }

    public long getFileSize() {
        return size;
    }

    public Date getModifiedDate() {
        return new Date(modified);
    }
}
