/*
 * Requests a Gmail OAuth2 token in the background for the AutoBackupSettings screen, first
 * clearing the stored token when asked to. onPreExecute shows a progress dialog. onPostExecute
 * dismisses it, marks the account preference as done loading and ready, and passes the Boolean
 * result back to the settings.
 */
package com.priveria.allbackup.restore;

import android.app.ProgressDialog;

import com.priveria.allbackup.BaseAsyncTask;
import com.priveria.allbackup.R;

final class GmailLoginTask extends BaseAsyncTask
{
    GmailLoginTask(AutoBackupSettings autoBackupSettings)
    {
        super();
        settings = autoBackupSettings;
    }

	@Override
    protected final Object doInBackground(Object params[])
    {
        // Callers must pass a Boolean[] with at least one element; true forces a fresh token.
        if (((Boolean[])params)[0].booleanValue())
            settings.clearToken();
        return settings.requestToken();
    }

	@Override
    protected final void onPostExecute(Object obj)
    {
        Boolean result = (Boolean)obj;
        super.onPostExecute(result);
        try
        {
            // A failed dismiss is only logged, so the preference and result updates below still
            // run.
            progressDialog.dismiss();
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
        settings.accountPreference.setLoading(false);
        settings.accountPreference.setReady(true);
        settings.setGmailLoginResult(result);
    }

	@Override
    protected final void onPreExecute()
    {
        super.onPreExecute();
        progressDialog = ProgressDialog.show(settings, "", settings.getString(R.string.oauth2_to_gmail), true, true);
    }

    private ProgressDialog progressDialog;
    final AutoBackupSettings settings;
}
