/*
 * Main-thread receiver for the account name fetched by a worker such as AccountAddThread; it ends
 * the account step in either connectDrive or onDriveConnectFailed.
 */
package com.priveria.allbackup.restore;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

final class AccountNameHandler extends Handler
{
   final MultiAdviewActionBarActivity activity;

   AccountNameHandler(MultiAdviewActionBarActivity activity)
   {
      this.activity = activity;
   }

   public final void handleMessage(Message msg)
   {
      // Only what 0 is handled; it carries the fetched account name. An empty or null name reports
      // the connect as failed.
      if (msg.what == 0)
      {
         // obj must be a String or null, as the worker builds it.
         String str = (String)msg.obj;
         if (!TextUtils.isEmpty(str))
            this.activity.connectDrive(str);
         else
            activity.onDriveConnectFailed();
      }
   }
}
