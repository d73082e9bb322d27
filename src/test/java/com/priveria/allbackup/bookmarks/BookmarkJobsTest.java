/*
 * Drives BookmarkActivity and AllBookmarksActivity under Robolectric, over two
 * DeviceBookmarksProvider instances registered at the BROWSER and CHROME authorities. Each test
 * seeds rows with add, starts the activity and clicks a button. It then answers dialogs and file
 * pickers through JobTestSupport helpers. Finally it checks the written XML, the bookmark rows
 * read by rows, or the dialog message. FILE is a two-bookmark backup in the format the backup
 * writes, and it is reused by the restore, view, send and delete tests. The last test calls
 * BookmarkHelper's XML writer and parser directly.
 */
package com.priveria.allbackup.bookmarks;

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
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.provider.DocumentFile;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.providers.browser.DeviceBookmarksProvider;
import com.priveria.allbackup.calllogs.JobTestSupport;
import com.priveria.allbackup.restore.AppPreferences;
import com.priveria.allbackup.restore.R;
import com.priveria.allbackup.restore.ads.NativeAdDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The bookmark screen's jobs, on the device's browser and Chrome providers (stand-ins). */
@RunWith(RobolectricTestRunner.class)
public class BookmarkJobsTest {
    /**
     * The ampersand must appear escaped as &amp; in the XML, as FILE and the backup assertion
     * show.
     */
    private static final String AMP_URL = "http://a.example/?q=1&r=2";
    /**
     * The restore tests alter this text to make damaged files: they drop News's date attribute, or
     * join the declaration and root lines. The root line carries the count.
     */
    private static final String FILE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<allBookmarks count=\"2\">\n"
            + "\t<bookmark title=\"Search\" folder=\"\" visits=\"3\" date=\"100\" url=\"http://a.example/?q=1&amp;r=2\" created=\"50\" />\n"
            + "\t<bookmark title=\"News\" folder=\"\" visits=\"1\" date=\"200\" url=\"http://n.example/\" icon=\"AQID\" />\n"
            + "\t</allBookmarks>";
    private static final Uri BROWSER = BookmarkHelper.browserUri;
    private static final Uri CHROME = BookmarkHelper.chromeUri;

    private Application app;

    @Before
    public void setUp() throws Exception {
        // reset grants both storage permissions. chromeCount is static, so it is zeroed to keep
        // one test's value from reaching the next.
        app = JobTestSupport.reset(null, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        BookmarkHelper.chromeCount = 0;
        // One provider class serves both authorities; each setup call makes a separate instance
        // with its own rows.
        Robolectric.setupContentProvider(DeviceBookmarksProvider.class, "browser");
        Robolectric.setupContentProvider(DeviceBookmarksProvider.class, "com.android.chrome.browser");
    }

    @Test
    public void backupWritesBrowserAndChromeBookmarksSendsThemAndAsksBeforeOverwriting() throws Exception {
        AppPreferences.getInstance(app).setAccountName("user@example.com");
        // Rows with bookmark 0 are history only and must not be backed up; the favicon bytes are
        // written as the icon attribute.
        add(BROWSER, "Search", AMP_URL, 1, new byte[] {1, 2, 3});
        add(BROWSER, "Visited only", "http://h.example/", 0, null);
        add(CHROME, "News", "http://n.example/", 1, null);
        BookmarkActivity a = start();

        backup(a, "mine");
        // (2 items) means Search and News; the history-only row is left out.
        await(() -> text(a, R.id.lastBackupText).contains("(2 items)"));
        // Backups land in category(3), and the typed name gets .xml appended.
        String xml = read(new File(category(3), "mine.xml"));
        assertTrue(xml, xml.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<allBookmarks count=\"2\">\n\t<bookmark title=\"Search\""));
        assertTrue(xml, xml.contains("url=\"http://a.example/?q=1&amp;r=2\" ") && xml.contains("icon=\"AQID\""));
        assertTrue(xml, xml.contains("title=\"News\"") && !xml.contains("Visited only"));
        done("Bookmarks backup completed.");
        // Sends the finished backup to the drive folder named bookmarks.
        latest().findViewById(R.id.btnDrive).performClick();
        await(() -> drive("bookmarks", "mine.xml").exists());

        add(BROWSER, "Mail", "http://m.example/", 1, null);
        // A name already ending in .xml targets the same file, so the overwrite prompt appears.
        backup(a, "mine.xml");
        assertEquals("The file mine.xml already exists. Overwrite it?", message());
        button(DialogInterface.BUTTON_POSITIVE);
        await(() -> text(a, R.id.lastBackupText).contains("(3 items)"));
        // backupFile points at the rewritten file, which now counts three.
        assertTrue(read(new File(a.backupFile.getUri().getPath())).contains("<allBookmarks count=\"3\">\n"));
    }

