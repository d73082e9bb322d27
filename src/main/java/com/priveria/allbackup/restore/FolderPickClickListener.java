package com.priveria.allbackup.restore;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.widget.EditText;

import java.util.List;

final class FolderPickClickListener
  implements DialogInterface.OnClickListener
{
  final Settings settings;
  final EditText text;
  final List folderPrefixes;

  FolderPickClickListener(Settings paramSettings, EditText paramEditText, List paramList)
  {
    this.settings = paramSettings;
    this.text = paramEditText;
    this.folderPrefixes = paramList;
  }

  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    boolean bool = false;
    // The document tree picker needs API 21; if launching throws, bool stays false and the
    // fallback runs.
    if (Build.VERSION.SDK_INT >= 21)
      try
      {
        Intent localIntent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
        // Grant persistable (64), write (2) and read (1) URI permission on the chosen tree.
        localIntent.addFlags(64);
        localIntent.addFlags(2);
        localIntent.addFlags(1);
        this.settings.startActivityForResult(localIntent, 1);
        bool = true;
      }
      catch (Exception localException)
      {
      }
    // Without the document tree picker, fall back to the typed path or the default folder
    if (!bool)
    {
      String str1 = this.text.getEditableText().toString().trim();
      // A writable typed path wins; otherwise the default folder under the selected prefix is
      // used.
      if (BackupUtils.isDirectoryWritable(str1))
      {
        this.settings.selectBackupFolder(str1);
        return;
      }
      String str2 = (String)this.folderPrefixes.get(this.settings.selectedFolderIndex) + "/" + this.settings.getString(R.string.backup_folder_name);
      BackupUtils.isDirectoryWritable(str2);
      this.settings.selectBackupFolder(str2);
    }
  }
}
