/*
 * Keeps the folder path field and the Settings selection in step with the radio group, so the pick
 * listener can rebuild the default path from selectedFolderIndex.
 */
package com.priveria.allbackup.restore;

import android.widget.EditText;
import android.widget.RadioGroup;

import java.util.List;

final class FolderRadioListener implements RadioGroup.OnCheckedChangeListener
{
  final Settings settings;
  final EditText text;
  final List folderPrefixes;

  FolderRadioListener(Settings settings, EditText text, List folderPrefixes)
  {
    this.settings = settings;
    this.text = text;
    this.folderPrefixes = folderPrefixes;
  }

  public final void onCheckedChanged(RadioGroup group, int checkedId)
  {
    // The checked id is used directly as a list index, so button ids must run from 0 to size-1;
    // for example, id 1 with prefixes [p0, p1] sets the text to p1/ followed by the folder name.
    int i = group.getCheckedRadioButtonId();
    this.text.setText((String)this.folderPrefixes.get(i) + "/" + this.settings.getString(R.string.backup_folder_name));
    this.settings.selectedFolderIndex = i;
  }
}
