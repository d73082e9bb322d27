package com.priveria.allbackup.restore;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

final class AutoBackupHandler extends Handler
{
  final AutoBackupSettings settings;

  AutoBackupHandler(AutoBackupSettings paramAutoBackupSettings)
  {
    this.settings = paramAutoBackupSettings;
  }

  public final void handleMessage(Message paramMessage)
  {
    // what 0 carries the fetched account name; an empty or null name unchecks the auto-backup
    // switch.
    if (paramMessage.what == 0)
    {
      String str = (String)paramMessage.obj;
      if (!TextUtils.isEmpty(str))
        this.settings.setAutoBackupAccount(str);
      else
        this.settings.autoBackupSwitch.setChecked(false);
    }
  }
}
