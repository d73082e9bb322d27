/*
 * The confirming button calls the activity's sendReport first and then finishes the activity, so
 * the report is sent before the screen closes.
 */
package com.priveria.allbackup.restore;

import android.content.DialogInterface;

final class ReportErrorFinishClickListener
  implements DialogInterface.OnClickListener
{
  final ReportErrorActivity activity;

  ReportErrorFinishClickListener(ReportErrorActivity activity)
  {
    this.activity = activity;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    this.activity.sendReport();
    this.activity.finish();
  }
}
