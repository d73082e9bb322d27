/*
 * Orders DocumentFile objects by lastModified, oldest first, with equal times comparing as 0; any
 * other object type fails the casts.
 */
package com.priveria.allbackup.restore;

import android.support.v4.provider.DocumentFile;

import java.util.Comparator;

final class DocumentFileDateComparator implements Comparator {

	@Override
	public final int compare(Object o1, Object o2) {
		int result = 0;
		DocumentFile d1 = (DocumentFile) o1;
		DocumentFile d2 = (DocumentFile) o2;
		if (d1.lastModified() > d2.lastModified()) {
			result = 1;
		} else if (d1.lastModified() < d2.lastModified()) {
			result = -1;
		} else {
			result = 0;
		}

		return result;
	}
	
}
