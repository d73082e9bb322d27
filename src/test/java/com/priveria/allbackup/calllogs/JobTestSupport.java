/*
 * Shared helpers for the call log and calendar screen tests. reset clears singleton state and
 * grants permissions before each test. await, button, item and done move the main looper forward
 * and act on the latest dialog. pick answers the MyFileManager picker request the screen started,
 * and started and assertShared consume the screen's queue of started activities. write, read,
 * category and drive handle backup files on disk. Nearly every helper runs the main looper after
 * acting, so callbacks the screen posts have already run when the next assertion looks.
 */
package com.priveria.allbackup.calllogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.priveria.allbackup.MyFileManager;
import com.priveria.allbackup.restore.AppPreferences;
import com.priveria.allbackup.restore.BackupUtils;
import com.priveria.allbackup.restore.R;
import com.priveria.allbackup.restore.ads.NativeAdDialog;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/** Test helper for the call log and calendar screens: picker results, dialogs, waiting, files. */
public final class JobTestSupport {
    /**
     * There are only static helpers, so no instance is ever made.
     */
    private JobTestSupport() {
    }

    /** Singletons (AppPreferences and the given one, if any) keep the first test's context; each test starts afresh. */
    public static Application reset(Class<?> singleton, String... permissions) throws Exception {
        // Each class must declare a static field named "instance", or getDeclaredField throws. A
        // null singleton argument is skipped, so only AppPreferences is cleared.
        for (Class<?> c : new Class<?>[] {AppPreferences.class, singleton}) {
            if (c == null) {
                continue;
            }
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // Clearing the cached storage volumes makes category paths get worked out again for the
        // new application.
        BackupUtils.storageVolumes = null;
        Application app = RuntimeEnvironment.getApplication();
        // Granting permissions up front means the screen's permission checks pass without a
        // prompt.
        shadowOf(app).grantPermissions(permissions);
        return app;
    }

    /** Runs the main looper until the work the app started in the background reaches the condition. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // The wait gives up after 20 s. The condition is still checked once after the deadline
        // before the assertion fails.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Running the main looper first lets results that background work posted back be
            // handled before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The short sleep gives background threads time to progress between looper runs.
            Thread.sleep(20);
        }
    }

    /**
     * Robolectric's most recently created dialog, which may no longer be showing.
     */
    public static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    /** The message or text of the latest dialog. */
    public static String message() {
        // Throws if the latest dialog has no view with the id android.R.id.message.
        TextView text = (TextView) latest().findViewById(android.R.id.message);
        return text.getText().toString();
    }

    /**
     * The cast requires the latest dialog to be a support AlertDialog. Running the looper
     * afterwards makes the click handlers' posted work happen before the caller asserts.
     */
    public static void button(int which) {
        ((AlertDialog) latest()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks the list entry at this position of the latest alert dialog's list, passing the
     * position as the id too.
     */
    public static void item(int position) {
        ((AlertDialog) latest()).getListView().performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the success dialog with this title and taps its Done button. */
    public static void done(final String title) throws Exception {
        // Matches only a showing NativeAdDialog whose R.id.text equals the title, so a failure
        // dialog never satisfies the wait.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return latest() instanceof NativeAdDialog && latest().isShowing()
                        && title.equals(((TextView) latest().findViewById(R.id.text)).getText().toString());
            }
        });
        latest().findViewById(R.id.btnDone).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the file picker the screen opened, as MyFileManager does: "file" or "files". */
    public static void pick(Activity activity, File file, File... ticked) {
        // The request must be for MyFileManager. A non-null file gives the single "file" result,
        // and otherwise the ticked files go in the "files" list.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MyFileManager.class.getName(), request.intent.getComponent().getClassName());
        Intent result = new Intent();
        if (file != null) {
            result.putExtra("file", file.getPath());
        } else {
            ArrayList<String> paths = new ArrayList<String>();
            for (File f : ticked) {
                paths.add(f.getPath());
            }
            result.putStringArrayListExtra("files", paths);
        }
        // Delivering RESULT_OK with this intent reaches the screen's onActivityResult, as a real
        // pick would.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity the screen started whose action or class is the given one. */
    public static Intent started(Activity activity, String actionOrClass) {
        // Intents that don't match are taken off the queue and thrown away, so a later call can't
        // find them. The loop fails once the queue is empty.
        Intent intent;
        do {
            intent = shadowOf(activity).getNextStartedActivity();
            assertNotNull(actionOrClass + " not started", intent);
        } while (!actionOrClass.equals(intent.getAction())
                && (intent.getComponent() == null || !actionOrClass.equals(intent.getComponent().getClassName())));
        return intent;
    }

    /** The share chooser was opened for this file. */
    public static void assertShared(Activity activity, File file) {
        // The chooser must wrap an ACTION_SEND whose EXTRA_STREAM URI path is the file's absolute
        // path.
        Intent send = started(activity, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(file.getAbsolutePath(), ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    }

    /**
     * Creates missing parent folders and replaces any existing content, written as UTF-8. The file
     * is returned so callers can use it directly.
     */
    public static File write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
        return file;
    }

    /**
     * Reads the whole file as UTF-8, matching write.
     */
    public static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The category folder for this number, resolved by BackupUtils against the current
     * application.
     */
    public static File category(int category) {
        return new File(BackupUtils.getCategoryPath(RuntimeEnvironment.getApplication(), category));
    }

    /** Where the drive stand-in keeps an uploaded backup of a category folder. */
    public static File drive(String folder, String name) {
        // The path is under the app's files folder: drive/AllBackupRestore/<folder>/<name>.
        return new File(RuntimeEnvironment.getApplication().getFilesDir(),
                "drive/AllBackupRestore/" + folder + "/" + name);
    }
}
