/*
 * Checks the drive jobs end to end: uploading a backup file with the account choice, browsing
 * folders, downloading ticked files, and reporting a copy that fails partway. Every test starts
 * from reset, which returns the application and is given the call log and storage permissions. The
 * call log screen is the entry point for uploads; send taps its send button, picks a file and
 * takes the first list entry. Because uploads and downloads finish off the main thread, the tests
 * wait with await for a file to appear or a toast to show. openContactsFolder is shared by the
 * browse and failure tests, since both start from the drive's root listing.
 */
package com.priveria.allbackup.restore;

import static com.priveria.allbackup.calllogs.JobTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.android.providers.calllog.CallLogProvider;
import com.google.android.gms.drive.Metadata;
import com.priveria.allbackup.app.PackageUtils;
import com.priveria.allbackup.calllogs.CallLogManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Drive jobs: send a backup with the account choice, browse the drive and download. */
@RunWith(RobolectricTestRunner.class)
public class DriveJobsTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = reset(CallLogManager.class, Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The call log screen reads this provider under the "call_log" authority, so it must be
        // registered before that screen is built.
        Robolectric.setupContentProvider(CallLogProvider.class, "call_log");
    }

    private void send(com.priveria.allbackup.calllogs.main screen, File file) {
        screen.findViewById(R.id.mSendButton).performClick();
        pick(screen, file);
        item(0);
    }

    @Test
    public void sendAsksForTheAccountOnceThenUploadsIntoTheCategoryFolder() throws Exception {
        // Two accounts are added so the app cannot choose on its own and must show the account
        // dialog.
        for (String name : new String[]{"a@example.com", "b@example.com"})
            shadowOf(AccountManager.get(app)).addAccount(new Account(name, "com.google"));
        // Files in category 2 end up in the drive's "logs" folder, as the checks below show.
        File one = write(new File(category(2), "one.xml"), "<alllogs count=\"0\">\n</alllogs>");
        File two = write(new File(category(2), "two.xml"), "<alllogs count=\"0\">\n</alllogs>");
        com.priveria.allbackup.calllogs.main screen = Robolectric.buildActivity(com.priveria.allbackup.calllogs.main.class)
                .setup().get();
        send(screen, one);
        assertEquals(app.getString(R.string.choose_one_account),
                ((TextView) latest().findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        item(1);
        done(app.getString(R.string.upload_finished));
        assertEquals(read(one), read(drive("logs", "one.xml")));
        assertEquals("b@example.com", AppPreferences.getInstance(app).getAccountName());

        // With the account saved, the second send shows no dialog, so the test only waits for the
        // file on the drive.
        send(screen, two);
        await(() -> drive("logs", "two.xml").exists());
        // the folders found or made by the first upload are kept for the next ones
        assertFalse(AppPreferences.getInstance(app).getDriveId("AllBackupRestore").isEmpty());
        assertFalse(AppPreferences.getInstance(app).getDriveId("logs").isEmpty());
    }

    @Test
    public void browseListsTheDriveAndDownloadsTickedFiles() throws Exception {
        // no account saved: the browser signs in with the device's only one, and browses with it
        shadowOf(AccountManager.get(app)).addAccount(new Account("a@example.com", "com.google"));
        // Two top-level folders, "contacts" and "sms", are what the browser's root listing must
        // show.
        File remote = write(drive("contacts", "c.vcf"), "BEGIN:VCARD\nFN:Ann\nEND:VCARD\n");
        write(drive("sms", "s.xml"), "<smses count=\"0\" />");
        ListDriveFileActivity browser = Robolectric.buildActivity(ListDriveFileActivity.class).setup().get();
        ListView list = openContactsFolder(browser);
        android.view.View row = list.getAdapter().getView(0, null, list);
        // The row shows the size through PackageUtils.formatSize and the date through
        // Date.toLocaleString of the remote file's last-modified time.
        assertEquals(PackageUtils.formatSize(remote.length()), ((TextView) row.findViewById(R.id.size)).getText().toString());
        assertEquals(new java.util.Date(remote.lastModified()).toLocaleString(), ((TextView) row.findViewById(R.id.date)).getText().toString());
        ((CheckBox) row.findViewById(R.id.checkBox)).setChecked(true);
        Button download = (Button) browser.findViewById(R.id.downloadBtn);
        // The button label counts the ticked rows in brackets: one ticked row gives the download
        // label plus "(1)".
        assertEquals(app.getString(R.string.download) + "(1)", download.getText().toString());
        download.performClick();
        await(() -> app.getString(R.string.download_finished).equals(ShadowToast.getTextOfLatestToast()));
        // A downloaded file lands in the local folder of category 1, where contacts backups live.
        assertNotNull(BackupUtils.getCategoryFolder(app, 1).findFile("c.vcf"));
        assertEquals(read(remote), read(new File(category(1), "c.vcf")));

        // The first back press leaves the contacts folder for the two-folder root and keeps the
        // screen open; only a back press at the root finishes it.
        browser.onBackPressed();
        await(() -> list.getAdapter().getCount() == 2);
        assertFalse(browser.isFinishing());
        browser.onBackPressed();
        assertTrue(browser.isFinishing());
    }

    /** Waits for the browser to list the drive's two folders, opens "contacts" and waits for its one file. */
    private static ListView openContactsFolder(ListDriveFileActivity browser) throws Exception {
        ListView list = (ListView) browser.findViewById(R.id.driveList);
        await(() -> list.getAdapter().getCount() == 2);
        // The folder order is not fixed, so the position to click is found by the first item's
        // title.
        int contacts = ((Metadata) list.getAdapter().getItem(0)).getTitle().equals("contacts") ? 0 : 1;
        list.performItemClick(null, contacts, contacts);
        await(() -> list.getAdapter().getCount() == 1);
        return list;
    }

    /** A stream that gives a few bytes, then fails, as a read or write error partway does. */
    private static InputStream failingInput() {
        return new InputStream() {
            // n counts the calls so far: calls with n from 0 to 9 return 'x', and the eleventh
            // call throws.
            int n;

            @Override
            public int read() throws IOException {
                if (n++ < 10)
                    return 'x';
                throw new IOException("read error");
            }
        };
    }

    @Test
    public void aCopyThatFailsPartwayIsReportedAsFailed() throws Exception {
        shadowOf(AccountManager.get(app)).addAccount(new Account("a@example.com", "com.google"));
        // Saving the account first skips the account dialog, so send goes straight to the upload.
        AppPreferences.getInstance(app).setAccountName("a@example.com");
        File one = write(new File(category(2), "one.xml"), "<alllogs count=\"0\">\n</alllogs>");
        // The content resolver now hands out the failing stream for this file's uri, so the upload
        // reads ten bytes and then fails.
        shadowOf(app.getContentResolver()).registerInputStream(Uri.fromFile(one), failingInput());
        com.priveria.allbackup.calllogs.main screen = Robolectric.buildActivity(com.priveria.allbackup.calllogs.main.class)
                .setup().get();
        send(screen, one);
        await(() -> app.getString(R.string.connect_to_google_drive_failed).equals(ShadowToast.getTextOfLatestToast()));
        // A failed upload must leave no partial file on the drive.
        assertFalse(drive("logs", "one.xml").exists());

        write(drive("contacts", "c.vcf"), "BEGIN:VCARD\nFN:Ann\nEND:VCARD\n");
        // The download's local target gets a stream that fails on its first byte, like a full
        // disk.
        shadowOf(app.getContentResolver()).registerOutputStream(Uri.fromFile(new File(category(1), "c.vcf")),
                new OutputStream() {
                    @Override
                    public void write(int b) throws IOException {
                        throw new IOException("no space left");
                    }
                });
        ListDriveFileActivity browser = Robolectric.buildActivity(ListDriveFileActivity.class).setup().get();
        // the drive holds the folder of the failed upload too
        ListView list = openContactsFolder(browser);
        ((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.checkBox)).setChecked(true);
        browser.findViewById(R.id.downloadBtn).performClick();
        // The write failure must surface as the download-failed toast.
        await(() -> app.getString(R.string.download_failed).equals(ShadowToast.getTextOfLatestToast()));
    }
}
