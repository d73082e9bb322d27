/*
 * Opens the Settings activity from a main activity dialog button; the dialog and the button index
 * are ignored.
 */
package com.priveria.allbackup.restore;

import android.content.DialogInterface;
import android.content.Intent;

final class MainSettingsListener
  implements DialogInterface.OnClickListener
{
  final main activity;

  MainSettingsListener(main activity)
  {
    this.activity = activity;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    this.activity.startActivity(new Intent(this.activity, Settings.class));
  }
}
