package com.priveria.allbackup.restore;

import android.content.DialogInterface;
import android.widget.EditText;

final class FolderNameConfirmListener
  implements DialogInterface.OnClickListener
{
  final Settings settings;
  final EditText text;

  FolderNameConfirmListener(Settings paramSettings, EditText paramEditText)
  {
    this.settings = paramSettings;
    this.text = paramEditText;
  }

  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    // Surrounding whitespace is trimmed; an empty field reaches selectBackupFolder as an empty
    // string.
    String str = this.text.getEditableText().toString().trim();
    this.settings.selectBackupFolder(str);
  }
}
