/*
 * Cancel listener for the drive account picker, which appears when several Google accounts exist.
 * No account name is saved on this path, so the next switch to on asks again.
 */
package com.priveria.allbackup.restore;

import android.content.DialogInterface;

final class DriveAccountCancelListener
  implements DialogInterface.OnCancelListener
{
  final AutoBackupSettings settings;

  DriveAccountCancelListener(AutoBackupSettings paramAutoBackupSettings)
  {
    this.settings = paramAutoBackupSettings;
  }

  public final void onCancel(DialogInterface paramDialogInterface)
  {
    // Cancelling the dialog leaves the drive upload off by unchecking its box.
    this.settings.driveUploadCheckBox.setChecked(false);
  }
}
