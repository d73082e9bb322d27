/*
 * Cancel listener for the mail account picker of AutoBackupSettings; through
 * setGmailLoginResult(false) it leaves the mail upload off in both the checkbox and the saved
 * setting.
 */
package com.priveria.allbackup.restore;

import android.content.DialogInterface;

final class GmailAccountCancelListener implements DialogInterface.OnCancelListener
    {
        final AutoBackupSettings settings;

        GmailAccountCancelListener(AutoBackupSettings autoBackupSettings)
        {
            super();
            settings = autoBackupSettings;
        }

		/**
		 * Cancelling the account dialog unticks the checkbox and passes false, so no account is
		 * left looking selected.
		 */
		@Override
        public final void onCancel(DialogInterface dialogInterface)
        {
            settings.gmailUploadCheckBox.setChecked(false);
            settings.setGmailLoginResult(false);
        }
    }
