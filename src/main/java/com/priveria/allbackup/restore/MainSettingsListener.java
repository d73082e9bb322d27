package com.priveria.allbackup.restore;

import android.content.DialogInterface;
import android.content.Intent;

final class MainSettingsListener
  implements DialogInterface.OnClickListener
{
  final main activity;

  MainSettingsListener(main paramMain)
  {
    this.activity = paramMain;
  }

  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    // Opens the Settings activity on top; this activity stays.
    this.activity.startActivity(new Intent(this.activity, Settings.class));
  }
}
