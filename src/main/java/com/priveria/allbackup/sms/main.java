/*
 * Drives the SMS screen from button clicks. Each click either shows a dialog built by id in
 * onCreateDialog or opens MyFileManager with a request code. onActivityResult then routes the
 * chosen file to a restore task, the Conver viewer, a share choice or deletion. Long work runs on
 * helper threads and tasks that report through uiHandler, which updates progressDialog and the
 * counters kept in fields here. Restore needs the default SMS role, so the previous default
 * package is saved before asking and offered back afterwards.
 */
package com.priveria.allbackup.sms;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Telephony;
import android.support.v4.content.PermissionChecker;
import android.support.v4.provider.DocumentFile;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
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

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Screen for backing up, restoring, viewing, sending and deleting SMS. Request codes 0 to 3 sent to
 * the file picker mean restore, view, send and delete backups; 4 asks for the default-SMS role.
 * Handler codes: 0, 1 and 2 advance progress; 100 ends a backup; 101, 102 and 103 step a restore;
 * 12 shows the current count.
 */
public class main extends MultiAdviewActionBarActivity implements View.OnClickListener {
    /**
     * True from onCreate until onDestroy; it is not reset in onPause or onStop.
     */
    boolean running;
    /**
     * Latest dialog from createProgressDialog; building another one replaces this reference.
     */
    ProgressDialog progressDialog;
    /**
     * startBackup sets this to the message count before showing the backing dialog, and
     * createProgressDialog reads it only at creation time.
     */
    int maxProgress = 100;
    /**
     * Reset to 0 whenever a progress dialog is built.
     */
    int progressCount = 0;
    TextView currentCountText;
    private TextView lastBackupText;
    SmsProvider smsStore;
    AppPreferences backupSettings;
    Context appContext;
    /**
     * Name last passed to startBackup; the file exists dialog formats it into its message.
     */
    String backupFileName;
    /**
     * Set only by startBackup, to null when creation fails; the Drive button of the completed
     * dialog uploads it.
     */
    DocumentFile backupFile;
    Handler uiHandler = new MainMessageHandler(this);
    /**
     * Replaced on every restore in onActivityResult, so RestoreCancelListener always reaches the
     * latest task.
     */
    RestoreTask restoreTask;
    MessageDeleter messageDeleter;
    /**
     * Non-null only between acquireWakeLock and releaseWakeLock.
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * Checks in order: nothing to back up, the name is taken, the file can't be created.
     */
    void startBackup(String name) {
        backupFileName = name;
        // The message count doubles as the progress maximum; zero ends the attempt with the
        // nothing-to-back-up dialog before any file is made.
        maxProgress = smsStore.getMessageCount();
        if (maxProgress == 0) {
            showDialog(R.string.no_new_messages_to_backup);
        } else if (BackupUtils.backupExists(appContext, name, 0)) {
            // Rebuilt each time so the message names this file.
            removeDialog(R.string.backup_file_exist);
            showDialog(R.string.backup_file_exist);
        } else {
            // Uses the same category argument 0 as backupExists and getCategoryPath, so the file
            // lands in the folder the name dialog shows.
            backupFile = BackupUtils.createBackupFile(appContext, name, 0);
            if (backupFile != null && backupFile.exists()) {
                showDialog(R.string.backing);
                // The thread does the rest, so startBackup returns at once.
                new BackupAllThread(this).start();
            } else {
                showDialog(R.string.backup_failed);
            }
        }
    }

