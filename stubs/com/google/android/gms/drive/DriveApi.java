// Stand-in for Google Drive's entry points (Google Play services): the drive is the folder
// <files dir>/drive on the device; its root is the root folder.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

import java.io.File;
import java.io.IOException;

public final class DriveApi {
    DriveApi() {
    }

    /**
     * The client is neither used nor checked here, unlike Google Play services, which needs a
     * connected client for this call.
     */
    public DriveFolder getRootFolder(GoogleApiClient client) {
        return new DriveFolder(DriveId.ROOT);
    }

    public DriveFolder getFolder(GoogleApiClient client, DriveId id) {
        return new DriveFolder(id);
    }

    public DriveFile getFile(GoogleApiClient client, DriveId id) {
        return new DriveFile(id);
    }

    /** New, empty contents in a scratch file outside the drive, until a folder's createFile takes them. */
    public PendingResult<DriveContentsResult> newDriveContents(final GoogleApiClient client) {
        return new DriveOp<DriveContentsResult>(client) {
            @Override
            void run(DriveResult result) throws IOException {
                File dir = new File(client.getContext().getCacheDir(), "drive-contents");
                if (!dir.isDirectory() && !dir.mkdirs())
                    throw new IOException("cannot create " + dir);
                result.contents = new DriveContents(File.createTempFile("contents", null, dir), true);
            }
        };
    }

    public interface DriveContentsResult extends Result {
        DriveContents getDriveContents();
    }

    public interface MetadataBufferResult extends Result {
        MetadataBuffer getMetadataBuffer();
    }
}
