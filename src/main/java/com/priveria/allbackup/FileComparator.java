/*
 * Sort rule for MyFileManager's directory listings.
 */
package com.priveria.allbackup;

import java.io.File;
import java.util.Comparator;

/**
 * Orders directories before files, directories by name and files newest first.
 */
public final class FileComparator implements Comparator<File> {
    @Override
    public final int compare(final File a, final File b) {
        int result = -1;

        if (a.isDirectory() && b.isFile()) {
            result = -1;
        } else if (a.isFile() && b.isDirectory()) {
            result = 1;
        } else if (a.isDirectory() && b.isDirectory()) {
            // Case is ignored, so "Music" and "music" compare equal.
            result = a.getName().compareToIgnoreCase(b.getName());
        } else if (a.lastModified() > b.lastModified()) {
            result = -1;
        } else if (a.lastModified() < b.lastModified()) {
            result = 1;
        } else {
            // Equal times return 0, so Collections.sort, being stable, keeps such files in their
            // listed order.
            result = 0;
        }

        return result;
    }
}
