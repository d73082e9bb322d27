/*
 * Item listener for the drive account picker; the chosen name goes to setDriveAccount, which saves
 * it, turns the drive upload on and ticks its box.
 */
package com.priveria.allbackup.restore;

import android.accounts.Account;
import android.content.DialogInterface;

final class DriveAccountChoiceListener
  implements DialogInterface.OnClickListener
{
  final AutoBackupSettings settings;
  final Account[] accounts;

  DriveAccountChoiceListener(AutoBackupSettings settings, Account[] accounts)
  {
    this.settings = settings;
    this.accounts = accounts;
  }

  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    // paramInt is the tapped row, so accounts must be in the same order as the dialog's items.
    this.settings.setDriveAccount(this.accounts[paramInt].name);
  }
}
