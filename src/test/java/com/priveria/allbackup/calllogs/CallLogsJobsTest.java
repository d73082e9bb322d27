/*
 * Drives the call log screen, the activity class main, through Robolectric. Each test puts calls
 * into the call log provider registered in setUp, or writes a backup file with backup(). It then
 * clicks a screen button and answers the dialogs and the file picker with the JobTestSupport
 * helpers. Finally it checks the file written, the number of rows in the call log, or the text the
 * screen shows. The view test goes one step further, building the activities the screen starts
 * from the intents it sent.
 */
package com.priveria.allbackup.calllogs;

import static com.priveria.allbackup.calllogs.JobTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.providers.calllog.CallLogProvider;
import com.priveria.allbackup.restore.AppPreferences;
import com.priveria.allbackup.restore.R;
import com.priveria.allbackup.restore.ads.NativeAdDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.Callable;

/** The call log screen's jobs, from its buttons, on rows put into the call log stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CallLogsJobsTest {
    /**
     * Passed to button() to press the positive button of the latest alert dialog.
     */
    private static final int OK = DialogInterface.BUTTON_POSITIVE;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // CallLogManager's singleton is cleared as well as AppPreferences, so neither keeps the
        // context of an earlier test.
        app = reset(CallLogManager.class, "android.permission.READ_CALL_LOG", "android.permission.WRITE_CALL_LOG",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        // The authority "call_log" is the one behind CallLog.Calls.CONTENT_URI, which call and
        // rows use.
        Robolectric.setupContentProvider(CallLogProvider.class, "call_log");
    }

    /**
     * Every call is type 1, not new, and lasts 65 s. The backup test expects type="1" new="0"
     * dur="65" back.
     */
    private void call(String number, String name, long date) {
        ContentValues v = new ContentValues();
        v.put("number", number);
        v.put("name", name);
        v.put("type", 1);
        v.put("new", 0);
        v.put("duration", 65);
        v.put("date", date);
        app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, v);
    }

    /**
     * Counts every call log row. The projection is null, so all columns are read just to take the
     * count.
     */
    private int rows() {
        Cursor c = app.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /**
     * The count attribute equals the number of dates, so backup("empty.xml") gives a file with
     * count 0 and no records.
     */
    private static File backup(String name, long... dates) throws Exception {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<alllogs count=\""
                + dates.length + "\">\n\t");
        for (long d : dates) {
            // Two numbers, told apart by the date's parity.
            String number = d % 2 == 0 ? "555 0101" : "555 0303";
            // For example, dates 1000, 3001 and 4000 give two records for 555 0101, named N0, and
            // one for 555 0303, named N1.
            xml.append("<log number=\"" + number + "\" time=\"t\" date=\"" + d + "\" type=\"2\" name=\"N" + d % 2
                    + "\" new=\"0\" dur=\"30\" />\n\t");
        }
        return write(new File(category(2), name), xml.append("</alllogs>").toString());
    }

    private main start() {
        return Robolectric.buildActivity(main.class).setup().get();
    }

    private String count(main a, int n) {
        return a.getString(R.string.current_count, a.getString(R.string.app_calllog), n);
    }

    private void backUp(main a, String name) {
        a.findViewById(R.id.mBackupButton).performClick();
        ((EditText) latest().findViewById(R.id.edit_filename)).setText(name);
        button(OK);
    }

    @Test
    public void backUpWritesEveryRowAndOffersTheFile() throws Exception {
        call("555 0101", "Ann", 1000L);
        call("555 0202", "Bob", 2000L);
        main a = start();
        backUp(a, "mine");
        done(a.getString(R.string.calllogs_backup_completed));
        File file = new File(category(2), "mine.xml");
        String xml = read(file);
        // The second line is the root element, and its count matches the two calls inserted.
        assertEquals("<alllogs count=\"2\">", xml.split("\n")[1]);
        assertTrue(xml.contains("<log number=\"555 0202\" ") && xml.contains("date=\"2000\" type=\"1\" name=\"Bob\" new=\"0\" dur=\"65\" />"));
        assertTrue(xml.contains("number=\"555 0101\"") && xml.endsWith("/>\n\t</alllogs>"));
        assertTrue(text(a, R.id.lastBackupText).endsWith("(2 items)"));
        // The completion dialog's Others button shares the new file.
        latest().findViewById(R.id.btnOthers).performClick();
        assertShared(a, file);
    }

    @Test
    public void anExistingNameIsOverwrittenAfterAskingAndThatFileIsOffered() throws Exception {
        // old.xml holds three records and older.xml holds "stale". After the overwrite, old.xml
        // must hold only the new call.
        String log = "\n\t<log number=\"555 0199\" time=\"1\" date=\"1\" type=\"1\" name=\"Old\" new=\"0\" dur=\"0\" />";
        File old = write(new File(category(2), "old.xml"), "<alllogs count=\"3\">" + log + log + log + "\n\t</alllogs>");
        write(new File(category(2), "older.xml"), "stale");
        call("555 0101", "Ann", 1000L);
        main a = start();
        // A second question names the second file.
        backUp(a, "older.xml");
        // Declining the overwrite question for older.xml leaves that file alone, so the test can
        // then save under old.xml.
        button(DialogInterface.BUTTON_NEGATIVE);
        backUp(a, "old.xml");
        assertEquals(a.getString(R.string.backup_file_exist, "old.xml"), message());
        button(OK);
        done(a.getString(R.string.calllogs_backup_completed));
        String xml = read(old);
        // The first record follows the root element directly, so nothing from the old content is
        // left before it.
        assertTrue(xml, xml.contains("<alllogs count=\"1\">\n\t<log number=\"555 0101\"") && xml.endsWith("/>\n\t</alllogs>"));
        // split with limit -1 keeps trailing empty parts, so the number of parts minus 1 is the
        // number of "<log " records, and exactly one is expected.
        assertEquals(xml, 1, xml.split("<log ", -1).length - 1);
        // The shared file is old.xml, the file actually written, not the name declined earlier.
        latest().findViewById(R.id.btnOthers).performClick();
        assertShared(a, old);
    }

    /** Waits until no progress or waiting dialog is up: the job has ended. */
    private static void ended() throws Exception {
        // Returns true once the latest dialog is no longer a showing ProgressDialog.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return !(latest() instanceof ProgressDialog && latest().isShowing());
            }
        });
    }

    @Test
    public void aBackupWhoseWriteFailsSaysSo() throws Exception {
        call("555 0101", "Ann", 1000L);
        // The storage is full: every write to the new file fails.
        shadowOf(app.getContentResolver()).registerOutputStream(Uri.fromFile(new File(category(2), "full.xml")),
                new OutputStream() {
                    public void write(int b) throws IOException {
                        throw new IOException("No space left on device");
                    }
                });
        main a = start();
        backUp(a, "full");
        ended();
        assertEquals(a.getString(R.string.backup_failed), message());
        // The last backup time is only recorded on success, so it stays 0.
        assertEquals(0L, AppPreferences.getInstance(app).getLastBackupCallLogs());
    }

    @Test
    public void backUpRefusesAnEmptyNameAndAnEmptyCallLog() throws Exception {
        main a = start();
        a.findViewById(R.id.mBackupButton).performClick();
        EditText name = (EditText) latest().findViewById(R.id.edit_filename);
        // The dialog offers a default name in the form calllogs_<something>.xml.
        assertTrue(name.getText().toString().matches("calllogs_.+\\.xml"));
        name.setText("  ");
        button(OK);
        // A name of only spaces is refused with a toast, so the screen trims it before checking.
        assertEquals(a.getString(R.string.filename_empty), ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.mBackupButton).performClick();
        // Accepting the default name with an empty call log gives a message instead of a file, and
        // category(2) stays empty.
        button(OK);
        assertEquals(a.getString(R.string.no_new_calllogs_to_backup), message());
        assertEquals(0, category(2).list().length);
    }

    @Test
    public void restoreAddsOnlyCallsNotYetOnTheDevice() throws Exception {
        call("555 0101", "Ann", 1000L);
        // The file's call at 1000 has the same number as the device's call but the name N0, not
        // Ann. It is still treated as already present.
        File file = backup("in.xml", 1000L, 3001L, 4000L);
        main a = start();
        a.findViewById(R.id.mRestoreButton).performClick();
        pick(a, file);
        done(a.getString(R.string.calllogs_restore_completed));
        // One existing call plus the two new ones, at 3001 and 4000, makes 3 rows.
        assertEquals(3, rows());
        assertEquals(count(a, 3), text(a, R.id.currentCount));
        // Its button opens the device's call log.
        assertEquals("vnd.android.cursor.dir/calls", started(a, Intent.ACTION_VIEW).getType());
    }

    @Test
    public void restoreOfACutOffFileIsNotReportedCompleted() throws Exception {
        File file = backup("cut.xml", 1000L, 2000L);
        // Removing the closing tag cuts the file off after its last record.
        write(file, read(file).replace("</alllogs>", ""));
        main a = start();
        a.findViewById(R.id.mRestoreButton).performClick();
        pick(a, file);
        ended();
        // A cut-off file never shows the success dialog.
        assertFalse(latest() instanceof NativeAdDialog);
        // The calls read before the cut are in, and the count shows them.
        assertEquals(count(a, 2), text(a, R.id.currentCount));
    }

    @Test
    public void restoreRefusesAFileWithNoCalls() throws Exception {
        // No dates gives count 0, which the screen refuses before touching the call log.
        File file = backup("empty.xml");
        main a = start();
        a.findViewById(R.id.mRestoreButton).performClick();
        pick(a, file);
        assertEquals(a.getString(R.string.calllogs_file_with_no_messages), message());
        assertEquals(0, rows());
    }

    @Test
    public void viewListsEachNumberOnceAndOpensItsCalls() throws Exception {
        // The dates 2000 and 4000 are even, so they belong to 555 0101, while 3001 is odd and
        // belongs to 555 0303. That gives two numbers, one of them with two calls.
        File file = backup("view.xml", 2000L, 3001L, 4000L);
        main a = start();
        a.findViewById(R.id.mViewButton).performClick();
        pick(a, file);
        // The screen starts AllCallLogsActivity with an intent, and the test builds that activity
        // from the same intent to follow the flow.
        Intent intent = started(a, AllCallLogsActivity.class.getName());
        AllCallLogsActivity all = Robolectric.buildActivity(AllCallLogsActivity.class, intent).setup().get();
        final ListView list = (ListView) all.findViewById(android.R.id.list);
        // One row per number, with its number of calls.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 2 && "2".equals(((TextView) list.getAdapter()
                        .getView(0, null, list).findViewById(R.id.conversation_items)).getText().toString());
            }
        });
        // Clicking row 0, 555 0101, starts LogDetailsActivity with the number as its "number"
        // extra.
        list.performItemClick(null, 0, 0);
        Intent details = started(all, LogDetailsActivity.class.getName());
        assertEquals("555 0101", details.getStringExtra("number"));
        LogDetailsActivity calls = Robolectric.buildActivity(LogDetailsActivity.class, details).setup().get();
        // The details list shows the two calls of that number.
        assertEquals(2, ((ListView) calls.findViewById(android.R.id.list)).getAdapter().getCount());
    }

    @Test
    public void sendUploadsToTheDriveOrShares() throws Exception {
        File file = backup("send.xml", 1000L);
        AppPreferences.getInstance(app).setAccountName("me@example.com");
        main a = start();
        a.findViewById(R.id.mSendButton).performClick();
        pick(a, file);
        item(0);
        done(a.getString(R.string.upload_finished));
        // Call log uploads go under the "logs" folder and must match the local file exactly.
        assertEquals(read(file), read(drive("logs", "send.xml")));
        a.findViewById(R.id.mSendButton).performClick();
        pick(a, file);
        item(1);
        assertShared(a, file);
    }

    @Test
    public void deleteBackupsRemovesOnlyTheTickedFiles() throws Exception {
        File one = backup("one.xml", 1000L);
        File two = backup("two.xml", 1000L);
        main a = start();
        a.findViewById(R.id.mDeleteBackupsButton).performClick();
        // A null file with one ticked entry sends the multi-file result, so only one.xml is
        // deleted.
        pick(a, null, one);
        assertFalse(one.exists());
        assertTrue(two.exists());
        assertEquals(a.getString(R.string.delete_backup_completed), message());
    }

    @Test
    public void deleteAllEmptiesTheCallLogAfterTwoConfirmations() throws Exception {
        call("555 0101", "Ann", 1000L);
        call("555 0202", "Bob", 2000L);
        final main a = start();
        a.findViewById(R.id.mDeleteButton).performClick();
        button(OK);
        // The first OK leads to a second confirmation, and only the second OK empties the call
        // log.
        assertEquals(a.getString(R.string.calllogs_delete_confirm_text), message());
        button(OK);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return text(a, R.id.currentCount).equals(count(a, 0));
            }
        });
        assertEquals(0, rows());
    }
}
