package com.priveria.allbackup.restore;

import android.os.Handler;
import android.os.Message;

final class MainRetryHandler extends Handler
{
  final main activity;

  MainRetryHandler(main paramMain)
  {
    this.activity = paramMain;
  }

  public final void handleMessage(Message paramMessage)
  {
    // Message 1 retries the exit ad load, skipped once the activity stops running.
    if ((paramMessage.what == 1) && (this.activity.isActive))
      this.activity.loadExitInterstitial();
  }
}
