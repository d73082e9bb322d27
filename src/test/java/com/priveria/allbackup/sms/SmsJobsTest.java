/*
 * Runs the SMS screen (main) and its follow-on activities under Robolectric by clicking their
 * buttons. Each test first seeds rows into the SmsMmsProvider registered for sms and mms and,
 * where needed, into DeviceContactsProvider. It then checks the backup files under category(0),
 * the rows left in the store, and the dialogs and intents that follow. setUp keeps the Application
 * that reset returns for every helper, and makes this app the default SMS package, so a test that
 * wants another default must set it itself. Tests seed the store before start, because the screen
 * shows its count after starting.
 */
package com.priveria.allbackup.sms;

import static com.priveria.allbackup.calllogs.JobTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.android.providers.contacts.DeviceContactsProvider;
import com.android.providers.telephony.SmsMmsProvider;
import com.priveria.allbackup.restore.AppPreferences;
import com.priveria.allbackup.restore.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTelephony;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/** The SMS screen's jobs, from its buttons, on messages put into the SMS/MMS stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SmsJobsTest {
    private static final int OK = DialogInterface.BUTTON_POSITIVE;
    /**
     * bodies compares its argument to this object by identity, so only this constant reads the
     * body column.
     */
    private static final Uri SMS = Uri.parse("content://sms");
    /**
     * The restore test expects this action twice: once when the app takes the SMS role and once
     * when it gives the role back.
     */
    private static final String CHANGE_DEFAULT = "android.provider.Telephony.ACTION_CHANGE_DEFAULT";
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The Application returned here is the one whose resolver and preferences every helper and
        // assertion goes through.
        app = reset(SmsProvider.class, "android.permission.READ_SMS", "android.permission.READ_CONTACTS",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        Robolectric.setupContentProvider(SmsMmsProvider.class, "sms;mms");
        Robolectric.setupContentProvider(DeviceContactsProvider.class, "com.android.contacts");
        // The restore test replaces this default with another package, so that it can see the app
        // request the role.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
    }

    /**
     * Inserts one received message with type 1 (inbox) and read 1, the same values that backup
     * writes as type="1" read="1".
     */
    private void sms(String address, long date, String body) {
        ContentValues v = new ContentValues();
        v.put("address", address);
        v.put("date", date);
        v.put("type", 1);
        v.put("read", 1);
        v.put("body", body);
        app.getContentResolver().insert(SMS, v);
    }

    /** The bodies in the store, oldest first. */
    private String bodies(Uri uri) {
        // Rows are ordered by _id, so the result follows insertion order rather than date. After
        // the restore test this gives old;new;other;: the seeded row first, then the file's new
        // rows in file order.
        Cursor c = app.getContentResolver().query(uri, null, null, null, "_id");
        StringBuilder sb = new StringBuilder();
        while (c.moveToNext()) {
            // MMS rows carry no body, so for any other URI the subject column sub is read instead.
            sb.append(c.getString(c.getColumnIndex(uri == SMS ? "body" : "sub"))).append(';');
        }
        c.close();
        return sb.toString();
    }

    private static File backup(String name, String... addressDateBody) throws Exception {
        // The count attribute is the number of address-date-body triples: nine strings give
        // count="3", and none give count="0" with no sms element.
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<allsms count=\""
                + addressDateBody.length / 3 + "\">\n\t");
        for (int i = 0; i < addressDateBody.length; i += 3) {
            // Values go in unescaped, so callers pass only text without quotes, ampersands or
            // angle brackets; time is fixed.
            xml.append("<sms address=\"" + addressDateBody[i] + "\" time=\"t\" date=\"" + addressDateBody[i + 1]
                    + "\" type=\"1\" body=\"" + addressDateBody[i + 2] + "\" read=\"1\" service_center=\"\" name=\"\" />\n\t");
        }
        return write(new File(category(0), name), xml.append("</allsms>").toString());
    }

    private main start() {
        return Robolectric.buildActivity(main.class).setup().get();
    }

    private String count(Activity a, int n) {
        return a.getString(R.string.current_count, a.getString(R.string.app_sms), n);
    }

    /**
     * Clicks a backup button, types the name into the filename dialog that the click opened, and
     * confirms. The tests show that "mine" is saved as mine.xml, while a name that already ends in
     * .xml keeps it.
     */
    private static void backUp(Activity a, int button, String name) {
        a.findViewById(button).performClick();
        ((EditText) latest().findViewById(R.id.edit_filename)).setText(name);
        button(OK);
    }

    @Test
    public void backUpWritesEveryMessageAndAsksBeforeOverwriting() throws Exception {
        sms("555 0101", 1000L, "hi");
        sms("555 0202", 2000L, "two\nlines & <b>");
        final main a = start();
        // The count is awaited rather than asserted, because it shows 2 only once the screen has
        // read the store.
        await(() -> text(a, R.id.currentCount).equals(count(a, 2)));
        backUp(a, R.id.mBackupButton, "mine");
        done(a.getString(R.string.backup_completed));
        File file = new File(category(0), "mine.xml");
        String xml = read(file);
        // The newest message (date 2000) is written first, and count holds the number of messages.
        assertTrue(xml.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<allsms count=\"2\">\n\t<sms address=\"555 0202\" "));
        // The body keeps its newline as is but escapes &, < and > as &amp;, &lt; and &gt;.
        assertTrue(xml.contains(" date=\"2000\" type=\"1\" body=\"two\nlines &amp; &lt;b&gt;\" read=\"1\" service_center=\"\" name=\"\" />\n\t"));
        assertTrue(xml.contains("<sms address=\"555 0101\" ") && xml.endsWith("/>\n\t</allsms>"));
        assertTrue(text(a, R.id.lastBackupText).endsWith("(2 items)"));
        // btnOthers on the dialog shown after the backup shares the file that was just written.
        latest().findViewById(R.id.btnOthers).performClick();
        assertShared(a, file);

        // A third message and the same name: the app asks before overwriting, and after OK the
        // file holds all three, with 555 0303, the newest, first.
        sms("555 0303", 3000L, "three");
        backUp(a, R.id.mBackupButton, "mine.xml");
        assertEquals(a.getString(R.string.backup_file_exist, "mine.xml"), message());
        button(OK);
        done(a.getString(R.string.backup_completed));
        assertTrue(read(file).contains("<allsms count=\"3\">\n\t<sms address=\"555 0303\" "));
    }

    @Test
    public void backUpOfAnEmptyStoreSaysSo() throws Exception {
        main a = start();
        backUp(a, R.id.mBackupButton, "none");
        assertEquals(a.getString(R.string.no_new_messages_to_backup), message());
        assertFalse(new File(category(0), "none.xml").exists());
    }

    @Test
    public void chosenConversationsAreBackedUpAlone() throws Exception {
        sms("111", 1000L, "a1");
        sms("222", 2000L, "b1");
        sms("111", 3000L, "a2");
        main a = start();
        a.findViewById(R.id.mBackupButton2).performClick();
        BackupConversations b = Robolectric.buildActivity(BackupConversations.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        final ListView list = (ListView) b.findViewById(android.R.id.list);
        await(() -> list.getAdapter().getCount() == 2);
        // Row order is not relied on, so the row of 111 is looked up; that conversation has two
        // messages, a1 and a2.
        int row = ((ConversationItem) list.getAdapter().getItem(0)).address.equals("111") ? 0 : 1;
        assertEquals(2, ((ConversationItem) list.getAdapter().getItem(row)).messageCount);
        CheckBox all = (CheckBox) b.findViewById(R.id.selectCheckBox);
        // Ticking select-all counts both conversations in the button label. Unticking clears them,
        // and clicking the 111 row then ticks only that one.
        all.setChecked(true);
        assertEquals(b.getString(R.string.backup) + "(2)", ((Button) b.findViewById(R.id.backupBtn)).getText().toString());
        all.setChecked(false);
        list.performItemClick(null, row, row);
        assertEquals(b.getString(R.string.backup) + "(1)", ((Button) b.findViewById(R.id.backupBtn)).getText().toString());
        backUp(b, R.id.backupBtn, "chosen");
        done(b.getString(R.string.backup_completed));
        String xml = read(new File(category(0), "chosen.xml"));
        assertTrue(xml.contains("<allsms count=\"2\">") && xml.contains("body=\"a1\"") && xml.contains("body=\"a2\""));
        assertFalse(xml.contains("b1"));
        // With no conversation chosen the query finds nothing.
        list.performItemClick(null, row, row);
        // The second click on the same row unticked it, leaving no chosen thread in conversations.
        assertNull(b.smsStore.querySmsByThreads(b.conversations));
    }

    @Test
    public void aBackupWhoseWriteFailsSaysSoOnBothScreens() throws Exception {
        sms("111", 1000L, "a1");
        // The storage is full: every write to the new files fails.
        OutputStream full = new OutputStream() {
            public void write(int b) throws IOException {
                throw new IOException("No space left on device");
            }
        };
        for (String name : new String[] {"all.xml", "part.xml"}) {
            // Robolectric's ContentResolver shadow hands out this stream when the file: URI of
            // each name is opened for output, so only writes made through the ContentResolver
            // fail.
            shadowOf(app.getContentResolver()).registerOutputStream(Uri.fromFile(new File(category(0), name)), full);
        }
        main a = start();
        backUp(a, R.id.mBackupButton, "all");
        // Waiting until no progress dialog shows ensures that message() reads the outcome dialog.
        await(() -> !(latest() instanceof ProgressDialog && latest().isShowing()));
        assertEquals(a.getString(R.string.backup_failed), message());
        // A failed backup leaves the last-backup time at 0.
        assertEquals(0L, AppPreferences.getInstance(app).getLastBackupSms());
        a.findViewById(R.id.mBackupButton2).performClick();
        BackupConversations b = Robolectric.buildActivity(BackupConversations.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        ListView list = (ListView) b.findViewById(android.R.id.list);
        await(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        backUp(b, R.id.backupBtn, "part");
        await(() -> !(latest() instanceof ProgressDialog && latest().isShowing()));
        assertEquals(b.getString(R.string.backup_failed), message());
    }

    @Test
    public void restoreBecomesDefaultAddsNewMessagesOnlyAndHandsTheRoleBack() throws Exception {
        // Another package holds the SMS role, so restoring must first ask for it.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.other.sms");
        sms("111", 1000L, "old");
        // The file repeats the stored message (111, 1000, old) and adds two new ones.
        File file = backup("in.xml", "111", "1000", "old", "111", "2000", "new", "222", "3000", "other");
        main a = start();
        a.findViewById(R.id.mRestoreButton).performClick();
        button(OK);
        // After the confirmation, the app starts the role request for a result instead of
        // restoring at once.
        ShadowActivity.IntentForResult ask = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(CHANGE_DEFAULT, ask.intent.getAction());
        // The role moves to this app before RESULT_OK is delivered, as it would once the user
        // agreed.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        shadowOf(a).receiveResult(ask.intent, Activity.RESULT_OK, null);
        pick(a, file);
        done(a.getString(R.string.restore_completed));
        // The repeated message is not inserted again, so there are three rows, not four.
        assertEquals("old;new;other;", bodies(SMS));
        assertEquals(count(a, 3), text(a, R.id.currentCount));
        // Once the restore is done, the app offers to give the role back; OK starts the same
        // action with the previous package in its extra.
        assertEquals(a.getString(R.string.sms_default_app_back), message());
        button(OK);
        Intent back = shadowOf(a).getNextStartedActivity();
        assertEquals(CHANGE_DEFAULT, back.getAction());
        assertEquals("com.other.sms", back.getStringExtra("package"));
    }

    @Test
    public void restoreOfAFileWithNoMessagesSaysSo() throws Exception {
        final main a = start();
        a.findViewById(R.id.mRestoreButton).performClick();
        pick(a, backup("empty.xml"));
        // The dialog is awaited because it appears only after the picked file has been read.
        await(() -> latest().isShowing() && a.getString(R.string.backup_file_with_no_messages).equals(message()));
        assertEquals("", bodies(SMS));
    }

    @Test
    public void viewListsOneRowPerNumberAndItsMessagesNewestFirst() throws Exception {
        // Ann is built from a raw contact plus name and phone data rows; her number has a leading
        // + that the backup's addresses lack.
        ContentValues account = new ContentValues();
        account.put("account_name", "phone");
        Uri raw = app.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, account);
        for (String[] row : new String[][] {{"vnd.android.cursor.item/name", "Ann"}, {"vnd.android.cursor.item/phone_v2", "+15550100"}}) {
            ContentValues v = new ContentValues();
            v.put("raw_contact_id", ContentUris.parseId(raw));
            v.put("mimetype", row[0]);
            v.put("data1", row[1]);
            app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, v);
        }
        // The file holds two numeric entries for 15550100 and two lettered senders, GOOGLE and
        // BANK, with their dates interleaved.
        File file = backup("view.xml", "15550100", "1000", "first", "GOOGLE", "2000", "code", "15550100", "3000", "third",
                "BANK", "2500", "paid");
        main a = start();
        a.findViewById(R.id.mViewButton).performClick();
        pick(a, file);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(file.getPath(), intent.getStringExtra("filename"));
        Conver c = Robolectric.buildActivity(Conver.class, intent).setup().get();
        await(() -> c.listView.getAdapter().getCount() == 2);
        ConversationItem ann = (ConversationItem) c.listView.getItemAtPosition(0);
        ConversationItem google = (ConversationItem) c.listView.getItemAtPosition(1);
        // 15550100 is shown under Ann although the stored number is +15550100, so the name lookup
        // tolerates the missing plus.
        assertEquals("Ann 15550100 2", ann.contactName + " " + ann.address + " " + ann.messageCount);
        // GOOGLE and BANK share one row with two messages, named GOOGLE. Ann's row is first, and
        // her newest date, 3000, is later than that row's newest, 2500.
        assertEquals("GOOGLE 2", google.contactName + " " + google.messageCount);
        // Senders without digits share one row, as MessagesActivity compares them.
        c.listView.performItemClick(null, 1, 0);
        ListView lettered = (ListView) Robolectric.buildActivity(MessagesActivity.class,
                shadowOf(c).getNextStartedActivity()).setup().get().findViewById(android.R.id.list);
        // Both lettered messages are listed newest first: paid (2500) before code (2000).
        assertEquals(2, lettered.getCount());
        assertEquals("paid", ((SmsMessage) lettered.getItemAtPosition(0)).body);
        assertEquals("code", ((SmsMessage) lettered.getItemAtPosition(1)).body);
        // Long-pressing Ann's row opens a menu whose first item starts a tel: intent for her
        // number.
        c.listView.showContextMenuForChild(c.listView.getChildAt(0));
        ((android.app.AlertDialog) latest()).getListView().performItemClick(null, 0, 0);
        assertEquals("tel:15550100", shadowOf(c).getNextStartedActivity().getData().toString());
        c.listView.performItemClick(null, 0, 0);
        MessagesActivity m = Robolectric.buildActivity(MessagesActivity.class,
                shadowOf(c).getNextStartedActivity()).setup().get();
        ListView messages = (ListView) m.findViewById(android.R.id.list);
        // Ann's messages are listed third (3000) before first (1000).
        assertEquals(2, messages.getCount());
        assertEquals("third", ((SmsMessage) messages.getItemAtPosition(0)).body);
        assertEquals("first", ((SmsMessage) messages.getItemAtPosition(1)).body);
        // The row menu: Forward sends the long-pressed message's text.
        messages.showContextMenuForChild(messages.getChildAt(0));
        android.app.AlertDialog menu = (android.app.AlertDialog) latest();
        assertEquals(m.getString(R.string.menu_forward), menu.getListView().getItemAtPosition(0).toString());
        menu.getListView().performItemClick(null, 0, 0);
        Intent chooser = shadowOf(m).getNextStartedActivity();
        // The chooser wraps the share intent in EXTRA_INTENT; its EXTRA_TEXT is the body of the
        // long-pressed row, the newest one.
        assertEquals("third", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void sendUploadsToTheDriveOrShares() throws Exception {
        File file = backup("send.xml", "111", "1000", "x");
        AppPreferences.getInstance(app).setAccountName("user@example.com");
        main a = start();
        a.findViewById(R.id.mSendButton).performClick();
        pick(a, file);
        // Item 1 of the send menu shares the file; item 0 uploads it, and the uploaded copy must
        // read back equal to the file.
        item(1);
        assertShared(a, file);
        a.findViewById(R.id.mSendButton).performClick();
        pick(a, file);
        item(0);
        done(a.getString(R.string.upload_finished));
        assertEquals(read(file), read(drive("sms", "send.xml")));
    }

    @Test
    public void deleteBackupsRemovesTheTickedFiles() throws Exception {
        File gone = backup("a.xml");
        File kept = backup("b.xml");
        main a = start();
        a.findViewById(R.id.mDeleteBackupsButton).performClick();
        // Only gone is ticked, so b.xml must survive.
        pick(a, null, gone);
        assertEquals(a.getString(R.string.delete_backup_completed), message());
        assertFalse(gone.exists());
        assertTrue(kept.exists());
    }

    @Test
    public void deleteAllRemovesEverySmsAndMmsAfterTwoConfirmations() throws Exception {
        sms("111", 1000L, "a");
        ContentValues mms = new ContentValues();
        mms.put("sub", "picture");
        app.getContentResolver().insert(Uri.parse("content://mms"), mms);
        final main a = start();
        a.findViewById(R.id.mDeleteButton).performClick();
        // The first OK leads to a second confirmation; SMS and MMS are deleted, and the count is
        // redrawn to 0, only after the second.
        button(OK);
        assertEquals(a.getString(R.string.delete_confirm_text), message());
        button(OK);
        await(() -> text(a, R.id.currentCount).equals(count(a, 0)));
        assertEquals("", bodies(SMS));
        assertEquals("", bodies(Uri.parse("content://mms")));
    }

    @Test
    public void autoBackupKeepsMultiLineAndEscapedTextThroughAReadBack() throws Exception {
        // The body holds a newline, a tag, an ampersand, both kinds of quote and the literal text
        // &quot;, which must come back as those six characters rather than as a quote sign.
        String body = "line 1\nline 2 <b> & \"q\" 'a' &quot;";
        sms("111", 1000L, body);
        assertTrue(SmsProvider.getInstance(app).backupToFile());
        // The file written by backupToFile is found through the last-auto-backup URI that the
        // preferences then hold.
        String path = Uri.parse(AppPreferences.getInstance(app).getLastAutoBackupSmsFile()).getPath();
        final ArrayList<SmsMessage> read = new ArrayList<SmsMessage>();
        // isCancelled always answers false, so the whole file is read into the list.
        SmsProvider.readBackup(new FileInputStream(path), new SmsReadCallback() {
            public void onMessage(SmsMessage message) {
                read.add(message);
            }

            public void onReadFinished() {
            }

            public boolean isCancelled() {
                return false;
            }
        });
        assertEquals(1, read.size());
        assertEquals("111 1000 " + body, read.get(0).address + " " + read.get(0).date + " " + read.get(0).body);
    }
}
