/*
 * Main-thread end of DriveAccountAddThread, created as AutoBackupSettings.handler, so the
 * preference widgets are touched only on the UI thread.
 */
package com.priveria.allbackup.restore;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

final class DriveAccountHandler extends Handler
{
  final AutoBackupSettings settings;

  DriveAccountHandler(AutoBackupSettings settings)
  {
    this.settings = settings;
  }

  public final void handleMessage(Message paramMessage)
  {
    // what 0 carries the fetched account name; an empty or null name unchecks the drive upload
    // box.
    if (paramMessage.what == 0)
    {
      // obj is the String from fetchAccountName, which never returns null.
      String str = (String)paramMessage.obj;
      if (!TextUtils.isEmpty(str))
        this.settings.setDriveAccount(str);
      else
        this.settings.driveUploadCheckBox.setChecked(false);
    }
  }
}
