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

  FolderPickClickListener(Settings settings, EditText text, List folderPrefixes)
  {
    this.settings = settings;
    this.text = text;
    this.folderPrefixes = folderPrefixes;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    boolean pickerStarted = false;
    // The document tree picker needs API 21; if launching throws, pickerStarted stays false and the
    // fallback runs.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
      try
      {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        // Grant persistable, write and read URI permission on the chosen tree.
        intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        this.settings.startActivityForResult(intent, 1);
        pickerStarted = true;
      }
      catch (Exception e)
      {
      }
    // Without the document tree picker, fall back to the typed path or the default folder
    if (!pickerStarted)
    {
      String typedPath = this.text.getEditableText().toString().trim();
      // A writable typed path wins; otherwise the default folder under the selected prefix is
      // used.
      if (BackupUtils.isDirectoryWritable(typedPath))
      {
        this.settings.selectBackupFolder(typedPath);
        return;
      }
      String defaultPath = (String)this.folderPrefixes.get(this.settings.selectedFolderIndex) + "/" + this.settings.getString(R.string.backup_folder_name);
      BackupUtils.isDirectoryWritable(defaultPath);
      this.settings.selectBackupFolder(defaultPath);
    }
  }
}
