// Stand-in for Google Drive's resource id (Google Play services): the path of a file or folder
// below the drive folder <files dir>/drive ("" is the root).
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;

import java.io.File;

public final class DriveId {
    private static final String PREFIX = "DriveId:";
    static final DriveId ROOT = new DriveId("");

    private final String path;

    private DriveId(String path) {
        this.path = path;
    }

    public String encodeToString() {
        return PREFIX + path;
    }

    public static DriveId decodeFromString(String s) {
        if (s == null || !s.startsWith(PREFIX))
            throw new IllegalArgumentException("not a DriveId: " + s);
        return new DriveId(s.substring(PREFIX.length()));
    }

    DriveId child(String name) {
        return new DriveId(path.isEmpty() ? name : path + "/" + name);
    }

    File toFile(GoogleApiClient client) {
        File root = new File(client.getContext().getFilesDir(), "drive");
        root.mkdirs();
        return path.isEmpty() ? root : new File(root, path);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DriveId && ((DriveId) o).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
