/*
 * One-shot thread over a main activity; only start, not run, moves the single fetchUpdateInfo call
 * off the caller's thread.
 */
package com.priveria.allbackup.restore;

final class UpdateFetchThread extends Thread
{
  final main activity;

  UpdateFetchThread(main activity)
  {
    this.activity = activity;
  }

  public final void run()
  {
    // Fetches the update info on a separate thread.
    this.activity.fetchUpdateInfo();
  }
}
