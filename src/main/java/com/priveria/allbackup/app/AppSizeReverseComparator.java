/*
 * Orders package entries by APK size, largest first, returning -1 when the first is larger, 1 when
 * smaller and 0 when equal.
 */
package com.priveria.allbackup.app;

import java.util.Comparator;

public final class AppSizeReverseComparator implements Comparator<PackageEntry> {
    @Override
	public final int compare(PackageEntry object1, PackageEntry object2) {
        if (object1.apkSize > object2.apkSize)
            return -1;
        else if (object1.apkSize < object2.apkSize)
            return 1;
        else return 0;
    }

}
