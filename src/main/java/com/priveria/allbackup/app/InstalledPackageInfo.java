/*
 * A PackageEntry for an installed app, adding its APK path and system flag.
 */
package com.priveria.allbackup.app;

public final class InstalledPackageInfo extends PackageEntry {
    public String apkPath;
    public boolean isSystem;
}
