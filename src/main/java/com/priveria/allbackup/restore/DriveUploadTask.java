/*
 * Uploads one backup file to Drive on a background thread while the activity shows a progress
 * dialog. onPreExecute shows the dialog, doInBackground uploads through a new DriveBackupUploader
 * and stores the outcome in uploadSucceeded, and onPostExecute hides the dialog and then reports
 * the result.
 */
package com.priveria.allbackup.restore;

import android.support.v4.provider.DocumentFile;
import android.widget.Toast;

import com.priveria.allbackup.BaseAsyncTask;

final class DriveUploadTask extends BaseAsyncTask
{
   boolean uploadSucceeded = false;
   DocumentFile backupFile;
   int category;
   final MultiAdviewActionBarActivity activity;

   public DriveUploadTask(MultiAdviewActionBarActivity activity, int category, DocumentFile backupFile)
   {
      this.activity = activity;
      this.category = category;
      this.backupFile = backupFile;
   }

   protected final Object doInBackground(Object[] params)
   {
      DriveBackupUploader uploader = new DriveBackupUploader(activity.getApplicationContext());
      // A null or missing file skips the upload and leaves uploadSucceeded false, so the failure
      // toast is shown.
      if ((this.backupFile != null) && (this.backupFile.exists()))
         this.uploadSucceeded = uploader.uploadBackup(this.backupFile, this.category);
      // The uploader's client is disconnected whether or not an upload ran.
      uploader.driveClient.disconnect();
      return null;
    }

   protected final void onPostExecute(Object result)
   {
      super.onPostExecute(result);
      activity.hideProgressDialog();
      // Success opens a chooser dialog whose result goes to DriveUploadResultListener; failure
      // shows a long toast.
      if (this.uploadSucceeded)
         this.activity.showChooserDialog(this.activity.getString(R.string.upload_finished), null, new DriveUploadResultListener(this));
      else
         Toast.makeText(this.activity.context, R.string.connect_to_google_drive_failed, Toast.LENGTH_LONG).show();
   }

   protected final void onPreExecute()
   {
      super.onPreExecute();
      this.activity.showProgressDialog();
   }
}
