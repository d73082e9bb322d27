package com.priveria.allbackup.restore;

import android.accounts.Account;
import android.content.DialogInterface;

final class AutoBackupAccountListener
  implements DialogInterface.OnClickListener
{
  final AutoBackupSettings settings;
  final Account[] accounts;

  AutoBackupAccountListener(AutoBackupSettings paramAutoBackupSettings, Account[] paramArrayOfAccount)
  {
    this.settings = paramAutoBackupSettings;
    this.accounts = paramArrayOfAccount;
  }

  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    // paramInt is the tapped row, so accounts must be in the same order as the dialog's items.
    this.settings.setAutoBackupAccount(this.accounts[paramInt].name);
  }
}