    /**
     * Runs on a backup thread. Writes the file as SmsProvider does and sends one message 0 per
     * message, then one more 0 and 100, whose arg1 is 1 when writing failed.
     */
    boolean exportMessages(DocumentFile file, ArrayList<SmsMessage> messages, Handler handler) {
        // A missing file or a null list returns false before any handler message is sent, so no
        // progress and no 100 message arrive.
        if (!file.exists() || messages == null) {
            return false;
        }
        StringBuilder sb = new StringBuilder();
        OutputStream os = null;
        boolean written = false;
        try {
            // Mode wt truncates, so an existing file is replaced rather than appended to.
            os = getContentResolver().openOutputStream(file.getUri(), "wt");
            sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            sb.append("<allsms count=\"" + messages.size() + "\">\n\t");
            int count = 0;
            for (SmsMessage message : messages) {
                sb.append(smsStore.toXml(message));
                sb.append("\n\t");
                handler.sendEmptyMessage(0);
                // Writes every 500 entries to bound the buffer. For example, 1200 messages produce
                // writes after 500 and after 1000, and the last 200 go out with the closing tag.
                if (++count == 500) {
                    os.write(sb.toString().getBytes("UTF-8"));
                    sb.delete(0, sb.length());
                    count = 0;
                }
            }
            sb.append("</allsms>");
            os.write(sb.toString().getBytes("UTF-8"));
            os.flush();
            os.close();
            written = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Closes the stream on the path where writing threw before the close in the try
                // block.
                if (os != null) os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        handler.sendEmptyMessage(0);
        handler.sendMessage(handler.obtainMessage(100, written ? 0 : 1, 0));
        return written;
    }

    /**
     * Stores the current time as the last SMS backup and refreshes the label at once; the count in
     * that label comes from getLastBackupSmsCount, which this method does not set.
     */
    void saveBackupTime() {
        backupSettings.setLastBackupSms(new Date().getTime());
        updateLastBackupText();
    }

    /**
     * Picks one of three texts: never when no positive time is stored; last_backup with the count
     * when the count is positive; otherwise last_backup_2 with the date alone.
     */
    final void updateLastBackupText() {
        int count = backupSettings.getLastBackupSmsCount();
        long time = backupSettings.getLastBackupSms();
        if (time <= 0L) {
            lastBackupText.setText(Html.fromHtml(getString(R.string.never_backup)));
        } else {
            // Two-digit year and unpadded month and day, in the device's default locale and time
            // zone.
            String text = new SimpleDateFormat("yy/M/d HH:mm").format(new Date(time));
            if (count > 0) {
                lastBackupText.setText(Html.fromHtml(getString(R.string.last_backup, count, text)));
            } else {
                lastBackupText.setText(Html.fromHtml(getString(R.string.last_backup_2, text)));
            }
        }
    }

    /**
     * Called by RestoreTask on its worker thread: keeps the device awake until releaseWakeLock.
     */
    void acquireWakeLock() {
        // Each call makes a new lock and replaces the field, so calls must alternate with
        // releaseWakeLock.
        wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "allbackup:sms_restore");
        wakeLock.acquire();
    }

    void releaseWakeLock() {
        // isHeld keeps this from releasing a lock that was never acquired or was already freed,
        // which would throw.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        wakeLock = null;
    }

