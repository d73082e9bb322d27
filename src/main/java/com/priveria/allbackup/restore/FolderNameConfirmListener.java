package com.priveria.allbackup.restore;

import android.content.DialogInterface;
import android.widget.EditText;

final class FolderNameConfirmListener
  implements DialogInterface.OnClickListener
{
  final Settings settings;
  final EditText text;

  FolderNameConfirmListener(Settings settings, EditText text)
  {
    this.settings = settings;
    this.text = text;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    // Surrounding whitespace is trimmed; an empty field reaches selectBackupFolder as an empty
    // string.
    String str = this.text.getEditableText().toString().trim();
    this.settings.selectBackupFolder(str);
  }
}
