/*
 * Key listener for the error report dialog: the search key returns true, and every other key
 * returns false so the dialog handles it as usual.
 */
package com.priveria.allbackup.restore;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class ReportErrorKeyListener
  implements DialogInterface.OnKeyListener
{
  final ReportErrorActivity activity;

  ReportErrorKeyListener(ReportErrorActivity activity)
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
