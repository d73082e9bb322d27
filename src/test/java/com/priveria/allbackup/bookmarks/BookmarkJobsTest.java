package com.priveria.allbackup.bookmarks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.providers.browser.DeviceBookmarksProvider;
import com.priveria.allbackup.restore.AppPreferences;
import com.priveria.allbackup.restore.BackupUtils;
import com.priveria.allbackup.restore.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** The bookmark screen's jobs, on the device's browser and Chrome providers (stand-ins). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowXml.class)
public class BookmarkJobsTest {
    private static final String AMP_URL = "http://a.example/?q=1&r=2";
    private static final String FILE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<allBookmarks count=\"2\">\n"
            + "\t<bookmark title=\"Search\" folder=\"\" visits=\"3\" date=\"100\" url=\"http://a.example/?q=1&amp;r=2\" created=\"50\" />\n"
            + "\t<bookmark title=\"News\" folder=\"\" visits=\"1\" date=\"200\" url=\"http://n.example/\" icon=\"AQID\" />\n"
            + "\t</allBookmarks>";

    private Application app;

    @Before
    public void setUp() {
        BackupUtils.storageVolumes = null;
        BookmarkHelper.cachedCount = 0;
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                "com.android.browser.permission.READ_HISTORY_BOOKMARKS", "com.android.browser.permission.WRITE_HISTORY_BOOKMARKS");
        Robolectric.setupContentProvider(DeviceBookmarksProvider.class, "browser");
        Robolectric.setupContentProvider(DeviceBookmarksProvider.class, "com.android.chrome.browser");
    }

    @Test
    public void backupWritesBrowserAndChromeBookmarksAndAsksBeforeOverwriting() throws Exception {
        add(BookmarkHelper.browserUri, "Search", AMP_URL, 1, new byte[] {1, 2, 3});
        add(BookmarkHelper.browserUri, "Visited only", "http://h.example/", 0, null);
        add(BookmarkHelper.chromeUri, "News", "http://n.example/", 1, null);
        BookmarkActivity a = start();

        backup(a, "mine");
        await(() -> text(a, R.id.lastBackupText).contains("(2 items)"));
        String xml = read(new File(BackupUtils.getCategoryPath(app, 3), "mine.xml"));
        assertTrue(xml, xml.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<allBookmarks count=\"2\">\n\t<bookmark title=\"Search\""));
        assertTrue(xml, xml.contains("url=\"http://a.example/?q=1&amp;r=2\" ") && xml.contains("icon=\"AQID\""));
        assertTrue(xml, xml.contains("title=\"News\"") && !xml.contains("Visited only"));

        add(BookmarkHelper.browserUri, "Mail", "http://m.example/", 1, null);
        backup(a, "mine.xml");
        assertEquals("The file mine.xml already exists. Overwrite it?", message(ShadowDialog.getLatestDialog()));
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        await(() -> text(a, R.id.lastBackupText).contains("(3 items)"));
        assertTrue(read(a.backupFile).contains("<allBookmarks count=\"3\">\n"));
    }

    @Test
    public void backupWithNoBookmarksSaysSo() {
        BookmarkActivity a = start();
        backup(a, "none");
        assertEquals("There are no bookmarks to back up.", message(ShadowDialog.getLatestDialog()));
        assertFalse(new File(BackupUtils.getCategoryPath(app, 3), "none.xml").exists());
    }

    @Test
    public void restoreToBrowserSkipsBookmarksAlreadyThere() throws Exception {
        add(BookmarkHelper.browserUri, "Search", AMP_URL, 1, null);
        BookmarkActivity a = start();
        assertEquals("Chrome is not installed", View.GONE, a.findViewById(R.id.mBookmarkRestoreChromeButton).getVisibility());

        pick(a, R.id.mBookmarkRestoreButton, "file", write("two.xml", FILE));
        await(() -> text(a, R.id.currentCount).endsWith(": 2"));
        assertEquals(Arrays.asList("Search " + AMP_URL, "News http://n.example/"), rows(BookmarkHelper.browserUri));
        assertEquals(Arrays.asList(), rows(BookmarkHelper.chromeUri));
    }

    @Test
    public void restoreToChromeWhenChromeIsInstalled() throws Exception {
        PackageInfo chrome = new PackageInfo();
        chrome.packageName = "com.android.chrome";
        shadowOf(app.getPackageManager()).installPackage(chrome);
        BookmarkActivity a = start();
        assertEquals(View.VISIBLE, a.findViewById(R.id.mBookmarkRestoreChromeButton).getVisibility());

        pick(a, R.id.mBookmarkRestoreChromeButton, "file", write("two.xml", FILE));
        await(() -> text(a, R.id.currentCount).endsWith(": 2"));
        assertEquals(Arrays.asList("Search " + AMP_URL, "News http://n.example/"), rows(BookmarkHelper.chromeUri));
        assertEquals(Arrays.asList(), rows(BookmarkHelper.browserUri));
        Cursor c = app.getContentResolver().query(BookmarkHelper.chromeUri, new String[] {"favicon"}, "title='News'", null, null);
        c.moveToFirst();
        assertTrue(Arrays.equals(new byte[] {1, 2, 3}, c.getBlob(0)));
        c.close();
    }

    @Test
    public void restoreOfAFileWithoutCountLineSaysItHoldsNoBookmarks() throws Exception {
        BookmarkActivity a = start();
        pick(a, R.id.mBookmarkRestoreButton, "file", write("flat.xml", FILE.replace("?>\n<allBookmarks", "?><allBookmarks")));
        assertEquals("The backup file holds no bookmarks.", message(ShadowDialog.getLatestDialog()));
        assertEquals(Arrays.asList(), rows(BookmarkHelper.browserUri));
    }

    @Test
    public void viewListsTheBackupAndOpensATappedUrl() throws Exception {
        BookmarkActivity a = start();
        pick(a, R.id.mViewButton, "file", write("two.xml", FILE));
        Intent view = shadowOf(a).getNextStartedActivity();
        AllBookmarksActivity list = Robolectric.buildActivity(AllBookmarksActivity.class, view).setup().get();
        // Robolectric's removeDialog forgets the dialog without dismissing it, so the id is checked.
        await(() -> list.adapter.getCount() == 2 && shadowOf(list).getDialogById(R.string.waiting) == null);

        ListView lv = (ListView) list.findViewById(android.R.id.list);
        View row = list.adapter.getView(0, null, lv);
        assertEquals("Search", text(row, R.id.conversation_name));
        assertEquals(AMP_URL, text(row, R.id.conversation_number));
        lv.performItemClick(row, 0, 0);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.parse(AMP_URL), open.getData());
    }

    @Test
    public void sendGoesToTheDriveBookmarksFolderOrToTheShareChooser() throws Exception {
        AppPreferences.getInstance(app).setAccountName("user@example.com");
        File backup = write("two.xml", FILE);
        BookmarkActivity a = start();

        pick(a, R.id.mSendButton, "file", backup);
        chooseItem(1);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(backup), send.getParcelableExtra(Intent.EXTRA_STREAM));

        pick(a, R.id.mSendButton, "file", backup);
        chooseItem(0);
        File uploaded = new File(app.getFilesDir(), "drive/AllBackupRestore/bookmarks/two.xml");
        await(uploaded::exists);
        assertEquals(FILE, read(uploaded));
    }

    @Test
    public void deleteBackupFilesRemovesThePickedFiles() throws Exception {
        File one = write("one.xml", FILE);
        File two = write("two.xml", FILE);
        BookmarkActivity a = start();
        a.findViewById(R.id.mDeleteBackupsButton).performClick();
        Intent picker = shadowOf(a).getNextStartedActivity();
        assertTrue(picker.getBooleanExtra("showCheckbox", false));
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("files", new ArrayList<String>(Arrays.asList(one.getPath()))));
        assertEquals("Backup file deleted.", message(ShadowDialog.getLatestDialog()));
        assertFalse(one.exists());
        assertTrue(two.exists());
    }

    @Test
    public void deleteBrowserBookmarksAfterTwoConfirmationsKeepsChrome() throws Exception {
        add(BookmarkHelper.browserUri, "Search", AMP_URL, 1, null);
        add(BookmarkHelper.browserUri, "Visited only", "http://h.example/", 0, null);
        add(BookmarkHelper.chromeUri, "News", "http://n.example/", 1, null);
        BookmarkActivity a = start();
        a.findViewById(R.id.mDeleteBookmarksButton).performClick();
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        await(() -> text(a, R.id.currentCount).endsWith(": 0"));
        assertEquals(Arrays.asList(), rows(BookmarkHelper.browserUri));
        assertEquals(Arrays.asList("News http://n.example/"), rows(BookmarkHelper.chromeUri));
        assertEquals(1, count(BookmarkHelper.browserUri, null));
    }

    @Test
    public void markupInTitlesAndUrlsSurvivesTheRoundTrip() throws Exception {
        Bookmark b = new Bookmark();
        b.title = "Tom & \"Jerry\" <3 'you'";
        b.url = AMP_URL + "&s=<x>";
        b.date = 5;
        final List<Bookmark> read = new ArrayList<Bookmark>();
        String xml = "<allBookmarks count=\"1\">\n\t" + BookmarkHelper.bookmarkToXml(b) + "\n\t</allBookmarks>";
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

    // --- how a user drives the screen

    private BookmarkActivity start() {
        BookmarkActivity a = Robolectric.buildActivity(BookmarkActivity.class, new Intent(app, BookmarkActivity.class)).setup().get();
        idle();
        return a;
    }

    private static void backup(BookmarkActivity a, String name) {
        a.findViewById(R.id.mBookmarkBackupButton).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edit_filename)).setText(name);
        press(d, DialogInterface.BUTTON_POSITIVE);
    }

    /** Taps the button and returns the file from the file chooser it opens. */
    private static void pick(Activity a, int button, String extra, File file) {
        a.findViewById(button).performClick();
        Intent picker = shadowOf(a).getNextStartedActivity();
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(extra, file.getPath()));
        idle();
    }

    private static void chooseItem(int position) {
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(items.getChildAt(position), position, position);
        idle();
    }

    private static void press(Dialog d, int button) {
        ((AlertDialog) d).getButton(button).performClick();
        idle();
    }

    private static String message(Dialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (condition.call()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    // --- device and file set-up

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
        Cursor c = app.getContentResolver().query(uri, new String[] {"title", "url"}, "bookmark=1", null, "_id");
        while (c.moveToNext()) rows.add(c.getString(0) + " " + c.getString(1));
        c.close();
        return rows;
    }

    private int count(Uri uri, String selection) {
        Cursor c = app.getContentResolver().query(uri, null, selection, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    private File write(String name, String content) throws Exception {
        File f = new File(BackupUtils.getCategoryPath(app, 3), name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(content.getBytes("UTF-8"));
        out.close();
        return f;
    }

    private String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    private String read(android.support.v4.provider.DocumentFile f) throws Exception {
        return read(new File(f.getUri().getPath()));
    }
}
