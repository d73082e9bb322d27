/*
 * OK button of BackupConversations' name dialog: reads the typed name, makes it end in .xml and
 * passes it to startBackup.
 */
package com.priveria.allbackup.sms;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.priveria.allbackup.restore.R;

final class ConversationsNameListener implements DialogInterface.OnClickListener {
    final BackupConversations conversations;
    final EditText input;

    ConversationsNameListener(BackupConversations conversations, EditText text) {
        this.conversations = conversations;
        this.input = text;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Removed rather than dismissed, so the next showDialog builds the name dialog anew.
        conversations.removeDialog(R.id.mBackupButton);
        // Whitespace is trimmed. A name that ends up empty only shows a toast and starts nothing.
        String fileName = input.getEditableText().toString().trim();
        if (TextUtils.isEmpty(fileName)) {
            // The dialog is already removed, so the user must open it again to retry.
            Toast.makeText(conversations.appContext, R.string.filename_empty, Toast.LENGTH_SHORT).show();
        } else if (fileName.endsWith(".xml")) {
            conversations.startBackup(fileName);
        } else {
            conversations.startBackup(fileName + ".xml");
        }
    }
}
