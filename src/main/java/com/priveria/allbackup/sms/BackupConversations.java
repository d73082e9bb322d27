/*
 * Lets the user pick SMS conversations and back up their messages into an XML document file.
 * onCreate binds the shared conversations list to the adapter, shows the waiting dialog and starts
 * ConversationLoader; row clicks toggle each item's selected flag and refresh the backup button.
 * startBackup sums the selected message counts, creates the file under the given name and starts
 * BackupWorkerThread, while exportMessages writes the XML and reports progress codes to a handler.
 * Dialogs are Activity managed dialogs keyed by resource ids, so fields such as totalMessages and
 * fileName must be set before the matching showDialog call, because onCreateDialog reads them.
 */
package com.priveria.allbackup.sms;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.provider.DocumentFile;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.priveria.allbackup.restore.AppPreferences;
import com.priveria.allbackup.restore.BackupUtils;
import com.priveria.allbackup.restore.MultiAdviewActionBarActivity;
import com.priveria.allbackup.restore.R;
import com.priveria.allbackup.restore.ads.DialogResultCallback;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;

public class BackupConversations extends MultiAdviewActionBarActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Receives progress codes from exportMessages: 0 per written message, 1 on failure, 100 when
     * the file is complete.
     */
    Handler updateHandler = new BackupMessageHandler(this);
    ConversationAdapter adapter;
    SmsProvider smsStore;
    ConversationLoader loadTask;
    ProgressDialog progressDialog;
    ArrayList<ConversationItem> conversations = new ArrayList<ConversationItem>();
    /**
     * Total of the selected conversations' message counts, set by startBackup and used as the
     * progress dialog maximum; 100 only until the first backup starts.
     */
    int totalMessages = 100;
    /**
     * Reset to 0 whenever the backing progress dialog is built.
     */
    int progress = 0;
    DocumentFile outputFile;
    Context appContext;
    String fileName;
    private ListView listView;
    private Button backupButton;
    AppPreferences backupSettings;
    /**
     * DialogHandler on this activity: message 0 shows the waiting dialog, 1 removes it.
     */
    protected final Handler uiHandler = new DialogHandler(this);

    void saveBackupCount(int value) {
        backupSettings.setLastBackupSmsCount(value);
    }

    void uploadSmsBackup(DocumentFile file) {
        startDriveUpload(0, file);
    }

    /**
     * Counts the messages of the selected conversations and starts the backup
     * into the given file unless there is nothing to back up or the file exists.
     */
    void startBackup(String name) {
        fileName = name;
        // Example: two selected conversations with 4 and 6 messages give totalMessages 10;
        // unselected ones add nothing.
        int messageTotal = 0;
        for (int index = 0; index < conversations.size(); index++) {
            if (conversations.get(index).selected) {
                messageTotal += conversations.get(index).messageCount;
            }
        }
        totalMessages = messageTotal;
        if (totalMessages == 0) {
            // Nothing selected, or only empty conversations, ends here without touching the file
            // system.
            showDialog(R.string.no_new_messages_to_backup);
        } else if (BackupUtils.backupExists(appContext, name, 0)) {
            // Its message holds the name, so it is rebuilt each time.
            removeDialog(R.string.backup_file_exist);
            showDialog(R.string.backup_file_exist);
        } else {
            outputFile = BackupUtils.createBackupFile(appContext, name, 0);
            // A null result, or a file that does not exist after creation, is reported as
            // backup_failed.
            if (outputFile != null && outputFile.exists()) {
                // The progress dialog is shown before the worker starts, so its maximum already
                // holds totalMessages.
                showDialog(R.string.backing);
                new BackupWorkerThread(this).start();
            } else {
                showDialog(R.string.backup_failed);
            }
        }
    }

    void requestAd(String key, DialogResultCallback callback) {
        showChooserDialog(key, null, callback);
    }

    void selectAll(boolean checked) {
        // Only flags change here; the list view and the backup button are not refreshed by this
        // method.
        if (checked) {
            for (int index = 0; index < conversations.size(); index++) {
                conversations.get(index).selected = true;
            }
        } else {
            for (int index = 0; index < conversations.size(); index++) {
                conversations.get(index).selected = false;
            }
        }
    }

    // Writes the messages as XML, flushing every 500 entries; progress goes to the handler.
    boolean exportMessages(DocumentFile file, ArrayList<SmsMessage> messages, Handler updateHandler) {
        // A missing file or a null list is reported as failure (message 1) before any stream is
        // opened.
        if (!file.exists() || messages == null) {
            updateHandler.sendEmptyMessage(1);
            return false;
        }
        OutputStream fOut = null;
        StringBuilder sbr = new StringBuilder();
        int count = 0;
        try {
            // Mode "wt" truncates, so an existing file's old content is replaced rather than
            // appended to.
            fOut = this.appContext.getContentResolver().openOutputStream(file.getUri(), "wt");
            sbr.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            // The count attribute is the full list size, written before any message; an empty list
            // yields just the root element pair and still returns true.
            sbr.append("<allsms count=\"" + messages.size() + "\">\n\t");
            for (SmsMessage item : messages) {
                sbr.append(smsStore.toXml(item));
                sbr.append("\n\t");
                // One code 0 per message is sent as soon as it is appended to the buffer, before
                // it reaches the stream.
                updateHandler.sendEmptyMessage(0);
                count += 1;
                // Example: 1200 messages are written as 500, 500, then the last 200 together with
                // the closing tag.
                if (count == 500) {
                    fOut.write(sbr.toString().getBytes("UTF-8"));
                    sbr.delete(0, sbr.length());
                    count = 0;
                }
            }
            sbr.append("</allsms>");

            fOut.write(sbr.toString().getBytes("UTF-8"));
            fOut.flush();
            fOut.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // A failed write ends like a missing file: message 1 and false.
            updateHandler.sendEmptyMessage(1);
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            updateHandler.sendEmptyMessage(1);
            return false;
        } finally {
            try {
                // Also covers the error paths, where the stream was opened but a write failed.
                if (fOut != null) fOut.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // After success one more code 0 follows, so messages.size() + 1 zeros are sent in all,
        // then code 100.
        updateHandler.sendEmptyMessage(0);
        updateHandler.sendMessage(updateHandler.obtainMessage(100));
        return true;
    }

    final void updateBackupButton() {
        int selectCount = 0;
        for (int index = 0; index < conversations.size(); index++) {
            if (conversations.get(index).selected) {
                selectCount++;
            }
        }
        // Example: three selected rows enable the button and label it with the backup string
        // followed by "(3)".
        if (0 < selectCount) {
            backupButton.setEnabled(true);
            backupButton.setText(getString(R.string.backup) + "(" + selectCount + ")");
        } else {
            backupButton.setEnabled(false);
            backupButton.setText(R.string.backup);
        }
    }

    void saveBackupTime() {
        backupSettings.setLastBackupSms(new Date().getTime());
    }

    @Override public void shareFile(DocumentFile file) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The generic binary type lets any app that accepts a stream attachment appear in the
        // chooser.
        intent.setType("application/octet-stream");
        intent.putExtra(Intent.EXTRA_STREAM, file.getUri());
        intent.putExtra(Intent.EXTRA_SUBJECT, getText(R.string.app_name));
        intent = Intent.createChooser(intent, getText(R.string.button_send));
        // Any failure starting the chooser is shown as the no_mail_client toast instead of
        // propagating.
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.no_mail_client, Toast.LENGTH_LONG).show();
        }
    }

    public void onClick(View v) {
        // Only the backup button is handled; the dialog id is a view id rather than a string, and
        // onCreateDialog builds the file-name prompt for it.
        if (v.getId() == R.id.backupBtn) {
            showDialog(R.id.mBackupButton);
        }
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conversation_list);
        View selectLinearLayout = findViewById(R.id.selectLinearLayout);
        // The conversation_list layout is also used by Conver and MessagesActivity, which leave
        // this row untouched.
        selectLinearLayout.setVisibility(View.VISIBLE);
        appContext = getApplicationContext();
        listView = (ListView) findViewById(android.R.id.list);
        smsStore = SmsProvider.getInstance(this);
        backupSettings = AppPreferences.getInstance(this);
        listView.setCacheColorHint(0);
        listView.setOnItemClickListener(this);
        // The adapter holds the same conversations list that the selection code reads, so item
        // changes show after notifyDataSetChanged.
        adapter = new ConversationAdapter(this, this, conversations);
        listView.setAdapter(adapter);
        backupButton = (Button) findViewById(R.id.backupBtn);
        backupButton.setOnClickListener(this);
        CheckBox selectCheckBox = (CheckBox) findViewById(R.id.selectCheckBox);
        selectCheckBox.setOnCheckedChangeListener(new BackupCheckListener(this));
        // The waiting dialog goes up before the loader starts.
        uiHandler.sendEmptyMessage(0);
        loadTask = new ConversationLoader(this);
        loadTask.execute();
    }

    @Override protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        switch (id) {
            case R.id.mBackupButton:
                // The interstitial request runs each time this dialog is built, before the name
                // prompt is inflated.
                showInterstitialAd();
                LayoutInflater factory = LayoutInflater.from(this);
                final View fileNameView = factory.inflate(R.layout.backup_dlg, null, false);
                TextView folder = (TextView) fileNameView.findViewById(R.id.folder);
                folder.setText(BackupUtils.getCategoryPath(appContext, 0) + "/");
                EditText edit = (EditText) fileNameView.findViewById(R.id.edit_filename);
                // The default name is sms_ plus BackupUtils.getTimestamp plus .xml, shown under
                // the category folder path.
                edit.setText("sms_" + BackupUtils.getTimestamp(this) + ".xml");
                alertBuilder.setIcon(R.drawable.ic_sms);
                alertBuilder.setTitle(R.string.app_name);
                alertBuilder.setView(fileNameView);
                alertBuilder.setPositiveButton(R.string.button_ok, new ConversationsNameListener(this, edit));
                alertBuilder.setNegativeButton(R.string.button_cancel, new BackupDismissListener(this));
                alertBuilder.setOnCancelListener(new DialogDismissListener(this));
                dialog = alertBuilder.create();
                break;
            case R.string.waiting:
                dialog = new ProgressDialog(this);
                ((ProgressDialog) dialog).setIndeterminate(true);
                ((ProgressDialog) dialog).setMessage(getString(R.string.waiting));
                ((ProgressDialog) dialog).setCancelable(false);
                ((ProgressDialog) dialog).setButton(getString(android.R.string.cancel),
                        new LoadCancelListener(this));
                break;
            case R.string.backing:
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.backing));
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                // Android builds a managed dialog once per id until removeDialog, so this maximum
                // is read only at that moment.
                progressDialog.setMax(totalMessages);
                progressDialog.setProgress(0);
                progressDialog.setCancelable(false);
                progress = 0;
                dialog = progressDialog;
                break;
            case R.string.no_new_messages_to_backup:
                alertBuilder.setIcon(R.drawable.ic_sms);
                alertBuilder.setTitle(R.string.app_name);
                alertBuilder.setMessage(R.string.no_new_messages_to_backup);
                alertBuilder.setPositiveButton(R.string.button_ok, null);
                dialog = alertBuilder.create();
                break;
            case R.string.backup_file_exist:
                alertBuilder.setIcon(R.drawable.ic_sms);
                alertBuilder.setTitle(R.string.app_name);
                alertBuilder.setMessage(getString(R.string.backup_file_exist, fileName));
                // Yes goes to BackupConfirmListener; No just closes the dialog.
                alertBuilder.setPositiveButton(R.string.button_yes, new BackupConfirmListener(this));
                alertBuilder.setNegativeButton(R.string.button_no, null);
                dialog = alertBuilder.create();
                break;
            case R.string.backup_file_with_no_messages:
                alertBuilder.setIcon(R.drawable.ic_sms);
                alertBuilder.setTitle(R.string.app_name);
                alertBuilder.setMessage(R.string.backup_file_with_no_messages);
                alertBuilder.setPositiveButton(R.string.button_ok, null);
                dialog = alertBuilder.create();
                break;
            case R.string.backup_failed:
                alertBuilder.setIcon(R.drawable.ic_sms);
                alertBuilder.setTitle(R.string.app_name);
                alertBuilder.setMessage(R.string.backup_failed);
                alertBuilder.setPositiveButton(R.string.button_ok, null);
                dialog = alertBuilder.create();
                break;
            case R.string.backup_completed:
                alertBuilder.setIcon(R.drawable.ic_sms);
                alertBuilder.setTitle(R.string.app_name);
                final View noRemindView = LayoutInflater.from(this)
                        .inflate(R.layout.no_remind_dlg, null, false);
                TextView text = (TextView) noRemindView.findViewById(R.id.text);
                // The completion text is the backup_completed string directly followed by
                // remind_send_to_email.
                String tip = getString(R.string.backup_completed);
                tip = tip + getString(R.string.remind_send_to_email);
                text.setText(tip);
                CheckBox checkBox = (CheckBox) noRemindView.findViewById(R.id.checkBox);
                checkBox.setOnCheckedChangeListener(new BackupUploadRemindListener(this));
                alertBuilder.setView(noRemindView);
                Button drive = (Button) noRemindView
                        .findViewById(R.id.btnDrive);
                // The Drive and Others buttons sit in the inflated view, not on the dialog's own
                // button bar, so they do not dismiss the dialog by themselves.
                drive.setOnClickListener(new BackupUploadListener(this));
                Button others = (Button) noRemindView
                        .findViewById(R.id.btnOthers);
                others.setOnClickListener(new BackupShareListener(this));
                dialog = alertBuilder.create();
                break;
        }
        // Unhandled ids return null.
        return dialog;
    }

    @Override public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        ConversationItem selectedItem = (ConversationItem) parent.getItemAtPosition(position);
        // Toggles the flag on the list item itself, then redraws the rows and recounts the button
        // label.
        selectedItem.selected = !selectedItem.selected;
        adapter.notifyDataSetChanged();
        updateBackupButton();
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            default:
                return super.onOptionsItemSelected(item);
            case android.R.id.home:
                finish();
                return true;
        }
    }

    public void onResume() {
        super.onResume();
        // Recounts the selection whenever the activity comes back to the foreground.
        updateBackupButton();
    }
}
