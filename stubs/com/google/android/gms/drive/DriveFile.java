// Stand-in for a Google Drive file (Google Play services): a real file below <files dir>/drive.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.io.File;
import java.io.IOException;

public final class DriveFile {
    public static final int MODE_READ_ONLY = 268435456;

    private final DriveId id;

    DriveFile(DriveId id) {
        this.id = id;
    }

    /** The file's contents, read straight from the file. */
    public PendingResult<DriveApi.DriveContentsResult> open(final GoogleApiClient client, int mode,
                                                           final DownloadProgressListener listener) {
        // The mode is ignored here, and the listener gets one call with the whole length, unlike
        // Google Play services, which opens by mode and reports as it downloads.
        return new DriveOp<DriveApi.DriveContentsResult>(client) {
            @Override
            void run(DriveResult result) throws IOException {
                File file = id.toFile(client);
                if (!file.isFile())
                    throw new IOException("no such file: " + id);
                if (listener != null)
                    listener.onProgress(file.length(), file.length());
                result.contents = new DriveContents(file, false);
            }
        };
    }

    public interface DownloadProgressListener {
        void onProgress(long bytesDownloaded, long bytesExpected);
    }
}
