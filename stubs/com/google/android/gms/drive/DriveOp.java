// Part of the Google Drive stand-in: one call on the drive folder. The work runs when the result
// is asked for; setResultCallback hands the result to the callback on the main looper, as Google
// Play services does, and await() returns it on the calling thread. A client that is not
// connected, or an I/O error, gives a failed status.
package com.google.android.gms.drive;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.io.IOException;

abstract class DriveOp<R extends Result> implements PendingResult<R> {
    private static final int INTERNAL_ERROR = 8;
    private final GoogleApiClient client;

    DriveOp(GoogleApiClient client) {
        this.client = client;
    }

    abstract void run(DriveResult result) throws IOException;

    @SuppressWarnings("unchecked")
    @Override
    public R await() {
        DriveResult result = new DriveResult();
        result.status = Status.SUCCESS;
        if (client == null || !client.isConnected()) {
            result.status = new Status(INTERNAL_ERROR);
        } else {
            try {
                run(result);
            } catch (IOException e) {
                result.status = new Status(INTERNAL_ERROR);
            }
        }
        return (R) result;
    }

    @Override
    public void setResultCallback(final ResultCallback<? super R> callback) {
        // The drive work runs on the calling thread before this returns, and only the callback is
        // posted, unlike Google Play services, which does the work off the caller's thread.
        final R result = await();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }

    /** Each kind of result the stand-in gives, in one class. */
    static final class DriveResult implements DriveApi.DriveContentsResult, DriveApi.MetadataBufferResult,
            DriveFolder.DriveFolderResult, DriveFolder.DriveFileResult {
        Status status;
        DriveContents contents;
        MetadataBuffer buffer;
        DriveFolder folder;

        @Override
        public Status getStatus() {
            return status;
        }

        @Override
        public DriveContents getDriveContents() {
            return contents;
        }

        @Override
        public MetadataBuffer getMetadataBuffer() {
            return buffer;
        }

        @Override
        public DriveFolder getDriveFolder() {
            return folder;
        }
    }
}
