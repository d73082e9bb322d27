package com.priveria.allbackup.restore;

import android.os.Message;

final class AutoBackupAccountThread extends Thread
{
  final AutoBackupSettings settings;

  AutoBackupAccountThread(AutoBackupSettings paramAutoBackupSettings)
  {
    this.settings = paramAutoBackupSettings;
  }

  public final void run()
  {
    // Fetches the account name off the main thread and posts it to the settings handler.
    Message localMessage = Message.obtain(this.settings.handler, 0, this.settings.fetchAccountName());
    this.settings.handler.sendMessage(localMessage);
  }
}
