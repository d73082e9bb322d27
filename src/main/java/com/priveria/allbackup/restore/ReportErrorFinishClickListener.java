package com.priveria.allbackup.restore;

import android.content.DialogInterface;

final class ReportErrorFinishClickListener
  implements DialogInterface.OnClickListener
{
  final ReportErrorActivity activity;

  ReportErrorFinishClickListener(ReportErrorActivity paramReportErrorActivity)
  {
    this.activity = paramReportErrorActivity;
  }

  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    // The report is sent first, then the activity closes.
    this.activity.sendReport();
    this.activity.finish();
  }
}