    @Test
    public void backupThatCannotOpenItsFileSaysItFailed() throws Exception {
        add(BROWSER, "Search", AMP_URL, 1, null);
        // A directory at the target path makes the file impossible to open for writing; the
        // existing path also triggers the overwrite prompt answered below.
        new File(category(3), "mine.xml").mkdirs();
        BookmarkActivity a = start();
        backup(a, "mine");
        button(DialogInterface.BUTTON_POSITIVE);
        // progressBarDialog is nulled when the job ends, failed or not.
        await(() -> a.progressBarDialog == null);
        assertEquals("Backup failed.", message());
        // No item count is shown, so the last-backup text was not updated.
        assertFalse(text(a, R.id.lastBackupText).contains("items"));
    }

    @Test
    public void backupWithNoBookmarksSaysSo() throws Exception {
        BookmarkActivity a = start();
        // With no rows at all, the job stops before creating any file.
        backup(a, "none");
        assertEquals("There are no bookmarks to back up.", message());
        assertFalse(new File(category(3), "none.xml").exists());
    }

    @Test
    public void restoreToBrowserSkipsBookmarksAlreadyThere() throws Exception {
        add(BROWSER, "Search", AMP_URL, 1, null);
        BookmarkActivity a = start();
        assertEquals("Chrome is not installed", View.GONE, a.findViewById(R.id.mBookmarkRestoreChromeButton).getVisibility());

        a.findViewById(R.id.mBookmarkRestoreButton).performClick();
        pick(a, write(new File(category(3), "two.xml"), FILE));
        // Search was already in the browser table, yet the count ends at 2, so it was not inserted
        // twice.
        await(() -> text(a, R.id.currentCount).endsWith(": 2"));
        assertEquals(Arrays.asList("Search " + AMP_URL, "News http://n.example/"), rows(BROWSER));
        assertEquals(Arrays.asList(), rows(CHROME));
    }

    @Test
    public void restoreGoesOnWhenTheBrowserGivesNoCursor() throws Exception {
        // No stock browser provider: its query gives null, and Robolectric records the inserts.
        ShadowContentResolver.registerProviderInternal("browser", null);
        BookmarkActivity a = start();
        a.findViewById(R.id.mBookmarkRestoreButton).performClick();
        pick(a, write(new File(category(3), "two.xml"), FILE));
        // Restore completes even without a cursor to check duplicates against, inserting both
        // entries.
        done("Bookmarks restore completed.");
        List<String> inserted = new ArrayList<String>();
        for (ShadowContentResolver.InsertStatement s : shadowOf(app.getContentResolver()).getInsertStatements()) {
            inserted.add(s.getUri() + " " + s.getContentValues().getAsString("title"));
        }
        // Inserts go to BROWSER in file order, and none go to CHROME, which is not installed here.
        assertEquals(Arrays.asList(BROWSER + " Search", BROWSER + " News"), inserted);
    }

    @Test
    public void restoreToChromeWhenChromeIsInstalled() throws Exception {
        // A package named com.android.chrome makes the CHROME restore button shown and sends
        // restores there.
        PackageInfo chrome = new PackageInfo();
        chrome.packageName = "com.android.chrome";
        shadowOf(app.getPackageManager()).installPackage(chrome);
        BookmarkActivity a = start();

        a.findViewById(R.id.mBookmarkRestoreChromeButton).performClick();
        pick(a, write(new File(category(3), "two.xml"), FILE));
        await(() -> text(a, R.id.currentCount).endsWith(": 2"));
        assertEquals(Arrays.asList("Search " + AMP_URL, "News http://n.example/"), rows(CHROME));
        assertEquals(Arrays.asList(), rows(BROWSER));
        Cursor c = app.getContentResolver().query(CHROME, new String[] {"favicon"}, "title='News'", null, null);
        c.moveToFirst();
        // News's icon attribute from FILE is restored as this favicon blob.
        assertTrue(Arrays.equals(new byte[] {1, 2, 3}, c.getBlob(0)));
        c.close();
    }

