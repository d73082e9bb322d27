package com.priveria.allbackup.restore;

import android.content.DialogInterface;

final class ReportErrorCloseClickListener
  implements DialogInterface.OnClickListener
{
  final ReportErrorActivity activity;

  ReportErrorCloseClickListener(ReportErrorActivity activity)
  {
    this.activity = activity;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    // Close takes the same path as cancelling: deleteReportFile, then finish.
    this.activity.deleteReportFile();
    this.activity.finish();
  }
}
