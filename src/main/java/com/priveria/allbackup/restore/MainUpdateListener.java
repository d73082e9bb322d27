/*
 * Dialog button handler that passes the url of the UpdateInfo it was built with to the main
 * activity's openMarketPage.
 */
package com.priveria.allbackup.restore;

import android.content.DialogInterface;

final class MainUpdateListener implements DialogInterface.OnClickListener
{
   final main activity;
   final UpdateInfo item;

   MainUpdateListener(main activity, UpdateInfo item)
   {
      this.activity = activity;
      this.item = item;
   }

   public final void onClick(DialogInterface dialog, int which)
   {
      this.activity.openMarketPage(item.url);
   }
}
