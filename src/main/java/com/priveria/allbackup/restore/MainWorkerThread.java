package com.priveria.allbackup.restore;

final class MainWorkerThread extends Thread
{
  final main activity;

  MainWorkerThread(main paramMain)
  {
    this.activity = paramMain;
  }

  public final void run()
  {
    // Fetches the update info on a separate thread.
    this.activity.fetchUpdateInfo();
  }
}