    @Test
    public void restoreOfADamagedFileDoesNotSayItCompleted() throws Exception {
        BookmarkActivity a = start();
        a.findViewById(R.id.mBookmarkRestoreButton).performClick();
        // Without its date, the second entry is dropped: Search is restored, News is not, and no
        // completion dialog follows.
        pick(a, write(new File(category(3), "bad.xml"), FILE.replace(" date=\"200\"", "")));
        await(() -> text(a, R.id.currentCount).endsWith(": 1"));
        assertFalse(latest() instanceof NativeAdDialog);
        assertEquals(Arrays.asList("Search " + AMP_URL), rows(BROWSER));
    }

    @Test
    public void restoreOfAFileWithoutCountLineSaysItHoldsNoBookmarks() throws Exception {
        BookmarkActivity a = start();
        a.findViewById(R.id.mBookmarkRestoreButton).performClick();
        // With the declaration and root on one line, the line the count is read from is gone, so
        // the file reads as empty and nothing is inserted.
        pick(a, write(new File(category(3), "flat.xml"), FILE.replace("?>\n<allBookmarks", "?><allBookmarks")));
        assertEquals("The backup file holds no bookmarks.", message());
        assertEquals(Arrays.asList(), rows(BROWSER));
    }

    @Test
    public void viewListsTheBackupAndOpensATappedUrl() throws Exception {
        BookmarkActivity a = start();
        a.findViewById(R.id.mViewButton).performClick();
        File two = write(new File(category(3), "two.xml"), FILE);
        pick(a, two);
        Intent view = started(a, AllBookmarksActivity.class.getName());
        // BookmarkActivity only records the start, so its intent is replayed into a freshly built
        // AllBookmarksActivity.
        AllBookmarksActivity list = Robolectric.buildActivity(AllBookmarksActivity.class, view).setup().get();
        // Robolectric's removeDialog forgets the dialog without dismissing it, so the id is checked.
        await(() -> list.adapter.getCount() == 2 && shadowOf(list).getDialogById(R.string.waiting) == null);

        ListView lv = (ListView) list.findViewById(android.R.id.list);
        // Builds row 0 through the adapter: the title goes in conversation_name and the URL in
        // conversation_number.
        View row = list.adapter.getView(0, null, lv);
        assertEquals("Search", ((TextView) row.findViewById(R.id.conversation_name)).getText().toString());
        assertEquals(AMP_URL, ((TextView) row.findViewById(R.id.conversation_number)).getText().toString());
        lv.performItemClick(row, 0, 0);
        assertEquals(Uri.parse(AMP_URL), started(list, Intent.ACTION_VIEW).getData());

        // A reload empties the shown list on the main thread, not on the loader's.
        final List<Thread> clearedOn = new ArrayList<Thread>();
        // This subclass records the thread of every clear call, so the reload's clearing thread
        // can be compared with the test's thread.
        list.items = new ArrayList<Bookmark>() {
            @Override
            public void clear() {
                clearedOn.add(Thread.currentThread());
                super.clear();
            }
        };
        // The adapter must wrap the recording list, since the reload works through list.items and
        // this adapter.
        list.adapter = new BookmarkAdapter(list, list, list.items);
        new BookmarkLoadTask(list).execute(new DocumentFile[] {DocumentFile.fromFile(two)});
        await(() -> list.items.size() == 2 && !clearedOn.isEmpty());
        // There is exactly one clear, on the test thread, which Robolectric runs as the main
        // thread.
        assertEquals(Arrays.asList(Thread.currentThread()), clearedOn);
    }

    @Test
    public void sendGoesToTheShareChooserOrTheDriveBookmarksFolder() throws Exception {
        AppPreferences.getInstance(app).setAccountName("user@example.com");
        File backup = write(new File(category(3), "two.xml"), FILE);
        BookmarkActivity a = start();

        // Send asks for a file and then a target: item 1 is the share chooser, item 0 the drive
        // upload.
        a.findViewById(R.id.mSendButton).performClick();
        pick(a, backup);
        item(1);
        assertShared(a, backup);

        a.findViewById(R.id.mSendButton).performClick();
        pick(a, backup);
        item(0);
        await(() -> drive("bookmarks", "two.xml").exists());
        // The upload copies the file unchanged.
        assertEquals(FILE, read(drive("bookmarks", "two.xml")));
    }

