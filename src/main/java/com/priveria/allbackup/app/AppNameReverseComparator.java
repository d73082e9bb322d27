/*
 * Orders package entries by label in descending alphabetical order, ignoring case, by swapping the
 * operands.
 */
package com.priveria.allbackup.app;

import java.util.Comparator;

public final class AppNameReverseComparator implements Comparator<PackageEntry> {
    @Override
	public final int compare(PackageEntry object1, PackageEntry object2) {
        return object2.label.compareToIgnoreCase(object1.label);
    }
}
