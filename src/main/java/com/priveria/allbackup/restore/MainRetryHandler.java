package com.priveria.allbackup.restore;

import android.os.Handler;
import android.os.Message;

final class MainRetryHandler extends Handler
{
  final main activity;

  MainRetryHandler(main activity)
  {
    this.activity = activity;
  }

  public final void handleMessage(Message msg)
  {
    // Message 1 retries the exit ad load, skipped once the activity stops running.
    if ((msg.what == 1) && (this.activity.isActive))
      this.activity.loadExitInterstitial();
  }
}
