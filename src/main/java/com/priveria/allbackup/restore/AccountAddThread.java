/*
 * Runs the activity's blocking fetchAccountName away from the main thread; the name goes out as
 * message what 0, with the string in obj.
 */
package com.priveria.allbackup.restore;

import android.os.Message;

final class AccountAddThread extends Thread
{
   final MultiAdviewActionBarActivity activity;

   AccountAddThread(MultiAdviewActionBarActivity activity)
   {
      this.activity = activity;
   }

   public final void run()
   {
      // The account name is fetched off the main thread and handed to the activity's handler.
      Message localMessage = Message.obtain(this.activity.handler, 0, this.activity.fetchAccountName());
      this.activity.handler.sendMessage(localMessage);
   }
}
