/*
 * Key listener for a main activity dialog: only the search key returns true, and every other key
 * returns false and keeps its default handling.
 */
package com.priveria.allbackup.restore;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class MainKeyListener implements DialogInterface.OnKeyListener
{
   final main activity;

   MainKeyListener(main activity)
   {
      this.activity = activity;
   }

   // Consumes the search key so it cannot dismiss the dialog
   public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
   {
      boolean bool = false;
      if (keyCode == KeyEvent.KEYCODE_SEARCH)
         bool = true;
      return bool;
   }
}