    boolean isDefaultSmsApp() {
        // Before API 19 there is no default SMS role, so the app always counts as the default.
        return Build.VERSION.SDK_INT < 19 || getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(this));
    }

    /**
     * After a restore: offers the role back to the SMS app that held it before, unless the user
     * asked not to be reminded, in which case it is handed back at once.
     */
    void remindDefaultSmsApp() {
        String previous = backupSettings.getDefaultSmsAppPackageName();
        // Returns early when no earlier app was saved, when the saved app is this one, or when
        // this app no longer holds the role, since then there is nothing to hand back.
        if (TextUtils.isEmpty(previous) || previous.equals(getPackageName()) || !isDefaultSmsApp()) {
            return;
        }
        if (backupSettings.isShowDefaultSmsRemind()) {
            showDialog(R.string.sms_default_app_back);
        } else {
            resetDefaultSmsApp();
        }
    }

    void resetDefaultSmsApp() {
        // Same action and extra as Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT and
        // EXTRA_PACKAGE_NAME, filled with the package saved in onClick before the restore.
        Intent intent = new Intent("android.provider.Telephony.ACTION_CHANGE_DEFAULT");
        intent.putExtra("package", backupSettings.getDefaultSmsAppPackageName());
        startActivity(intent);
    }

    /**
     * Opens MyFileManager in the folder from getCategoryPath. The request code comes back
     * unchanged in onActivityResult. Only deletion, code 3, turns on check boxes, so several files
     * can be picked.
     */
    private void openFilePicker(int requestCode) {
        Intent intent = new Intent(this, MyFileManager.class);
        intent.putExtra("file", BackupUtils.getCategoryPath(appContext, 0));
        if (requestCode == 3) {
            intent.putExtra("showCheckbox", true);
        }
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 4 comes back from the role request without a result check; the restore continues
        // only if the role is now held.
        if (requestCode == 4) {
            if (isDefaultSmsApp()) {
                openFilePicker(0);
            }
            return;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        String file = data.getStringExtra("file");
        ArrayList<String> files = data.getStringArrayListExtra("files");
        // The picker returns one path in file or a list in files; a missing single file is
        // accepted only when a list came back.
        DocumentFile picked = file == null ? null : DocumentFile.fromFile(new File(file));
        if ((picked == null || !picked.exists()) && files == null) {
            return;
        }
        switch (requestCode) {
            case 0:
                showDialog(R.string.waiting);
                // The waiting dialog stays up while the new task starts.
                restoreTask = new RestoreTask(this);
                restoreTask.execute(new DocumentFile[]{picked});
                break;
            case 1:
                Intent view = new Intent(this, Conver.class);
                view.putExtra("filename", file);
                startActivity(view);
                break;
            case 2:
                String[] items = new String[]{getString(R.string.send_to_google_drive), getString(R.string.send_to_others)};
                // setItems passes the index of the chosen row, so the order of items is what
                // FileChoiceListener receives.
                new AlertDialog.Builder(this).setItems(items, new FileChoiceListener(this, picked)).create().show();
                break;
            case 3:
                // An empty selection does nothing.
                if (files.size() > 0) {
                    deleteBackupFiles(files);
                }
                break;
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mBackupButton:
                // The interstitial comes before the name dialog, on the backup and restore paths
                // only.
                showInterstitialAd();
                showDialog(R.id.mBackupButton);
                break;
            case R.id.mBackupButton2:
                startActivity(new Intent(this, BackupConversations.class));
                break;
            case R.id.mRestoreButton:
                showInterstitialAd();
                if (isDefaultSmsApp()) {
                    openFilePicker(0);
                } else {
                    // The current default is saved before asking for the role, so
                    // remindDefaultSmsApp can offer it back after the restore.
                    backupSettings.setDefaultSmsAppPackageName(Telephony.Sms.getDefaultSmsPackage(this));
                    showDialog(R.string.sms_default_app_needed);
                }
                break;
            case R.id.mViewButton:
                openFilePicker(1);
                break;
            case R.id.mSendButton:
                openFilePicker(2);
                break;
            case R.id.mDeleteBackupsButton:
                openFilePicker(3);
                break;
            case R.id.mDeleteButton:
                showDialog(R.id.mDeleteButton);
                break;
        }
    }

    /**
     * Builds and keeps a horizontal progress dialog that back cannot close, with maxProgress as
     * read at this moment as its maximum; progressCount restarts at 0. Restoring adds an explicit
     * cancel button on top.
     */
    private ProgressDialog createProgressDialog(int message) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(message));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(maxProgress);
        progressDialog.setProgress(0);
        progressDialog.setCancelable(false);
        progressCount = 0;
        return progressDialog;
    }

    /**
     * The dialog id itself is the message, so every id routed here must be a string resource.
     */
    private Dialog createMessageDialog(AlertDialog.Builder builder, int message) {
        builder.setIcon(R.drawable.ic_sms);
        builder.setTitle(R.string.app_name);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.button_ok, null);
        return builder.create();
    }

    /**
     * showDialog builds each id once and reuses it, so text that must change between showings
     * needs removeDialog first, as startBackup does for backup_file_exist.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        switch (id) {
            case R.id.mBackupButton:
                View nameView = LayoutInflater.from(this).inflate(R.layout.backup_dlg, null, false);
                ((TextView) nameView.findViewById(R.id.folder)).setText(BackupUtils.getCategoryPath(appContext, 0) + "/");
                EditText nameInput = (EditText) nameView.findViewById(R.id.edit_filename);
                // Suggests sms_ plus getTimestamp plus .xml; BackupNameListener gets the field to
                // read whatever the user leaves there.
                nameInput.setText("sms_" + BackupUtils.getTimestamp(this) + ".xml");
                builder.setIcon(R.drawable.ic_sms);
                builder.setTitle(R.string.app_name);
                builder.setView(nameView);
                builder.setPositiveButton(R.string.button_ok, new BackupNameListener(this, nameInput));
                builder.setNegativeButton(R.string.button_cancel, new CancelDialogListener(this));
                builder.setOnCancelListener(new DialogDismissListener(this));
                return builder.create();
            case R.string.backup_file_exist:
                builder.setIcon(R.drawable.ic_sms);
                builder.setTitle(R.string.app_name);
                // backupFileName is read when the dialog is built, hence the removeDialog before
                // each showing.
                builder.setMessage(getString(R.string.backup_file_exist, backupFileName));
                builder.setPositiveButton(R.string.button_yes, new BackupClickListener(this));
                builder.setNegativeButton(R.string.button_no, null);
                return builder.create();
            case R.string.backing:
            case R.string.updating_threads:
                // The id also serves as the message string of the progress dialog.
                return createProgressDialog(id);
            case R.string.restoring:
                createProgressDialog(id).setButton(getString(android.R.string.cancel), new RestoreCancelListener(this));
                return progressDialog;
            case R.string.waiting:
                // Indeterminate and, unlike the progress dialogs, closable with back, which
                // reaches CancelTaskListener.
                ProgressDialog waiting = new ProgressDialog(this);
                waiting.setIndeterminate(true);
                waiting.setMessage(getString(R.string.waiting));
                waiting.setOnCancelListener(new CancelTaskListener(this));
                return waiting;
            case R.string.backup_completed:
                builder.setIcon(R.drawable.ic_sms);
                builder.setTitle(R.string.app_name);
                View remindView = LayoutInflater.from(this).inflate(R.layout.no_remind_dlg, null, false);
                ((TextView) remindView.findViewById(R.id.text)).setText(getString(R.string.backup_completed) + getString(R.string.remind_send_to_email));
                ((CheckBox) remindView.findViewById(R.id.checkBox)).setOnCheckedChangeListener(new UploadRemindListener(this));
                ((Button) remindView.findViewById(R.id.btnDrive)).setOnClickListener(new DriveUploadListener(this));
                ((Button) remindView.findViewById(R.id.btnOthers)).setOnClickListener(new ShareFileListener(this));
                builder.setView(remindView);
                return builder.create();
            case R.string.backup_file_with_no_messages:
            case R.string.no_new_messages_to_backup:
            case R.string.backup_failed:
            case R.string.delete_backup_completed:
                return createMessageDialog(builder, id);
            case R.id.mDeleteButton:
                builder.setIcon(R.drawable.ic_sms);
                builder.setTitle(R.string.app_name);
                builder.setMessage(R.string.delete_confirm_text);
                builder.setPositiveButton(R.string.button_ok, new DeleteConfirmListener(this));
                builder.setNegativeButton(R.string.button_cancel, null);
                return builder.create();
            // Same message as the mDeleteButton dialog, but with the alert icon and a panic button
            // that leads to DeleteClickListener.
            case R.string.delete_confirm_text:
                builder.setIcon(R.drawable.alert);
                builder.setTitle(R.string.app_name);
                builder.setMessage(R.string.delete_confirm_text);
                builder.setPositiveButton(R.string.panic, new DeleteClickListener(this));
                builder.setNegativeButton(R.string.button_cancel, null);
                return builder.create();
            case R.string.sms_default_app_needed:
                builder.setIcon(R.drawable.ic_sms);
                builder.setTitle(R.string.app_name);
                builder.setMessage(R.string.sms_default_app_needed);
                // 4 is the same code onActivityResult reserves for the role request.
                builder.setPositiveButton(R.string.button_ok, new DefaultSmsAppListener(this, 4));
                builder.setNegativeButton(R.string.button_cancel, null);
                return builder.create();
            case R.string.sms_default_app_back:
                // The box writes the remind setting as soon as it changes; OK hands the role back
                // whether it is ticked or not.
                CheckBox noRemind = new CheckBox(this);
                noRemind.setText(R.string.sms_no_remind);
                noRemind.setOnCheckedChangeListener(new DefaultSmsRemindListener(this));
                builder.setIcon(R.drawable.ic_sms);
                builder.setTitle(R.string.app_name);
                builder.setMessage(R.string.sms_default_app_back);
                builder.setView(noRemind);
                builder.setPositiveButton(R.string.button_ok, new ResetDefaultSmsAppListener(this));
                return builder.create();
            default:
                return super.onCreateDialog(id);
        }
    }

    /**
     * Returns true when a request was just made, false when the permission is already held.
     */
    private boolean requestPermissionIfNeeded(String permission) {
        // Below API 23, permissions are granted at install, so no request is made.
        if (Build.VERSION.SDK_INT < 23
                || PermissionChecker.checkSelfPermission(appContext, permission) == PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        requestPermissions(new String[]{permission}, 131344);
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        running = true;
        setContentView(R.layout.sms_main);
        appContext = getApplicationContext();
        backupSettings = AppPreferences.getInstance(appContext);
        // smsStore and backupSettings come from getInstance, and the helper listeners and threads
        // reach them through these fields.
        smsStore = SmsProvider.getInstance(appContext);
        messageDeleter = new MessageDeleter(appContext);
        // Every button shares this activity as its listener, and onClick dispatches by view id.
        int[] buttons = {R.id.mBackupButton, R.id.mBackupButton2, R.id.mRestoreButton, R.id.mViewButton,
                R.id.mSendButton, R.id.mDeleteBackupsButton, R.id.mDeleteButton};
        for (int button : buttons) {
            findViewById(button).setOnClickListener(this);
        }
        lastBackupText = (TextView) findViewById(R.id.lastBackupText);
        currentCountText = (TextView) findViewById(R.id.currentCount);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The count is read only once the permission is held; granting it resumes this screen.
        if (!requestPermissionIfNeeded("android.permission.READ_SMS")) {
            new BackupCountThread(this).start();
        }
        // Runs even while the permission request is pending, since it only reads preferences.
        updateLastBackupText();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared only after the superclass teardown has run.
        running = false;
    }
}
