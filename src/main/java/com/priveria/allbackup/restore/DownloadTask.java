/*
 * Copies the Drive files checked in ListDriveFileActivity into a folder named currentFolderName
 * under the backup root, on a background thread. For each checkedFiles entry (DriveId to title),
 * it finds or creates that folder and creates the destination document. It then reports progress,
 * opens the Drive contents with a blocking await and streams them into the document. onPreExecute
 * shows the dialog that onProgressUpdate updates and onPostExecute dismisses before showing a
 * finished or failed toast.
 */
package com.priveria.allbackup.restore;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.provider.DocumentFile;
import android.widget.Toast;

import com.priveria.allbackup.BaseAsyncTask;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveId;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;

final class DownloadTask extends BaseAsyncTask {

    Context context;
    ProgressDialog progressDialog;
    final ListDriveFileActivity activity;
    /**
     * Counts the destination files created so far; onProgressUpdate reads it on the UI thread.
     */
    private int downloadedCount;
    /**
     * Fixed when the task is built, so entries checked or unchecked afterwards do not change the
     * total shown.
     */
    private int totalCount;

    public DownloadTask(ListDriveFileActivity activity, Context context) {
        super();
        this.activity = activity;
        this.context = context;
        this.totalCount = activity.checkedFiles.size();
    }

    private Boolean downloadFiles() {
        boolean result = true;
        Iterator iterator = activity.checkedFiles.keySet().iterator();
        while (iterator.hasNext()) {
            DriveId driveId = (DriveId) iterator.next();
            String fileName = activity.checkedFiles.get(driveId);
            DocumentFile destFile;
            // The folder is looked up again for every file. If it cannot be created, the whole run
            // ends with false and the remaining files are skipped.
            DocumentFile srcFolder = BackupUtils.getBackupRoot(context);
            destFile = srcFolder.findFile(activity.currentFolderName);
            if (destFile == null) {
                destFile = srcFolder.createDirectory(activity.currentFolderName);
                if (destFile == null || !destFile.exists())
                    return false;
            }
            // Names ending in .vcf become vCard documents and all others become XML, with the
            // suffix removed from the display name; e.g. contacts.vcf is created as contacts with
            // type text/x-vcard.
            if (fileName.endsWith(".vcf"))
                destFile = destFile.createFile("text/x-vcard", fileName.replace(".vcf",""));
            else
                destFile = destFile.createFile("text/xml", fileName.replace(".xml",""));
            if (destFile == null || !destFile.exists())
                return false;
            // Incremented before publishing, so the first file shows as (1/N).
            downloadedCount ++;
            publishProgress(new String[]{fileName});
            DriveFile file = Drive.DriveApi.getFile(activity.driveClient, driveId);
            DriveApi.DriveContentsResult driveContentsResult = file.open(activity.driveClient, DriveFile.MODE_READ_ONLY, null).await();
            // A failed open stops the loop, unlike a copy error.
            if (!driveContentsResult.getStatus().isSuccess()) {
                result = false;
                break;
            } else {
                InputStream inputStream = driveContentsResult.getDriveContents().getInputStream();
                // A copy exception marks the run failed, and the loop continues with the next
                // file.
                OutputStream output = null;
                try {
                    // Mode wt opens the document for writing and truncates any existing content.
                    output = context.getContentResolver().openOutputStream(destFile.getUri(), "wt");
                    byte[] buffer = new byte[1024];
                    int length;
                    while ((length = inputStream.read(buffer, 0, buffer.length)) != -1) {
                        output.write(buffer, 0, length);
                    }
                    output.flush();
                    output.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    result = false;
                } finally {
                    try {
                        if (output != null) output.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Releases the opened contents once they have been read.
                driveContentsResult.getDriveContents().discard(activity.driveClient);
            }
        }
        return result;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return downloadFiles();
    }

    @Override
    protected void onPostExecute(Object result) {
        Boolean res = (Boolean) result;
        super.onPostExecute(res);
        this.progressDialog.dismiss();
        if (res != null && res) {
            Toast.makeText(context, R.string.download_finished, Toast.LENGTH_LONG).show();
        } else
            Toast.makeText(context, R.string.download_failed, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onPreExecute() {
        this.progressDialog = ProgressDialog.show(activity, "", context.getString(R.string.waiting), true, false);
    }

    protected void onProgressUpdate(Object[] objects) {
        String[] params = (String[]) objects;
        this.progressDialog.setMessage(context.getString(R.string.download) + "(" + downloadedCount + "/" + totalCount + ")\n" + params[0]);
    }
}