    @Test
    public void deleteBackupFilesRemovesThePickedFiles() throws Exception {
        File one = write(new File(category(3), "one.xml"), FILE);
        File two = write(new File(category(3), "two.xml"), FILE);
        BookmarkActivity a = start();
        a.findViewById(R.id.mDeleteBackupsButton).performClick();
        pick(a, null, one);
        // Only the picked file is removed; two.xml stays.
        assertEquals("Backup file deleted.", message());
        assertFalse(one.exists());
        assertTrue(two.exists());
    }

    @Test
    public void deleteBrowserBookmarksAfterTwoConfirmationsKeepsChrome() throws Exception {
        add(BROWSER, "Search", AMP_URL, 1, null);
        add(BROWSER, "Visited only", "http://h.example/", 0, null);
        add(CHROME, "News", "http://n.example/", 1, null);
        BookmarkActivity a = start();
        // currentCount counts only browser rows with bookmark=1, so it reads 1 here although the
        // browser holds two rows and CHROME one.
        await(() -> text(a, R.id.currentCount).endsWith(": 1"));
        a.findViewById(R.id.mDeleteBookmarksButton).performClick();
        // Each of the two prompts is answered positive.
        button(DialogInterface.BUTTON_POSITIVE);
        button(DialogInterface.BUTTON_POSITIVE);
        await(() -> text(a, R.id.currentCount).endsWith(": 0"));
        assertEquals(Arrays.asList(), rows(BROWSER));
        assertEquals(Arrays.asList("News http://n.example/"), rows(CHROME));
        // The unfiltered query still finds the history row, so only bookmark rows were deleted,
        // and CHROME kept News.
        Cursor c = app.getContentResolver().query(BROWSER, null, null, null, null);
        assertEquals("history rows stay", 1, c.getCount());
        c.close();
    }

    @Test
    public void markupInTitlesAndUrlsSurvivesTheRoundTrip() throws Exception {
        Bookmark b = new Bookmark();
        // The title and URL between them hold &, <, > and both kinds of quote, so all of them must
        // be escaped and restored.
        b.title = "Tom & \"Jerry\" <3 'you'";
        b.url = AMP_URL + "&s=<x>";
        b.date = 5;
        final List<Bookmark> read = new ArrayList<Bookmark>();
        // Wraps one bookmark in the root line with its count and a newline, as the parser needs,
        // as the flat-file test shows.
        String xml = "<allBookmarks count=\"1\">\n\t" + BookmarkHelper.bookmarkToXml(b) + "\n\t</allBookmarks>";
        // The callback only collects parsed bookmarks; onFinished has nothing to check here.
        BookmarkHelper.parseBookmarks(new ByteArrayInputStream(xml.getBytes("UTF-8")), new BookmarkCallback() {
            public void onBookmark(Bookmark bookmark) {
                read.add(bookmark);
            }

            public void onFinished() {
            }
        });
        assertEquals(b.title, read.get(0).title);
        assertEquals(b.url, read.get(0).url);
    }

    private BookmarkActivity start() {
        // setup runs the lifecycle through resume, so the views are ready for clicks.
        return Robolectric.buildActivity(BookmarkActivity.class, new Intent(app, BookmarkActivity.class)).setup().get();
    }

    /**
     * Opens the name dialog, types the name and presses OK; any further prompt is left to the
     * caller.
     */
    private static void backup(BookmarkActivity a, String name) {
        a.findViewById(R.id.mBookmarkBackupButton).performClick();
        ((EditText) latest().findViewById(R.id.edit_filename)).setText(name);
        button(DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Inserts one provider row with fixed visits, date and created; bookmark 1 marks a bookmark, 0
     * a history-only row.
     */
    private void add(Uri uri, String title, String url, int bookmark, byte[] favicon) {
        ContentValues v = new ContentValues();
        v.put("title", title);
        v.put("url", url);
        v.put("bookmark", bookmark);
        v.put("visits", 2);
        v.put("date", 1000L);
        v.put("created", 900L);
        v.put("favicon", favicon);
        app.getContentResolver().insert(uri, v);
    }

    private List<String> rows(Uri uri) {
        List<String> rows = new ArrayList<String>();
        // Returns bookmark rows only, in _id order, each as "title url".
        Cursor c = app.getContentResolver().query(uri, new String[] {"title", "url"}, "bookmark=1", null, "_id");
        while (c.moveToNext()) rows.add(c.getString(0) + " " + c.getString(1));
        c.close();
        return rows;
    }
}
