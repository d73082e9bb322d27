/*
 * Started by AutoBackupSettings only when the device has no Google account; the name, or an empty
 * one, reaches DriveAccountHandler, which then ticks or unticks the drive upload.
 */
package com.priveria.allbackup.restore;

import android.os.Message;

final class DriveAccountAddThread extends Thread
{
  final AutoBackupSettings settings;

  DriveAccountAddThread(AutoBackupSettings settings)
  {
    this.settings = settings;
  }

  public final void run()
  {
    // Fetches the account name off the main thread and posts it to the settings handler.
    Message localMessage = Message.obtain(this.settings.handler, 0, this.settings.fetchAccountName());
    this.settings.handler.sendMessage(localMessage);
  }
}
