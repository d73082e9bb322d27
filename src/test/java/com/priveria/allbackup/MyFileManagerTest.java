/*
 * Tests the file picker MyFileManager against a folder on external storage that setUp fills with
 * one subfolder and three files of set ages, so the list rows have a fixed order. open starts the
 * picker on that folder, with one optional boolean extra that chooses the mode. tap and tick act
 * on the list's visible child rows, so they reach only rows already laid out. Each test reads the
 * result code and Intent from the activity's shadow.
 */
package com.priveria.allbackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.priveria.allbackup.restore.BackupUtils;
import com.priveria.allbackup.restore.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Arrays;

/** Pick a file: the picker lists a folder and returns a file, checked files or a folder. */
@RunWith(RobolectricTestRunner.class)
public class MyFileManagerTest {
    private File folder;

    @Before
    public void setUp() throws Exception {
        // Clearing this static field keeps a value left by an earlier test in the same JVM from
        // carrying over.
        BackupUtils.storageVolumes = null;
        folder = new File(Environment.getExternalStorageDirectory(), "picks");
        new File(folder, "sub").mkdirs();
        new File(folder, "sub/d.xml").createNewFile();
        // Rows: "..", sub, then files newest first: c, b, a.
        for (String name : new String[] {"a.xml", "b.xml", "c.xml"}) {
            new File(folder, name).createNewFile();
        }
        // The modification times set the newest-first order: c's 3000000 ms is the largest, so
        // c.xml is row 2, b.xml row 3 and a.xml row 4.
        new File(folder, "a.xml").setLastModified(1000000L);
        new File(folder, "b.xml").setLastModified(2000000L);
        new File(folder, "c.xml").setLastModified(3000000L);
    }

    private MyFileManager open(String extra) {
        Intent intent = new Intent().putExtra("file", folder.getPath());
        // Only the named extra is set, to true; null opens the picker in its plain mode.
        if (extra != null) intent.putExtra(extra, true);
        MyFileManager activity = Robolectric.buildActivity(MyFileManager.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void tap(Activity a, int position) {
        ListView list = (ListView) a.findViewById(android.R.id.list);
        // position is passed as both position and id, and getChildAt counts visible children,
        // which match positions only while the list is scrolled to the top.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    private static void tick(Activity a, int position) {
        ListView list = (ListView) a.findViewById(android.R.id.list);
        list.getChildAt(position).findViewById(R.id.checkBox).performClick();
    }

    @Test
    public void tappingAFileReturnsIt() {
        MyFileManager a = open(null);
        // Row 3 is b.xml, after the parent entry, sub and c.xml.
        tap(a, 3);
        ShadowActivity s = shadowOf(a);
        assertEquals(Activity.RESULT_OK, s.getResultCode());
        assertEquals(new File(folder, "b.xml").getPath(), s.getResultIntent().getStringExtra("file"));
    }

    @Test
    public void deleteReturnsTheTickedFiles() {
        MyFileManager a = open("showCheckbox");
        tap(a, 2); // a tap only remembers in this mode
        // Rows 2 and 3 are c.xml and b.xml, and the expected list keeps that row order.
        tick(a, 2);
        tick(a, 3);
        a.findViewById(R.id.buttonDelete).performClick();
        ShadowActivity s = shadowOf(a);
        assertEquals(Activity.RESULT_OK, s.getResultCode());
        assertEquals(Arrays.asList(new File(folder, "c.xml").getPath(), new File(folder, "b.xml").getPath()),
                s.getResultIntent().getStringArrayListExtra("files"));
    }

    @Test
    public void okReturnsTheOpenedFolder() {
        MyFileManager a = open("select_folder");
        assertEquals(View.GONE, a.findViewById(R.id.buttonCancle).getVisibility());
        // Row 1 is sub, so this tap opens it; after the idle, row 1 is d.xml, the only file in
        // sub.
        tap(a, 1);
        shadowOf(Looper.getMainLooper()).idle();
        tap(a, 1); // files are ignored when picking a folder
        a.findViewById(R.id.buttonOK).performClick();
        assertEquals(new File(folder, "sub").getPath(), shadowOf(a).getResultIntent().getStringExtra("file"));
    }

    @Test
    public void withoutAStartFolderItOpensTheStorage() {
        // A bare Intent has no "file" extra, so the picker starts at the external storage root, as
        // the path label shows.
        MyFileManager a = Robolectric.buildActivity(MyFileManager.class, new Intent()).setup().get();
        assertEquals(Environment.getExternalStorageDirectory().getPath(),
                ((TextView) a.findViewById(R.id.mPath)).getText().toString());
    }

    @Test
    public void cancelAndBackReturnNothing() {
        MyFileManager a = open(null);
        a.findViewById(R.id.buttonCancle).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        assertNull(shadowOf(a).getResultIntent());

        MyFileManager b = open("showCheckbox");
        tick(b, 2);
        // Back cancels even after a row is ticked, and leaves no result Intent.
        b.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(b).getResultCode());
        assertNull(shadowOf(b).getResultIntent());
    }
}
