/*
 * Background task that fills the activity's link list from one links file. onPreExecute empties
 * the list and shows an indeterminate dialog with a cancel button. doInBackground opens the file
 * through the content resolver and parses it with a TaskProgressForwarder as the callback, so each
 * parsed link arrives in onProgressUpdate, where it is appended and redrawn one at a time.
 * onPostExecute closes the dialog and refreshes the list once more.
 */
package com.priveria.allbackup.app;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v4.provider.DocumentFile;

import com.priveria.allbackup.BaseAsyncTask;
import com.priveria.allbackup.restore.R;

import java.io.InputStream;

final class LoadLinksTask extends BaseAsyncTask {
    private AppLinkCallback listener;
    private ProgressDialog progressDialog;

    final AppLinksViewActivity activity;

    LoadLinksTask(AppLinksViewActivity appLinksViewActivity) {
        super();
        // The forwarder holds this task, so it can check cancellation and publish each link
        // through it.
        listener = new TaskProgressForwarder(this);
        activity = appLinksViewActivity;
    }


    /**
     * Only files[0] is read. The list was cleared in onPreExecute, and on failure it keeps whatever
     * was parsed before the error.
     */
    private Void loadLinks(DocumentFile files[]) {
        DocumentFile documentFile = files[0];
        try {
            InputStream inputStream = activity.context.getContentResolver().openInputStream(documentFile.getUri());
            // Links come back through listener while parsing runs, not as a returned list.
            AppLinksViewActivity.parseLinks(inputStream, listener);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }

    @Override
    protected final Object doInBackground(Object params[]) {
        DocumentFile files[] = (DocumentFile[]) params;
        return loadLinks(files);
    }

    @Override
    protected final void onPostExecute(Object result) {
        progressDialog.dismiss();
        activity.adapter.notifyDataSetChanged();
    }

    @Override
    protected final void onPreExecute() {
        // The list is cleared here, on the UI thread that draws it.
        activity.links.clear();
        activity.adapter.notifyDataSetChanged();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(activity.getString(R.string.waiting));
        progressDialog.setButton(DialogInterface.BUTTON_NEUTRAL, activity.getString(android.R.string.cancel), new LoadCancelClickListener(this));
        progressDialog.show();
    }
    
    @Override
    protected final void onProgressUpdate(Object values[]) {
        // The forwarder publishes one-element arrays, so values[0] is the only link.
        AppLink applink[] = (AppLink[]) values;
        activity.links.add(applink[0]);
        activity.adapter.notifyDataSetChanged();
    }
    
}
