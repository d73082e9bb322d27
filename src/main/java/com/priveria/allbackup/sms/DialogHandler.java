/*
 * Lets background work control the waiting dialog on an activity: message 0 shows it, 1 removes
 * it, and other codes are ignored.
 */
package com.priveria.allbackup.sms;

import android.os.Handler;
import android.os.Message;

import com.priveria.allbackup.restore.R;

final class DialogHandler extends Handler {
  final android.app.Activity activity;

  DialogHandler(android.app.Activity activity) {
    this.activity = activity;
  }

  @Override public void handleMessage(Message msg) {
    if (msg.what == 0) {
      activity.showDialog(R.string.waiting);
    } else if (msg.what == 1) {
      activity.removeDialog(R.string.waiting);
    }
  }
}
