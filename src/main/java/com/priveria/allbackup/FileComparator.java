package com.priveria.allbackup;

import java.io.File;
import java.util.Comparator;

/**
 * Orders directories before files, directories by name and files newest first.
 */
public final class FileComparator implements Comparator {
    @Override
    public final int compare(final Object arg0, final Object arg1) {
        final File a = (File) arg0;
        final File b = (File) arg1;
        int result = -1;

        if (a.isDirectory() && b.isFile()) {
            result = -1;
        } else if (a.isFile() && b.isDirectory()) {
            result = 1;
        } else if (a.isDirectory() && b.isDirectory()) {
            result = a.getName().compareToIgnoreCase(b.getName());
        } else if (a.lastModified() > b.lastModified()) {
            result = -1;
        } else if (a.lastModified() < b.lastModified()) {
            result = 1;
        } else {
            result = 0;
        }

        return result;
    }
}
