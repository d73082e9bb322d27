package com.priveria.allbackup.restore;

import android.content.DialogInterface;

final class ReportErrorCloseClickListener
  implements DialogInterface.OnClickListener
{
  final ReportErrorActivity activity;

  ReportErrorCloseClickListener(ReportErrorActivity paramReportErrorActivity)
  {
    this.activity = paramReportErrorActivity;
  }

  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    // Close takes the same path as cancelling: deleteReportFile, then finish.
    this.activity.deleteReportFile();
    this.activity.finish();
  }
}
