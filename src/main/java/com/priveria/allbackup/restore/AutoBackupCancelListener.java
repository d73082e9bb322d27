package com.priveria.allbackup.restore;

import android.content.DialogInterface;

final class AutoBackupCancelListener
  implements DialogInterface.OnCancelListener
{
  final AutoBackupSettings settings;

  AutoBackupCancelListener(AutoBackupSettings paramAutoBackupSettings)
  {
    this.settings = paramAutoBackupSettings;
  }

  public final void onCancel(DialogInterface paramDialogInterface)
  {
    // Cancelling the dialog leaves auto backup off by unchecking its switch.
    this.settings.autoBackupSwitch.setChecked(false);
  }
}
