package com.priveria.allbackup.restore;

import com.priveria.allbackup.bookmarks.BookmarkHelper;

final class MainLoadThread extends Thread
{
  final main activity;

  MainLoadThread(main paramMain)
  {
    this.activity = paramMain;
  }

  public final void run()
  {
    // Installs busybox and refreshes the Chrome bookmark count off the main thread.
    this.activity.installBusybox();
    BookmarkHelper.refreshChromeCount(this.activity.appContext);
  }
}
