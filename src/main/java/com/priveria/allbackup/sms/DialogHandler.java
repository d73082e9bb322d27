package com.priveria.allbackup.sms;

import android.os.Handler;
import android.os.Message;

import com.priveria.allbackup.restore.R;

/**
 * Message 0 shows the waiting dialog. Message 1 removes it, so the next show builds it anew. Other
 * values are ignored.
 */
final class DialogHandler extends Handler {
  final android.app.Activity conversations;

  DialogHandler(android.app.Activity conversations) {
    this.conversations = conversations;
  }

  @Override public void handleMessage(Message msg) {
    if (msg.what == 0) {
      conversations.showDialog(R.string.waiting);
    } else if (msg.what == 1) {
      conversations.removeDialog(R.string.waiting);
    }
  }
}
