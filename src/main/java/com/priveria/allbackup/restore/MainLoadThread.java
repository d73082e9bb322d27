package com.priveria.allbackup.restore;

import com.priveria.allbackup.bookmarks.BookmarkHelper;

final class MainLoadThread extends Thread
{
  final main activity;

  MainLoadThread(main activity)
  {
    this.activity = activity;
  }

  public final void run()
  {
    // Installs busybox and refreshes the Chrome bookmark count off the main thread.
    this.activity.installBusybox();
    BookmarkHelper.refreshChromeCount(this.activity.appContext);
  }
}
