// Stand-in for Google Drive file contents (Google Play services): streams on a real file, either a
// drive file opened for reading or a scratch file that a folder's createFile copies into the drive.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class DriveContents {
    private final File file;
    private final boolean scratch;
    private InputStream in;
    private OutputStream out;

    DriveContents(File file, boolean scratch) {
        this.file = file;
        this.scratch = scratch;
    }

    public synchronized InputStream getInputStream() {
        try {
            if (in == null)
                in = new FileInputStream(file);
            return in;
        } catch (FileNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Both streams are handed out in any mode here, unlike Google Play services, where contents
     * opened read-only give no output stream.
     */
    public synchronized OutputStream getOutputStream() {
        try {
            if (out == null)
                out = new FileOutputStream(file);
            return out;
        } catch (FileNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized void discard(GoogleApiClient client) {
        closeStreams();
        if (scratch)
            file.delete();
    }

    /** Writes the contents into the drive as target, replacing a file of that name. */
    synchronized void commitTo(File target) throws IOException {
        closeStreams();
        InputStream src = new FileInputStream(file);
        try {
            OutputStream dst = new FileOutputStream(target);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = src.read(buf)) != -1)
                    dst.write(buf, 0, n);
            } finally {
                dst.close();
            }
        } finally {
            src.close();
        }
        if (scratch)
            file.delete();
    }

    private void closeStreams() {
        close(in);
        close(out);
        in = null;
        out = null;
    }

    private static void close(Closeable c) {
        if (c == null)
            return;
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }
}
