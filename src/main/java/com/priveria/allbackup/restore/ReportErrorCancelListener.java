/*
 * When the report dialog is cancelled, deletes the report file through the activity and then
 * finishes the activity.
 */
package com.priveria.allbackup.restore;

import android.content.DialogInterface;

final class ReportErrorCancelListener
  implements DialogInterface.OnCancelListener
{
  final ReportErrorActivity activity;

  ReportErrorCancelListener(ReportErrorActivity activity)
  {
    this.activity = activity;
  }

  public final void onCancel(DialogInterface dialog)
  {
    this.activity.deleteReportFile();
    this.activity.finish();
  }
}
