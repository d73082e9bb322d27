/*
 * Finishes the main activity when its dialog button is clicked, whatever the button index.
 */
package com.priveria.allbackup.restore;

import android.content.DialogInterface;

final class MainExitListener
  implements DialogInterface.OnClickListener
{
   final main activity;

   MainExitListener(main activity)
   {
      this.activity = activity;
   }

   public final void onClick(DialogInterface dialog, int which)
   {
      this.activity.finish();
   }
}
