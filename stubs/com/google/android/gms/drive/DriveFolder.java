// Stand-in for a Google Drive folder (Google Play services): a real folder below <files dir>/drive.
// A file created under a title that the folder already holds replaces it.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class DriveFolder {
    private final DriveId id;

    DriveFolder(DriveId id) {
        this.id = id;
    }

    public DriveId getDriveId() {
        return id;
    }

    /** The folder's children, sorted by title. */
    public PendingResult<DriveApi.MetadataBufferResult> listChildren(final GoogleApiClient client) {
        return new DriveOp<DriveApi.MetadataBufferResult>(client) {
            @Override
            void run(DriveResult result) throws IOException {
                File[] files = id.toFile(client).listFiles();
                if (files == null)
                    throw new IOException("not a folder: " + id);
                Arrays.sort(files);
                List<Metadata> children = new ArrayList<Metadata>();
                for (File f : files)
                    children.add(new Metadata(id.child(f.getName()), f));
                result.buffer = new MetadataBuffer(children);
            }
        };
    }

    public PendingResult<DriveFolderResult> createFolder(final GoogleApiClient client, final MetadataChangeSet changeSet) {
        return new DriveOp<DriveFolderResult>(client) {
            @Override
            void run(DriveResult result) throws IOException {
                DriveId childId = id.child(changeSet.getTitle());
                File dir = childId.toFile(client);
                // A folder that already exists under the title is reused here, unlike Google
                // Drive, which creates a second folder with the same title.
                if (!dir.isDirectory() && !dir.mkdir())
                    throw new IOException("cannot create folder " + dir);
                result.folder = new DriveFolder(childId);
            }
        };
    }

    public PendingResult<DriveFileResult> createFile(final GoogleApiClient client, final MetadataChangeSet changeSet,
                                                     final DriveContents contents) {
        return new DriveOp<DriveFileResult>(client) {
            @Override
            void run(DriveResult result) throws IOException {
                DriveId childId = id.child(changeSet.getTitle());
                contents.commitTo(childId.toFile(client));
            }
        };
    }

    public interface DriveFolderResult extends Result {
        DriveFolder getDriveFolder();
    }

    /**
     * This result has no getDriveFile here, unlike Google Play services, whose result gives the
     * newly created file.
     */
    public interface DriveFileResult extends Result {
    }
}
