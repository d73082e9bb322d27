/*
 * Drives the contacts screen main on Robolectric, with DeviceContactsProvider registered for the
 * contacts authority: backups write .vcf files into category(1), restores insert each card through
 * ContactsContract, and view, send and delete act on files picked there. Each test builds the
 * screen with start(), clicks a button and answers the dialogs that follow through JobTestSupport
 * helpers such as button, pick and item. The jobs finish in the background, so results are polled
 * with await or awaitMessage. The contact, contacts, data and rows helpers seed the provider and
 * read it back in _id order, so expected lists follow insertion order.
 */
package com.priveria.allbackup.contacts;

import static com.priveria.allbackup.calllogs.JobTestSupport.assertShared;
import static com.priveria.allbackup.calllogs.JobTestSupport.await;
import static com.priveria.allbackup.calllogs.JobTestSupport.button;
import static com.priveria.allbackup.calllogs.JobTestSupport.category;
import static com.priveria.allbackup.calllogs.JobTestSupport.done;
import static com.priveria.allbackup.calllogs.JobTestSupport.drive;
import static com.priveria.allbackup.calllogs.JobTestSupport.item;
import static com.priveria.allbackup.calllogs.JobTestSupport.latest;
import static com.priveria.allbackup.calllogs.JobTestSupport.message;
import static com.priveria.allbackup.calllogs.JobTestSupport.pick;
import static com.priveria.allbackup.calllogs.JobTestSupport.read;
import static com.priveria.allbackup.calllogs.JobTestSupport.started;
import static com.priveria.allbackup.calllogs.JobTestSupport.text;
import static com.priveria.allbackup.calllogs.JobTestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.providers.contacts.DeviceContactsProvider;
import com.priveria.allbackup.calllogs.JobTestSupport;
import com.priveria.allbackup.restore.AppPreferences;
import com.priveria.allbackup.restore.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The contacts screen's jobs, on the device's contacts provider (stand-in) and the vCard stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ContactsJobsTest {
    /**
     * Two version 3.0 cards: Ann has a phone and an email, Bob only an email, so after a restore
     * the has-phone column reads 1 and 0 and only Ann has a phone row.
     */
    private static final String TWO_CARDS = "BEGIN:VCARD\nVERSION:3.0\nN:Lee;Ann;;;\nFN:Ann Lee\nTEL;TYPE=CELL:555-0101\n"
            + "EMAIL;TYPE=INTERNET:ann@example.com\nEND:VCARD\nBEGIN:VCARD\nVERSION:3.0\nN:Roe;Bob;;;\nFN:Bob Roe\n"
            + "EMAIL:bob@example.com\nEND:VCARD\n";

    private Application app;

    @Before
    public void setUp() throws Exception {
        // The Application returned by reset is kept for content resolver calls and preferences; no
        // class is passed here, and the listed permissions cover reading and writing contacts,
        // accounts and external storage.
        app = JobTestSupport.reset(null, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers the provider under the contacts authority, so the ContactsContract URIs used
        // by the screen and by these helpers all reach the same data.
        Robolectric.setupContentProvider(DeviceContactsProvider.class, "com.android.contacts");
    }

    @Test
    public void backupAllWritesOneCardPerContactOverAnExistingFileAndSendsIt() throws Exception {
        contact("Ann Lee", "555-0101", "ann@example.com");
        contact("Bob Roe", null, "bob@example.com");
        // Each NOTE holds 200 'x' characters, so three old cards make the existing file far longer
        // than the two new ones; the later checks that it ends with END:VCARD and holds no "Cara"
        // show it is truncated, not overwritten only at its start.
        String card = "BEGIN:VCARD\nVERSION:3.0\nFN:Cara Old\nNOTE:" + new String(new char[200]).replace('\0', 'x') + "\nEND:VCARD\n";
        File file = write(new File(category(1), "all.vcf"), card + card + card);
        main a = start();

        backup(a, R.id.mBackupButton, "all");
        // The file already exists, so the job asks before overwriting; the positive answer lets
        // the write go ahead.
        awaitMessage("The file all.vcf already exists. Overwrite it?");
        button(DialogInterface.BUTTON_POSITIVE);
        // The last-backup line shows the item count once the write ends, here one per contact.
        await(() -> text(a, R.id.lastBackupText).contains("(2 items)"));
        done("Contacts backup completed.");
        String vcf = read(file);
        // Splitting with limit -1 keeps trailing empty parts, so n occurrences give n + 1 pieces;
        // two cards give 3 pieces and 3 - 1 = 2.
        assertEquals(vcf, 2, vcf.split("BEGIN:VCARD", -1).length - 1);
        // Lines in the written file end with CRLF, and none of the old cards' text survives.
        assertTrue(vcf, vcf.endsWith("END:VCARD\r\n") && !vcf.contains("Cara"));
        assertTrue(vcf, vcf.startsWith("BEGIN:VCARD\r\n") && vcf.contains("FN:Ann Lee") && vcf.contains("FN:Bob Roe"));
        assertTrue(vcf, vcf.contains("555-0101") && vcf.contains("ann@example.com") && vcf.contains("bob@example.com"));

        // The completion dialog offers sharing through its btnOthers button; assertShared checks
        // that the backup file is what gets shared.
        latest().findViewById(R.id.btnOthers).performClick();
        assertShared(a, file);
    }

    @Test
    public void backupWithThePhoneOnlyButtonLeavesOutContactsWithoutPhone() throws Exception {
        // Bob has no phone, so the phone-only backup finds nothing and shows the no-contacts
        // message.
        contact("Bob Roe", null, "bob@example.com");
        main a = start();
        backup(a, R.id.mBackupButton2, "phones");
        awaitMessage("There are no contacts to back up.");

        contact("Ann Lee", "555-0101", "ann@example.com");
        backup(a, R.id.mBackupButton2, "phones");
        // With Ann added, the same button writes one card, and Bob is still left out.
        await(() -> text(a, R.id.lastBackupText).contains("(1 items)"));
        String vcf = read(new File(category(1), "phones.vcf"));
        assertTrue(vcf, vcf.contains("FN:Ann Lee") && !vcf.contains("Bob"));

        // Opening the name dialog again offers a name starting with contacts_, not the "phones"
        // typed before.
        a.findViewById(R.id.mBackupButton2).performClick();
        String offered = ((EditText) latest().findViewById(R.id.edit_filename)).getText().toString();
        assertTrue("a fresh name, not the last one: " + offered, offered.startsWith("contacts_"));
    }

    @Test
    public void restoreAddsEachCardAsAContactAndOffersToViewThem() throws Exception {
        main a = start();
        a.findViewById(R.id.mRestoreButton).performClick();
        // pick answers the file chooser that the restore button opened, with the file just
        // written.
        pick(a, write(new File(category(1), "two.vcf"), TWO_CARDS));
        // The count line reaching 2 is the sign that the restore has inserted both cards.
        await(() -> text(a, R.id.currentCount).equals("Contacts on this device: 2"));
        assertEquals(Arrays.asList("Ann Lee 1", "Bob Roe 0"), contacts());
        assertEquals(Arrays.asList("Ann Lee 555-0101"), data(Phone.CONTENT_ITEM_TYPE));
        assertEquals(Arrays.asList("Ann Lee ann@example.com", "Bob Roe bob@example.com"), data(Email.CONTENT_ITEM_TYPE));

        done("Contacts restore completed.");
        // After the completion dialog is answered through done, the screen starts an ACTION_VIEW
        // intent on the contacts list.
        assertEquals(Contacts.CONTENT_URI, started(a, Intent.ACTION_VIEW).getData());
    }

    @Test
    public void restoreOfAnOlderVersionFileGoesToTheFallbackParser() throws Exception {
        main a = start();
        a.findViewById(R.id.mRestoreButton).performClick();
        // A version 2.1 card with quoted-printable UTF-8 name fields; the expected display name
        // below shows the fallback parser decodes them.
        pick(a, write(new File(category(1), "old.vcf"), "BEGIN:VCARD\r\nVERSION:2.1\r\n"
                + "N;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:M=C3=BCller;J=C3=BCrgen;;;\r\n"
                + "FN;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:J=C3=BCrgen M=C3=BCller\r\nTEL;CELL:555-0199\r\nEND:VCARD\r\n"));
        await(() -> text(a, R.id.currentCount).endsWith(": 1"));
        assertEquals(Arrays.asList("J\u00fcrgen M\u00fcller 555-0199"), data(Phone.CONTENT_ITEM_TYPE));
    }

    @Test
    public void restoreOfAVersionNoParserTakesSaysItHoldsNoContacts() throws Exception {
        main a = start();
        a.findViewById(R.id.mRestoreButton).performClick();
        // No parser takes VERSION:4.0, so the file counts as holding no contacts and nothing is
        // inserted.
        pick(a, write(new File(category(1), "new.vcf"), "BEGIN:VCARD\nVERSION:4.0\nFN:Ann Lee\nEND:VCARD\n"));
        awaitMessage("The backup file holds no contacts.");
        assertEquals(Arrays.asList(), contacts());
    }

    @Test
    public void backupThatCannotOpenItsFileSaysItFailed() throws Exception {
        contact("Ann Lee", "555-0101", "ann@example.com");
        // A directory stands where all.vcf would go: it counts as an existing file, so the
        // overwrite question still comes, but the job cannot open it for writing and reports
        // failure.
        new File(category(1), "all.vcf").mkdirs();
        main a = start();
        backup(a, R.id.mBackupButton, "all");
        awaitMessage("The file all.vcf already exists. Overwrite it?");
        button(DialogInterface.BUTTON_POSITIVE);
        awaitMessage("Backup failed.");
        // A failed backup leaves the last-backup line without an item count.
        assertFalse(text(a, R.id.lastBackupText).contains("items"));
    }

    @Test
    public void restoreOfAFileWithoutCardsSaysSo() throws Exception {
        main a = start();
        a.findViewById(R.id.mRestoreButton).performClick();
        // countVcards takes only lines that start with BEGIN:VCARD.
        pick(a, write(new File(category(1), "none.vcf"), "not a card\n  BEGIN:VCARD\n"));
        // No await here: the message is expected as soon as pick returns.
        assertEquals("The backup file holds no contacts.", message());
        assertEquals(Arrays.asList(), contacts());
    }

    @Test
    public void viewShowsTheCardsAHundredAPage() throws Exception {
        StringBuilder cards = new StringBuilder();
        // 101 cards, one more than a page of 100, so the second page holds only Person 101.
        for (int i = 1; i <= 101; i++) cards.append("BEGIN:VCARD\nVERSION:3.0\nFN:Person ").append(i).append("\nEND:VCARD\n");
        main a = start();
        a.findViewById(R.id.mViewButton).performClick();
        pick(a, write(new File(category(1), "many.vcf"), cards.toString()));
        // Robolectric only records the started activity, so the view screen is built from that
        // recorded intent.
        AllContactsActivity view = Robolectric.buildActivity(AllContactsActivity.class,
                started(a, AllContactsActivity.class.getName())).setup().get();

        // The trailing newline keeps Person 100 from matching a longer name; the first page ends
        // at card 100 and hides the previous button.
        await(() -> text(view, R.id.text).contains("FN:Person 100\n"));
        assertFalse(text(view, R.id.text).contains("Person 101"));
        assertEquals(View.GONE, view.prevButton.getVisibility());
        view.nextButton.performClick();
        // The next page starts at card 101 and, as the last page, hides the next button.
        await(() -> text(view, R.id.text).startsWith("BEGIN:VCARD\nVERSION:3.0\nFN:Person 101\n"));
        assertEquals(View.GONE, view.nextButton.getVisibility());
        view.prevButton.performClick();
        // Going back shows card 1 first again; because of the newline, "FN:Person 1\n" cannot
        // match Person 10 or Person 100.
        await(() -> text(view, R.id.text).startsWith("BEGIN:VCARD\nVERSION:3.0\nFN:Person 1\n"));
        assertEquals(View.VISIBLE, view.nextButton.getVisibility());
    }

    @Test
    public void sendGoesToTheShareChooserOrTheDriveContactsFolder() throws Exception {
        // The drive choice below is taken with an account name already stored.
        AppPreferences.getInstance(app).setAccountName("user@example.com");
        File backup = write(new File(category(1), "two.vcf"), TWO_CARDS);
        main a = start();

        a.findViewById(R.id.mSendButton).performClick();
        pick(a, backup);
        // In the send choice list, item 1 shares the file through the chooser and item 0 uploads
        // it to the drive's contacts folder.
        item(1);
        assertShared(a, backup);

        a.findViewById(R.id.mSendButton).performClick();
        pick(a, backup);
        item(0);
        // The upload runs in the background, so the test waits for the drive copy to appear before
        // comparing its text.
        await(() -> drive("contacts", "two.vcf").exists());
        assertEquals(TWO_CARDS, read(drive("contacts", "two.vcf")));
    }

    @Test
    public void deleteBackupFilesRemovesThePickedFiles() throws Exception {
        File one = write(new File(category(1), "one.vcf"), TWO_CARDS);
        File two = write(new File(category(1), "two.vcf"), TWO_CARDS);
        main a = start();
        a.findViewById(R.id.mDeleteBackupsButton).performClick();
        // Both files are picked in one go, both are removed, and a single confirmation message is
        // shown.
        pick(a, null, one, two);
        assertEquals("Backup file deleted.", message());
        assertFalse(one.exists() || two.exists());
    }

    @Test
    public void deleteAllContactsAfterTwoConfirmations() throws Exception {
        contact("Ann Lee", "555-0101", "ann@example.com");
        contact("Bob Roe", null, "bob@example.com");
        main a = start();
        await(() -> text(a, R.id.currentCount).endsWith(": 2"));
        a.findViewById(R.id.mDeleteButton).performClick();
        // Deleting all contacts needs two positive answers in a row before anything is removed.
        button(DialogInterface.BUTTON_POSITIVE);
        button(DialogInterface.BUTTON_POSITIVE);
        await(() -> text(a, R.id.currentCount).endsWith(": 0"));
        assertEquals(Arrays.asList(), contacts());
        // No email rows remain either, so the data rows go with the contacts.
        assertEquals(Arrays.asList(), data(Email.CONTENT_ITEM_TYPE));
    }

    /** Waits for the dialog with this message, which the screen shows after its background work. */
    private static void awaitMessage(String expected) throws Exception {
        // latest() may still be an earlier dialog or one without a message view, so the check
        // needs it showing, a message view present and the exact text.
        await(() -> {
            TextView text = (TextView) latest().findViewById(android.R.id.message);
            return latest().isShowing() && text != null && expected.equals(text.getText().toString());
        });
    }

    private main start() {
        // The screen is started with an explicit Intent for main, and setup() runs it through its
        // lifecycle.
        return Robolectric.buildActivity(main.class, new Intent(app, main.class)).setup().get();
    }

    /**
     * Clicks a backup button, types the name without extension into the filename dialog and
     * confirms; the job adds .vcf, as all.vcf and phones.vcf in the tests show.
     */
    private static void backup(main a, int button, String name) {
        a.findViewById(button).performClick();
        ((EditText) latest().findViewById(R.id.edit_filename)).setText(name);
        button(DialogInterface.BUTTON_POSITIVE);
    }

    /** A local contact with a name and, where given, a phone and an email. */
    private void contact(String name, String phone, String email) {
        // A raw contact with no values; its id, parsed from the returned URI, links the data rows
        // below.
        long raw = ContentUris.parseId(app.getContentResolver().insert(RawContacts.CONTENT_URI, new ContentValues()));
        String[][] rows = {{StructuredName.CONTENT_ITEM_TYPE, name}, {Phone.CONTENT_ITEM_TYPE, phone}, {Email.CONTENT_ITEM_TYPE, email}};
        for (String[] row : rows) {
            // Null values get no row, so a contact without a phone reads 0 in the has-phone
            // column.
            if (row[1] == null) continue;
            ContentValues v = new ContentValues();
            v.put(Data.RAW_CONTACT_ID, raw);
            v.put(Data.MIMETYPE, row[0]);
            v.put(Data.DATA1, row[1]);
            v.put(Data.DATA2, 2);
            app.getContentResolver().insert(Data.CONTENT_URI, v);
        }
    }

    /** Each contact as "display name, has phone number". */
    private List<String> contacts() {
        return rows(Contacts.CONTENT_URI, new String[] {Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER}, null);
    }

    /** Each data row of the kind as "display name, value". */
    private List<String> data(String mimeType) {
        return rows(Data.CONTENT_URI, new String[] {Data.DISPLAY_NAME, Data.DATA1}, mimeType);
    }

    private List<String> rows(android.net.Uri uri, String[] columns, String mimeType) {
        List<String> rows = new ArrayList<String>();
        // Without a MIME type there is no selection; rows are sorted by _id so the lists follow
        // insertion order.
        Cursor c = app.getContentResolver().query(uri, columns, mimeType == null ? null : Data.MIMETYPE + "=?",
                mimeType == null ? null : new String[] {mimeType}, "_id");
        while (c.moveToNext()) rows.add(c.getString(0) + " " + c.getString(1));
        // The cursor is closed once all rows are read.
        c.close();
        return rows;
    }
}
