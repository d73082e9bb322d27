/*
 * A PackageEntry for a backed-up APK, keeping the DocumentFile it was read from.
 */
package com.priveria.allbackup.app;

import android.support.v4.provider.DocumentFile;

public final class BackupPackageInfo extends PackageEntry {
    public DocumentFile file;
}
