package com.priveria.allbackup.restore;

import android.content.DialogInterface;

final class MainExitListener
  implements DialogInterface.OnClickListener
{
   final main activity;

   MainExitListener(main paramMain)
   {
      this.activity = paramMain;
   }

   public final void onClick(DialogInterface paramDialogInterface, int paramInt)
   {
      // Closes the activity directly, not through performExit.
      this.activity.finish();
   }
}
