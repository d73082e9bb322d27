/*
 * Orders package entries by label alphabetically, ignoring case, so sorting gives ascending name
 * order.
 */
package com.priveria.allbackup.app;

import java.util.Comparator;

public final class AppNameComparator implements Comparator<PackageEntry> {
    @Override
	public final int compare(PackageEntry object1, PackageEntry object2) {
        return object1.label.compareToIgnoreCase(object2.label);
    }
}
