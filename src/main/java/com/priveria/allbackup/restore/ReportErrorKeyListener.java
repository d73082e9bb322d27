package com.priveria.allbackup.restore;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class ReportErrorKeyListener
  implements DialogInterface.OnKeyListener
{
  final ReportErrorActivity activity;

  ReportErrorKeyListener(ReportErrorActivity paramReportErrorActivity)
  {
    this.activity = paramReportErrorActivity;
  }

  // Consumes the search key so it cannot dismiss the dialog
  public final boolean onKey(DialogInterface paramDialogInterface, int paramInt, KeyEvent paramKeyEvent)
  {
    boolean bool = false;
    // Returning true consumes the search key; every other key returns false and keeps its default
    // handling.
    if (paramInt == KeyEvent.KEYCODE_SEARCH)
      bool = true;
    return bool;
  }
}
