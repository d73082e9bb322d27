/*
 * Fills ListDriveFileActivity's adapter from a Drive listing result and sets its loading state to
 * match.
 */
package com.priveria.allbackup.restore;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.DriveApi;

/**
 * 获取google drive中选中目录和文件的回调方法结果。
 */
final class FileListCallback implements ResultCallback {

    final ListDriveFileActivity activity;

    FileListCallback(ListDriveFileActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(Result result) {
        DriveApi.MetadataBufferResult metadataBufferResult = (DriveApi.MetadataBufferResult) result;
        // Results that arrive after the activity is no longer active are dropped, their buffer closed.
        if(!activity.isActive){
            if (metadataBufferResult.getMetadataBuffer() != null)
                metadataBufferResult.getMetadataBuffer().close();
            return;
        }
        // A failure and an empty listing both leave the adapter cleared and end at
        // showLoading(true); only a listing with at least one item reaches showLoading(false).
        if (!metadataBufferResult.getStatus().isSuccess()) {
            activity.adapter.clear();
        } else {
            // Clearing first makes each result replace the list instead of adding to it; the
            // buffer handed to append is not closed here.
            activity.adapter.clear();
            activity.adapter.append(metadataBufferResult.getMetadataBuffer());

            if (activity.adapter.getCount() > 0) {
                activity.showLoading(false);
                return;
            }
        }
        activity.showLoading(true);
    }
}
