package com.priveria.allbackup.restore;

import android.content.DialogInterface;

final class MainUpdateListener implements DialogInterface.OnClickListener
{
   final main activity;
   final UpdateInfo item;

   MainUpdateListener(main paramMain, UpdateInfo paramUpdateInfo)
   {
      this.activity = paramMain;
      this.item = paramUpdateInfo;
   }

   public final void onClick(DialogInterface paramDialogInterface, int paramInt)
   {
      // url is null if parsing failed at or before the "url" key.
      this.activity.openMarketPage(item.url);
   }
}
