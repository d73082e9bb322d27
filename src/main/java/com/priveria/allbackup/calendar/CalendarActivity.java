/*
 * Drives the calendar backup screen: each button opens a dialog or launches the MyFileManager
 * picker on the category-4 folder, and the picker's result picks restore, send or delete. A backup
 * runs from the filename dialog to startBackup, then writeBackup, then a BackupThread worker,
 * while runBackup writes the XML and reports through handler codes. A restore reads the event
 * count, shows a waiting dialog and hands the chosen file to a RestoreTask. Worker threads and the
 * handler share total, progress, events, backupFile and the dialog fields, and static helpers that
 * take the activity let other classes of the package read and set that state.
 */
package com.priveria.allbackup.calendar;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.provider.DocumentFile;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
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
import java.util.List;

/**
 * Screen for backing up, restoring, sending and deleting calendar backups, and for deleting all
 * events. Backups go to category 4, the "calendars" folder. Dialog ids are resource ids.
 */
public class CalendarActivity extends MultiAdviewActionBarActivity implements View.OnClickListener {
    // Picker request codes. 1 is left to the base class's Drive resolution result.
    private static final int REQUEST_RESTORE = 0;
    /**
     * Codes 2 and 3 also reach onActivityResult, where the switch picks the action; 3 is the only
     * one that asks the picker for checkboxes.
     */
    private static final int REQUEST_SEND = 2;
    private static final int REQUEST_DELETE_BACKUPS = 3;

