/*
 * Item listener for the mail account picker: the tapped account becomes selectedAccount and a
 * GmailLoginTask starts with false, where a tap on the account row passes true.
 */
package com.priveria.allbackup.restore;

import android.accounts.Account;
import android.content.DialogInterface;

final class GmailAccountChoiceListener implements DialogInterface.OnClickListener
    {
        final AutoBackupSettings settings;
        /**
         * Same order as the dialog's items, so index i is the tapped row.
         */
        final Account accounts[];

        GmailAccountChoiceListener(AutoBackupSettings autoBackupSettings, Account availableAccounts[])
        {
            super();
            settings = autoBackupSettings;
            accounts = availableAccounts;
        }

		@Override
        public final void onClick(DialogInterface dialogInterface, int i)
        {
            // Stored before the login task starts, so the task sees the chosen account.
            settings.selectedAccount = accounts[i];
            (new GmailLoginTask(settings)).executeTask(new Boolean[] {
                Boolean.valueOf(false)
            });
        }
    }
