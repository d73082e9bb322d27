/*
 * Cancel listener for a Settings dialog; its onCancel is empty, so cancelling only dismisses the
 * dialog.
 */
package com.priveria.allbackup.restore;

import android.content.DialogInterface;

final class SettingsCancelListener
  implements DialogInterface.OnCancelListener
{
  final Settings settings;

  SettingsCancelListener(Settings settings)
  {
    this.settings = settings;
  }

  public final void onCancel(DialogInterface dialog)
  {
  }
}
