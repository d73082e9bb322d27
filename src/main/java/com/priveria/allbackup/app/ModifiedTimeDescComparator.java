/*
 * Orders PackageEntry objects by lastModified, newest first, the reverse of the Asc order: 5
 * against 9 gives 1, and equal times give 0.
 */
package com.priveria.allbackup.app;

import java.util.Comparator;

public final class ModifiedTimeDescComparator implements Comparator {

    @Override
    public final int compare(Object left, Object right) {
        PackageEntry first = (PackageEntry) left;
        PackageEntry second = (PackageEntry) right;
        return first.lastModified <= second.lastModified ? ((first.lastModified >= second.lastModified) ? 0 : 1) : -1;
    }

}
