package com.priveria.allbackup.restore;

import android.content.DialogInterface;

final class ReportErrorCancelListener
  implements DialogInterface.OnCancelListener
{
  final ReportErrorActivity activity;

  ReportErrorCancelListener(ReportErrorActivity paramReportErrorActivity)
  {
    this.activity = paramReportErrorActivity;
  }

  public final void onCancel(DialogInterface paramDialogInterface)
  {
    // Back or an outside touch lands here, taking the same path as the close button.
    this.activity.deleteReportFile();
    this.activity.finish();
  }
}