    // The base class's fields of these names are not visible to the listeners of this package.
    Context context;
    AppPreferences settings;
    // Codes: 0, 1 and 2 advance progress; 103 ends a backup; 104 starts and 105 ends a restore;
    // 12 shows the current count.
    Handler handler = new ProgressHandler(this);
    /**
     * Holds the progress dialog built for backing or restoring; clearProgressDialog sets it back
     * to null.
     */
    ProgressDialog progressDialog;
    boolean resumed;
    /**
     * Progress bar maximum: the number of events to back up, or the event count read from the file
     * to restore.
     */
    int total;
    /**
     * Restarted at 0 whenever a progress dialog is built.
     */
    int progress;
    /**
     * Written by the onResume worker thread and shown on the UI thread by showEventCount after
     * message 12.
     */
    int eventCount;
    TextView countText;
    private TextView lastBackupText;
    /**
     * The latest backup file; the completion dialog's Drive and share buttons read it when
     * clicked.
     */
    DocumentFile backupFile;
    /**
     * The name typed in the backup dialog, kept so writeBackup and the overwrite prompt can still
     * use it after that dialog closes.
     */
    String fileName;
    /**
     * Events read by startBackup and handed to the backup thread; a confirmed overwrite reuses
     * this same list.
     */
    List<CalendarEvent> events;
    RestoreTask restoreTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendar_main);
        // The application context outlives this activity and is the one passed to the worker
        // thread and the CalendarBackup calls.
        context = getApplicationContext();
        settings = AppPreferences.getInstance(this);
        // All five buttons share onClick below, which switches on the view id.
        int[] buttons = {R.id.mCalBackupButton, R.id.mRestoreButton, R.id.mSendButton,
                R.id.mDeleteBackupsButton, R.id.mDeleteButton};
        for (int id : buttons) {
            findViewById(id).setOnClickListener(this);
        }
        lastBackupText = (TextView) findViewById(R.id.lastBackupText);
        countText = (TextView) findViewById(R.id.currentCount);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // The count is read off the UI thread, then message 12 shows it.
        new Thread() {
            @Override
            public void run() {
                // A plain field written off the UI thread; only the handler's message 12 reads it
                // back.
                eventCount = CalendarBackup.getEventCount(context);
                handler.sendEmptyMessage(12);
            }
        }.start();
        // Runs at once from stored preferences, without waiting for the count thread.
        updateLastBackupText();
    }

    @Override
    public void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mCalBackupButton:
                // Backup and restore show an interstitial before their dialog or picker; send and
                // both deletes do not.
                showInterstitialAd();
                showDialog(R.id.mCalBackupButton);
                break;
            case R.id.mRestoreButton:
                showInterstitialAd();
                openFilePicker(REQUEST_RESTORE);
                break;
            case R.id.mSendButton:
                openFilePicker(REQUEST_SEND);
                break;
            case R.id.mDeleteBackupsButton:
                openFilePicker(REQUEST_DELETE_BACKUPS);
                break;
            case R.id.mDeleteButton:
                showDialog(R.id.mDeleteButton);
                break;
            default:
                break;
        }
    }

    /**
     * The picker always opens at the calendars folder of category 4.
     */
    private void openFilePicker(int requestCode) {
        Intent intent = new Intent(this, MyFileManager.class);
        intent.putExtra("file", BackupUtils.getCategoryPath(context, 4));
        if (requestCode == REQUEST_DELETE_BACKUPS) {
            intent.putExtra("showCheckbox", true);
        }
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class's Drive resolution result is handled first, so the picker checks below
        // never consume it.
        if (requestCode == REQUEST_CODE_RESOLUTION) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        String path = data.getStringExtra("file");
        ArrayList<String> files = data.getStringArrayListExtra("files");
        // A single pick returns a path and a multi-pick returns a list; either can be absent.
        DocumentFile file = path == null ? null : DocumentFile.fromFile(new File(path));
        // Example: a restore pick whose path no longer exists and with no list returns here, while
        // a delete request with a list passes even without a path.
        if ((file == null || !file.exists()) && files == null) {
            return;
        }
        switch (requestCode) {
            case REQUEST_RESTORE:
                // The event count in the file becomes the bar's maximum.
                total = CalendarBackup.readXmlCalendarCount(context, file);
                // A file holding zero events shows a notice and never starts a task.
                if (total == 0) {
                    showDialog(R.string.calendars_file_with_no_events);
                } else {
                    showDialog(R.string.waiting);
                    // Kept in restoreTask until clearTask sets it back to null.
                    restoreTask = new RestoreTask(this);
                    restoreTask.execute(new DocumentFile[]{file});
                }
                break;
            case REQUEST_SEND:
                String[] items = {getString(R.string.send_to_google_drive), getString(R.string.send_to_others)};
                // FileChoiceListener gets the list position: 0 for Google Drive and 1 for others,
                // in the order of items.
                new AlertDialog.Builder(this).setItems(items, new FileChoiceListener(this, file)).create().show();
                break;
            case REQUEST_DELETE_BACKUPS:
                if (files.size() > 0) {
                    deleteBackupFiles(files);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Checks in order: nothing to back up, the name is taken (asks to overwrite), then writes.
     */
    static void startBackup(CalendarActivity a, String name) {
        a.fileName = name;
        // Events are read on the caller's thread and kept in the activity, so writeBackup can
        // reuse them after the overwrite prompt.
        a.events = CalendarBackup.getEvents(a.context);
        // total serves both as the nothing-to-back-up check and, later, as the progress bar
        // maximum.
        a.total = a.events.size();
        if (a.total == 0) {
            a.showDialog(R.string.no_new_calendars_to_backup);
        } else if (BackupUtils.backupExists(a.context, name, 4)) {
            // Rebuilt each time, as its message holds the name.
            a.removeDialog(R.string.backup_file_exist);
            a.showDialog(R.string.backup_file_exist);
        } else {
            a.writeBackup();
        }
    }

    // Creates (or reuses, when overwriting) the file and writes it on a worker thread.
    void writeBackup() {
        backupFile = BackupUtils.createBackupFile(context, fileName, 4);
        // A null or vanished file ends with the failure dialog and no worker thread.
        if (backupFile == null || !backupFile.exists()) {
            showDialog(R.string.backup_failed);
        } else {
            showDialog(R.string.calendars_backing);
            // The worker gets the list read by startBackup, so the backup holds the events counted
            // in total.
            new BackupThread(this, events).start();
        }
    }

    /**
     * Runs on the backup thread and writes the same file as CalendarBackup.backupCalendarsToXml:
     * calendars, the given events, then attendees, alerts and reminders. Sends 0 per event and
     * 103 at the end, also after a write error, which sets arg1 to 1 and returns false.
     */
    static boolean runBackup(CalendarActivity a, DocumentFile file, List<CalendarEvent> events, Handler handler) {
        // A missing file returns before any message, so neither 0 nor 103 is sent.
        if (!file.exists()) {
            return false;
        }
        StringBuilder xml = new StringBuilder();
        xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        // count is the number of events only; calendars, attendees, alerts and reminders are not
        // counted.
        xml.append("<allCalendars count=\"" + events.size() + "\">\n\t");
        // Parents come first: calendars, then events, then the records that point at an event
        // through event_id.
        for (CalendarRecord calendar : CalendarBackup.getCalendars(a.context)) {
            xml.append(CalendarBackup.calendarToXml(calendar)).append("\n\t");
        }
        for (CalendarEvent event : events) {
            xml.append(CalendarBackup.eventToXml(event)).append("\n\t");
            // One message 0 per event, so progress reaches total when this loop ends; the other
            // record loops send none.
            handler.sendEmptyMessage(0);
        }
        for (AttendeeRecord attendee : CalendarBackup.getAttendees(a.context)) {
            xml.append(CalendarBackup.attendeeToXml(attendee)).append("\n\t");
        }
        for (CalendarAlert alert : CalendarBackup.getAlerts(a.context)) {
            xml.append(CalendarBackup.alertToXml(alert)).append("\n\t");
        }
        for (CalendarReminder reminder : CalendarBackup.getReminders(a.context)) {
            xml.append(CalendarBackup.reminderToXml(reminder)).append("\n\t");
        }
        xml.append("</allCalendars>");
        OutputStream os = null;
        boolean written = false;
        try {
            // Mode "wt" truncates, so an overwritten backup keeps no tail of an older, longer
            // file.
            os = a.getContentResolver().openOutputStream(file.getUri(), "wt");
            // Encoded as UTF-8 to match the XML declaration at the top.
            os.write(xml.toString().getBytes("UTF-8"));
            os.flush();
            os.close();
            written = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closes the stream also after a failed write; a second close does nothing.
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // arg1 is 0 after a full write and 1 after an IOException.
        handler.sendMessage(handler.obtainMessage(103, written ? 0 : 1, 0));
        return written;
    }

    static void clearProgressDialog(CalendarActivity a) {
        a.progressDialog = null;
    }

    static void saveLastBackupCount(CalendarActivity a, int count) {
        a.settings.setLastBackupCalendarsCount(count);
    }

    static void saveLastBackupTime(CalendarActivity a) {
        // Stores the current time in milliseconds and redraws the summary at once.
        a.settings.setLastBackupCalendars(new Date().getTime());
        a.updateLastBackupText();
    }

    static void showEventCount(CalendarActivity a) {
        // current_count is filled with the calendar app name and eventCount, then read as HTML.
        a.countText.setText(Html.fromHtml(a.getString(R.string.current_count,
                a.getString(R.string.app_calendar), a.eventCount)));
    }

    static void clearTask(CalendarActivity a) {
        a.restoreTask = null;
    }

    // Opens the system calendar at the current time.
    static void openDeviceCalendar(CalendarActivity a) {
        // The calendar provider's time URI with the current milliseconds opens the calendar at
        // today.
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("content://com.android.calendar/time/" + System.currentTimeMillis()));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        a.startActivity(intent);
    }

    /**
     * A time of zero or less means no backup was ever made. A stored count of zero selects the
     * wording without a count.
     */
    final void updateLastBackupText() {
        int count = settings.getLastBackupCalendarsCount();
        long time = settings.getLastBackupCalendars();
        if (time <= 0L) {
            lastBackupText.setText(Html.fromHtml(getString(R.string.never_backup)));
        } else {
            // Two-digit year, unpadded month and day, then 24-hour time.
            String text = new SimpleDateFormat("yy/M/d HH:mm").format(new Date(time));
            if (count > 0) {
                // Example: a stored count of 25 uses last_backup with 25 and the time; a count of
                // 0 falls to last_backup_2 with only the time.
                lastBackupText.setText(Html.fromHtml(getString(R.string.last_backup, count, text)));
            } else {
                lastBackupText.setText(Html.fromHtml(getString(R.string.last_backup_2, text)));
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Every dialog starts with the calendar icon and the app name as title; the delete-all
        // confirmation swaps the icon.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.ic_menu_my_calendar);
        builder.setTitle(R.string.app_name);
        switch (id) {
            case R.id.mCalBackupButton: {
                View view = LayoutInflater.from(this).inflate(R.layout.backup_dlg, null, false);
                ((TextView) view.findViewById(R.id.folder)).setText(BackupUtils.getCategoryPath(context, 4) + "/");
                EditText nameInput = view.findViewById(R.id.edit_filename);
                // The default name joins calendars_, BackupUtils.getTimestamp and .xml.
                nameInput.setText("calendars_" + BackupUtils.getTimestamp(this) + ".xml");
                builder.setView(view);
                // The OK listener gets the EditText itself, so the name is read when the button is
                // tapped.
                builder.setPositiveButton(R.string.button_ok, new BackupFilenameListener(this, nameInput));
                builder.setNegativeButton(R.string.button_cancel, new DismissClickListener(this));
                builder.setOnCancelListener(new DismissCancelListener(this));
                return builder.create();
            }
            case R.string.backup_file_exist:
                builder.setMessage(getString(R.string.backup_file_exist, fileName));
                builder.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Yes writes over the existing name without asking again; No only closes.
                        writeBackup();
                    }
                });
                builder.setNegativeButton(R.string.button_no, null);
                return builder.create();
            case R.string.calendars_backing:
            case R.string.calendars_restoring:
                // The bar's maximum is total, so it must be set before showDialog.
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(id));
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                // Both progress dialogs use total as their maximum, read when the dialog is built.
                progressDialog.setMax(total);
                progressDialog.setProgress(0);
                // A backup cannot be cancelled, while cancelling a restore goes to
                // RestoreCancelListener.
                if (id == R.string.calendars_backing) {
                    progressDialog.setCancelable(false);
                } else {
                    progressDialog.setOnCancelListener(new RestoreCancelListener(this));
                }
                progress = 0;
                return progressDialog;
            case R.string.waiting: {
                ProgressDialog waiting = new ProgressDialog(this);
                waiting.setIndeterminate(true);
                waiting.setMessage(getString(R.string.waiting));
                // Cancelling the waiting dialog goes to TaskCancelListener.
                waiting.setOnCancelListener(new TaskCancelListener(this));
                return waiting;
            }
            case R.string.calendars_backup_completed: {
                View view = LayoutInflater.from(this).inflate(R.layout.no_remind_dlg, null, false);
                ((TextView) view.findViewById(R.id.text)).setText(getString(R.string.calendars_backup_completed)
                        + getString(R.string.remind_send_to_email));
                ((CheckBox) view.findViewById(R.id.checkBox)).setOnCheckedChangeListener(new NoRemindCheckListener(this));
                view.findViewById(R.id.btnDrive).setOnClickListener(new DriveUploadClickListener(this));
                view.findViewById(R.id.btnOthers).setOnClickListener(new ShareFileClickListener(this));
                builder.setView(view);
                return builder.create();
            }
            case R.string.calendars_restore_completed:
                builder.setMessage(R.string.calendars_restore_completed);
                builder.setPositiveButton(R.string.button_ok, null);
                builder.setNegativeButton(R.string.view_calendars, new ViewCalendarsClickListener(this));
                return builder.create();
            // The first delete-all prompt; its OK goes to DeleteConfirmListener.
            case R.id.mDeleteButton:
                builder.setMessage(R.string.calendars_delete_confirm_text);
                builder.setPositiveButton(R.string.button_ok, new DeleteConfirmListener(this));
                builder.setNegativeButton(R.string.button_cancel, null);
                return builder.create();
            // This confirmation's positive button is the one that deletes all events.
            case R.string.calendars_delete_confirm_text:
                builder.setIcon(R.drawable.alert);
                builder.setMessage(R.string.calendars_delete_confirm_text);
                builder.setPositiveButton(R.string.panic, new DeleteClickListener(this));
                builder.setNegativeButton(R.string.button_cancel, null);
                return builder.create();
            // Plain notices whose message is the id itself, closed by OK.
            case R.string.no_new_calendars_to_backup:
            case R.string.calendars_file_with_no_events:
            case R.string.backup_failed:
            case R.string.delete_backup_completed:
                builder.setMessage(id);
                builder.setPositiveButton(R.string.button_ok, null);
                return builder.create();
            default:
                // Ids not listed here go to the base class.
                return super.onCreateDialog(id);
        }
    }
}
