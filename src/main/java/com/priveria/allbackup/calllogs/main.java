package com.priveria.allbackup.calllogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.PermissionChecker;
import android.support.v4.provider.DocumentFile;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.priveria.allbackup.MyFileManager;
import com.priveria.allbackup.restore.AppPreferences;
import com.priveria.allbackup.restore.BackupUtils;
import com.priveria.allbackup.restore.MultiAdviewActionBarActivity;
import com.priveria.allbackup.restore.R;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Screen for backing up, restoring, viewing, sending and deleting call logs. Each button in
 * onClick either shows a managed dialog or opens a file picker, and the request code of the picker
 * decides the action in onActivityResult. Counting and XML writing run on other threads and post
 * numeric codes to progressHandler. That handler updates progressDialog, progress and the count
 * text on the UI thread, and it also drives the restore dialogs. Dialogs are cached by resource
 * id, so removeDialog must run whenever one has to be rebuilt with new content. The active flag,
 * cleared in onDestroy, tells the handler and tasks whether views may still be touched.
 */
public class main
        extends MultiAdviewActionBarActivity
        implements View.OnClickListener {
    /**
     * Holds the last backup's count and time; updateLastBackupText reads them and the handler
     * writes them after a successful backup.
     */
    AppPreferences backupPrefs;
    private TextView lastBackupText;
    Context appContext;
    TextView currentCountText;
    /**
     * The backup or restore progress dialog currently in use. onCreateDialog assigns it, and the
     * handler dismisses it and sets it back to null when the operation ends.
     */
    ProgressDialog progressDialog;
    /**
     * Target of the current backup, created in saveBackup before the writer thread starts.
     */
    DocumentFile backupFile;
    /**
     * Name of the latest requested backup, also read when the file-exists dialog is built.
     */
    String fileName;
    CallLogManager repository;
    /**
     * The permission most recently passed to any of the permission helpers.
     */
    private String pendingPermission;
    /**
     * True from onCreate until onDestroy; the handler and the delete task skip UI work when it is
     * false.
     */
    boolean active;
    private int messageCount;
    /**
     * The current restore import, kept so the waiting dialog's cancel listener can reach it; null
     * until the first restore.
     */
    ImportTask importTask;
    /**
     * Size of the current progress bar: the live log count for a backup, or the entry count read
     * from the file for a restore.
     */
    int maxProgress;
    /**
     * Steps shown so far; it is reset to 0 whenever a progress dialog is built and never exceeds
     * maxProgress in the handler.
     */
    int progress;
    /**
     * Written by CallCountLoader on its own thread and read by the handler on code 12.
     */
    int callLogCount;
    /**
     * Built while the activity is constructed on the main thread, so messages posted from worker
     * threads are handled there.
     */
    Handler progressHandler = new ProgressHandler(this);

    public main() {
        this.messageCount = 0;
        this.maxProgress = 100;
        this.progress = 0;

    }

    /**
     * The request code is the argument given to openFilePicker: 0 restore, 1 view, 2 send, 3
     * delete. The picker returns either one path in "file" or a list in "files".
     */
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        if (resultCode != android.app.Activity.RESULT_OK) {
            return;
        }
        String file = data.getStringExtra("file");
        ArrayList<String> files = data.getStringArrayListExtra("files");
        DocumentFile backupFile = null;
        if (file != null) {
            backupFile = DocumentFile.fromFile(new File(file));
        }
        // Continues if the single file exists or a list came back; a delete result that carries
        // only "files" passes even though file is null.
        if (backupFile == null || !backupFile.exists()) {
            if (files == null) {
                return;
            }

        }
        switch (requestCode) {
            case 1:
                Intent intent_viewcs = new Intent(this, AllCallLogsActivity.class);
                // The viewer gets the raw path string, not the DocumentFile.
                intent_viewcs.putExtra("filename", file);
                startActivity(intent_viewcs);

                break;
            case 2:
                String[] items = new String[]{getString(R.string.send_to_google_drive), getString(R.string.send_to_others)};
                AlertDialog.Builder choise_builder = new AlertDialog.Builder(this);
                // FileActionListener receives the chosen backup and acts on whichever of the two
                // items is picked.
                choise_builder.setItems(items, new FileActionListener(this, backupFile));
                AlertDialog alert = choise_builder.create();
                alert.show();
                break;
            case 0:
                // The entry count in the file sizes the restore progress bar; a file with zero
                // entries never starts an import.
                maxProgress = repository.readLogCount(backupFile);
                if (maxProgress == 0) {
                    showDialog(R.string.calllogs_file_with_no_messages);
                } else {
                    showDialog(R.string.waiting);
                    // The import runs asynchronously. The waiting dialog's cancel listener reaches
                    // it through importTask.
                    importTask = new ImportTask(this);
                    importTask.executeTask(new DocumentFile[]{backupFile});
                }
                break;
            case 3:
                // Deletion runs only when at least one file was ticked.
                if (files.size() > 0) {
                    deleteBackupFiles(files);
                }
                break;
        }
    }

    /**
     * The argument doubles as the request code seen by onActivityResult. The picker starts in the
     * same backup folder that saveBackup writes to, and only code 3 turns on checkboxes for
     * choosing several files.
     */
    private void openFilePicker(int title) {
        Intent intent = new Intent(this, com.priveria.allbackup.MyFileManager.class);
        intent.putExtra("file", BackupUtils.getCategoryPath(appContext, 2));
        if (3 == title) {
            intent.putExtra("showCheckbox", true);
        }
        startActivityForResult(intent, title);
    }

    /**
     * The checks run in order: nothing to back up, name already taken, then file creation failed.
     * The progress dialog and writer thread start only when all three pass. maxProgress is set
     * from the live count first, so the progress dialog built later uses it as its maximum.
     */
    void saveBackup(String filename) {
        fileName = filename;
        maxProgress = repository.countLogs();
        if (maxProgress == 0) {
            showDialog(R.string.no_new_calllogs_to_backup);
        } else if (BackupUtils.backupExists(appContext, filename, 2)) {
            // Its message holds the name, so it is rebuilt each time.
            removeDialog(R.string.backup_file_exist);
            showDialog(R.string.backup_file_exist);
        } else {
            backupFile = BackupUtils.createBackupFile(appContext, filename, 2);
            if ((backupFile == null) || (!backupFile.exists())) {
                // Creation may return null or a file that does not exist; both cases show the same
                // failure dialog.
                showDialog(R.string.backup_failed);
            } else {
                showDialog(R.string.calllogs_backing);
                // showDialog builds progressDialog synchronously, so it exists before the
                // thread's first progress message arrives.
                new SaveBackupThread(this).start();
            }
        }
    }

    /**
     * Runs on the backup thread. It returns false when the target file is missing or writing fails.
     * It sends one progress message per entry, then one extra, then code 100, whose arg1 is 1 when
     * writing failed.
     */
    boolean writeXml(DocumentFile file, ArrayList<CallLogEntry> logs, Handler handler) {
        if (!file.exists()) {
            return false;
        }
        OutputStream os = null;
        boolean written = false;
        StringBuilder builder = new StringBuilder();
        try {
            // Mode "wt" opens the file for writing and truncates it, so none of its old content
            // remains after the new data.
            os = getContentResolver().openOutputStream(file.getUri(), "wt");
            builder.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            builder.append("<alllogs count=\"" + logs.size() + "\">\n\t");
            int num = 0;
            for (CallLogEntry e : logs) {
                builder.append(CallLogManager.toXml(e));
                builder.append("\n\t");
                num++;
                handler.sendEmptyMessage(0);
                // write out the buffer every 100 entries
                if (num == 100) {
                    os.write(builder.toString().getBytes("UTF-8"));
                    builder.delete(0, builder.length());
                    // Resetting num starts a new batch: with 250 entries, writes happen after
                    // entries 100 and 200, and the last 50 go out with the closing tag.
                    num = 0;
                }
            }
            builder.append("</alllogs>");
            os.write(builder.toString().getBytes());
            os.flush();
            os.close();
            // Setting os to null after a successful close keeps the finally block from closing it
            // again; written becomes true only if every write and the close succeeded.
            os = null;
            written = true;
        } catch (FileNotFoundException e1) {
            // Failures are only logged; written stays false, which becomes arg1 1 in the final
            // message.
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            try {
                if (os != null) os.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        // These two messages follow any write attempt, successful or not, so the handler can close
        // the dialog; the early return for a missing file sends neither of them.
        handler.sendEmptyMessage(0);
        handler.sendMessage(handler.obtainMessage(100, written ? 0 : 1, 0));
        return written;
    }

    /**
     * A stored time of 0 or less shows the never-backed-up text. Otherwise the time is formatted
     * with a two-digit year, unpadded month and day, and 24-hour time, and the count is included
     * only when it is positive.
     */
    final void updateLastBackupText() {
        int count = backupPrefs.getLastBackupCallLogsCount();
        long time = backupPrefs.getLastBackupCallLogs();
        if (time <= 0L) {
            lastBackupText.setText(android.text.Html.fromHtml(getString(R.string.never_backup)));
        } else {
            Date date = new Date(time);
            SimpleDateFormat formatter = new SimpleDateFormat("yy/M/d HH:mm");
            String text = formatter.format(date);
            if (count > 0) {
                lastBackupText.setText(android.text.Html.fromHtml(getString(R.string.last_backup, new Object[]{Integer.valueOf(count), text})));
            } else {
                lastBackupText.setText(android.text.Html.fromHtml(getString(R.string.last_backup_2, new Object[]{text})));
            }
        }
    }

    void viewCallLogs() {
        // Opens the system call log list through a VIEW intent on the calls type. The flags start
        // it in a new task and reuse an instance already on top instead of stacking another.
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setType("vnd.android.cursor.dir/calls");
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public void onClick(View view) {
        // Backup and delete open dialogs, and the other four buttons open the picker with their
        // request code. Only backup and restore also show an interstitial ad, and every button
        // except delete logs an analytics event first.
        switch (view.getId()) {
            case R.id.mBackupButton:
                FlurryAgent.logEvent("1012");
                showInterstitialAd();
                showDialog(R.id.mBackupButton);
                break;
            case R.id.mRestoreButton:
                FlurryAgent.logEvent("1013");
                showInterstitialAd();
                openFilePicker(0);
                break;
            case R.id.mViewButton:
                FlurryAgent.logEvent("1014");
                openFilePicker(1);
                break;
            case R.id.mSendButton:
                FlurryAgent.logEvent("1016");
                openFilePicker(2);
                break;
            case R.id.mDeleteBackupsButton:
                FlurryAgent.logEvent("1017");
                openFilePicker(3);
                break;
            case R.id.mDeleteButton:
                showDialog(R.id.mDeleteButton);
                break;
            default:
                break;
        }

    }

    /**
     * Builds the dialog for a resource id. The activity caches it, so later showDialog calls reuse
     * it until removeDialog discards it, which is why dialogs that depend on current state are
     * removed before they are shown again.
     */
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        Dialog dialog;
        switch (id) {
            case R.string.backup_failed:
                builder.setIcon(R.drawable.ic_calllog);
                builder.setTitle(R.string.app_name);
                builder.setMessage(R.string.backup_failed);
                builder.setPositiveButton(R.string.button_ok, null);
                dialog = builder.create();
                break;
            case R.string.backup_file_exist:
                builder.setIcon(R.drawable.ic_calllog);
                builder.setTitle(R.string.app_name);
                // fileName is read when the dialog is built; saveBackup assigns it before showing
                // this dialog.
                builder.setMessage(getString(R.string.backup_file_exist, new Object[]{fileName}));
                builder.setPositiveButton(R.string.button_yes, new BackupClickListener(this));
                builder.setNegativeButton(R.string.button_no, null);
                dialog = builder.create();
                break;
            case R.string.calllogs_backing:
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.calllogs_backing));
                // progress is reset along with the bar so the handler's cap matches it.
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setMax(maxProgress);
                progressDialog.setProgress(0);
                // Because the dialog can't be cancelled, it stays up until the handler's code 100
                // dismisses it.
                progressDialog.setCancelable(false);
                progress = 0;
                dialog = progressDialog;
                break;
            case R.string.calllogs_backup_completed:
                builder.setIcon(R.drawable.ic_calllog);
                builder.setTitle(R.string.app_name);
                View view = LayoutInflater.from(this).inflate(R.layout.no_remind_dlg, null, false);
                TextView t = (TextView) view.findViewById(R.id.text);
                t.setText(getString(R.string.calllogs_backup_completed) + getString(R.string.remind_send_to_email));
                CheckBox box = (CheckBox) view.findViewById(R.id.checkBox);
                box.setOnCheckedChangeListener(new NoRemindCheckListener(this));
                builder.setView(view);
                final Button btnDrive = (Button) view.findViewById(R.id.btnDrive);
                btnDrive.setOnClickListener(new DriveUploadClickListener(this));
                final Button btnOthers = (Button) view.findViewById(R.id.btnOthers);
                btnOthers.setOnClickListener(new ShareFileClickListener(this));
                dialog = builder.create();
                break;
            case R.string.calllogs_delete_confirm_text:
                builder.setIcon(R.drawable.alert);
                builder.setTitle(R.string.app_name);
                builder.setMessage(R.string.calllogs_delete_confirm_text);
                // Confirming starts the background deletion of every call log.
                builder.setPositiveButton(R.string.panic, new DeleteConfirmListener(this));
                builder.setNegativeButton(R.string.button_cancel, null);
                dialog = builder.create();
                break;
            case R.string.calllogs_file_with_no_messages:
                builder.setIcon(R.drawable.ic_calllog);
                builder.setTitle(R.string.app_name);
                builder.setMessage(R.string.calllogs_file_with_no_messages);
                builder.setPositiveButton(R.string.button_ok, null);
                dialog = builder.create();
                break;
            case R.string.calllogs_restore_completed:
                builder.setIcon(R.drawable.ic_calllog);
                builder.setTitle(R.string.app_name);
                builder.setMessage(R.string.calllogs_restore_completed);
                builder.setPositiveButton(R.string.button_ok, null);
                // Here the negative button opens the call log list instead of declining.
                builder.setNegativeButton(R.string.view_calllogs, new ViewCallLogsClickListener(this));
                dialog = builder.create();
                break;
            case R.string.calllogs_restoring:
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.calllogs_restoring));
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setMax(maxProgress);
                progressDialog.setProgress(0);
                progressDialog.setCancelable(false);
                // Unlike the backup dialog, the restore dialog has a cancel button.
                progressDialog.setButton(getString(android.R.string.cancel), new CancelTaskClickListener(this));
                progress = 0;
                dialog = progressDialog;
                break;
            case R.string.delete_backup_completed:
                builder.setIcon(R.drawable.ic_calllog);
                builder.setTitle(R.string.app_name);
                builder.setMessage(R.string.delete_backup_completed);
                builder.setPositiveButton(R.string.button_ok, null);
                dialog = builder.create();
                break;
            case R.string.menu_about:
                builder.setTitle(R.string.menu_about);
                builder.setIcon(android.R.drawable.ic_dialog_info);
                builder.setMessage(R.string.about_content);
                builder.setCancelable(true);
                dialog = builder.create();
                break;
            case R.string.no_new_calllogs_to_backup:
                builder.setIcon(R.drawable.ic_calllog);
                builder.setTitle(R.string.app_name);
                builder.setMessage(R.string.no_new_calllogs_to_backup);
                builder.setPositiveButton(R.string.button_ok, null);
                dialog = builder.create();
                break;
            case R.string.waiting:
                ProgressDialog pdialog = new ProgressDialog(this);
                dialog = pdialog;
                // A dialog is cancelable by default, so pressing back cancels it and
                // CancelTaskListener then cancels the import.
                pdialog.setIndeterminate(true);
                pdialog.setMessage(getString(R.string.waiting));
                pdialog.setOnCancelListener(new CancelTaskListener(this));
                break;
            case R.id.mBackupButton:
                view = LayoutInflater.from(this).inflate(R.layout.backup_dlg, null, false);
                ((TextView) view.findViewById(R.id.folder)).setText(BackupUtils.getCategoryPath(appContext, 2) + "/");
                EditText nameInput = (EditText) view.findViewById(R.id.edit_filename);
                // The default name already ends in .xml, so SaveBackupListener passes it
                // unchanged.
                nameInput.setText("calllogs_" + BackupUtils.getTimestamp(this) + ".xml");
                builder.setIcon(R.drawable.ic_calllog);
                builder.setTitle(R.string.app_name);
                builder.setView(view);
                // All three ways out of this dialog remove it, so each opening gets a new
                // timestamped name.
                builder.setPositiveButton(R.string.button_ok, new SaveBackupListener(this, nameInput));
                builder.setNegativeButton(R.string.button_cancel, new CancelBackupListener(this));
                builder.setOnCancelListener(new BackupDialogCancelListener(this));
                dialog = builder.create();
                break;
            case R.id.mDeleteButton:
                builder.setIcon(R.drawable.ic_calllog);
                builder.setTitle(R.string.app_name);
                builder.setMessage(R.string.calllogs_delete_confirm_text);
                builder.setPositiveButton(R.string.button_ok, new DeleteClickListener(this));
                builder.setNegativeButton(R.string.button_cancel, null);
                dialog = builder.create();
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Returns true only when a runtime request was sent, which happens on API 23 or later when the
     * permission is not granted. It returns false when no request is needed, and it records the
     * permission either way.
     */
    protected boolean checkAndRequestPermission(String pendingPermission) {
        this.pendingPermission = pendingPermission;
        if (Build.VERSION.SDK_INT < 23
                || PermissionChecker.
                checkSelfPermission(appContext, pendingPermission)
                        == PackageManager.PERMISSION_GRANTED) return false;
        requestPermissions(new String[]{pendingPermission}, 131344);
        return true;
    }

    /**
     * Gives the same result as checkAndRequestPermission: true only when a request was sent.
     */
    protected boolean checkAndRequestPermissionSafe(String pendingPermission) {
        this.pendingPermission = pendingPermission;
        if (Build.VERSION.SDK_INT < 23
                || PermissionChecker.checkSelfPermission(appContext,
                pendingPermission) == PackageManager.PERMISSION_GRANTED) return false;
        requestPermissions(new String[]{pendingPermission}, 131344);
        return true;
    }


    /**
     * Below API 23 it returns true without recording the permission; from 23 on it records the
     * permission and reports whether it is granted.
     */
    public boolean hasPermission(String pendingPermission) {
        if (Build.VERSION.SDK_INT < 23) return true;
        this.pendingPermission = pendingPermission;
        return PermissionChecker.checkSelfPermission(appContext,
                pendingPermission) == PackageManager.PERMISSION_GRANTED;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // active is set before any work can start, so the handler accepts messages from the first
        // one on.
        active = true;
        setContentView(R.layout.calllog_main);
        backupPrefs = AppPreferences.getInstance(this);
        appContext = getApplicationContext();
        repository = CallLogManager.getInstance(this);
        // Ads are set up here only below API 11.
        if (Build.VERSION.SDK_INT < 11)
            initAds();
        Button backupButton = (Button) findViewById(R.id.mBackupButton);
        Button restoreButton = (Button) findViewById(R.id.mRestoreButton);
        Button viewButton = (Button) findViewById(R.id.mViewButton);
        Button sendButton = (Button) findViewById(R.id.mSendButton);
        Button deleteButton = (Button) findViewById(R.id.mDeleteButton);
        Button deleteBackupButton = (Button) findViewById(R.id.mDeleteBackupsButton);
        backupButton.setOnClickListener(this);
        restoreButton.setOnClickListener(this);
        viewButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        deleteBackupButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        // These two text views must exist before onResume calls updateLastBackupText and before
        // the handler writes the count.
        lastBackupText = (TextView) findViewById(R.id.lastBackupText);
        currentCountText = (TextView) findViewById(R.id.currentCount);
    }

    public void onDestroy() {
        super.onDestroy();
        // Once active is cleared, the handler and delete task ignore results that arrive after the
        // activity is gone.
        active = false;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    public void onResume() {
        super.onResume();
        // count the call logs only when the permission is already granted
        if (!checkAndRequestPermissionSafe("android.permission.READ_CALL_LOG")) {
            // A new loader thread starts on each resume, and its result arrives later through code
            // 12.
            Thread thread = new CallCountLoader(this);
            thread.start();
        }
        // The last-backup line is refreshed on every resume, whether or not the count is being
        // loaded.
        updateLastBackupText();
    }

    public void onStart() {
        super.onStart();
        // The analytics session is opened here and closed in onStop, so it covers the time the
        // screen is visible.
        FlurryAgent.onStartSession(appContext);
    }

    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(appContext);
    }
}
