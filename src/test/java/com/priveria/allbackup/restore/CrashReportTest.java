/*
 * Makes a background thread throw, captures the activity the crash handler starts, and checks the
 * report file it wrote through the three ways out of the report dialog. crash() blocks only
 * process exit while the thread dies, so the handler reaches its end inside the test JVM.
 * openReport builds the report screen from the captured intent. press clicks a dialog button, then
 * drains the main looper so the click's posted work runs before the checks. Sending keeps the file
 * while the other two ways delete it, so the test writes it again before the last case.
 */
package com.priveria.allbackup.restore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;

/** Crash report: an uncaught exception leaves a report that the user sends or discards. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    /** Lets the handler run to its end; its System.exit would stop the test JVM. */
    private static final class NoExit extends SecurityManager {
        /**
         * An empty override lets every other check pass; the inherited check could refuse ordinary
         * operations while the manager is installed.
         */
        @Override public void checkPermission(Permission perm) { }
        /**
         * Throwing here turns the handler's exit call into an exception on the dying thread, so
         * the test process keeps running.
         */
        @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
    }

    private Intent crash() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.setSecurityManager(new NoExit());
        try {
            // The exception is thrown on its own thread so the uncaught-exception handler runs
            // there and the test thread is unharmed; join waits until the handler has written the
            // report and started the activity.
            Thread t = new Thread(() -> { throw new IllegalStateException("boom"); });
            t.start();
            t.join();
        } finally {
            // Removing the manager in finally lets later code exit normally even if the crash
            // steps fail.
            System.setSecurityManager(null);
        }
        return shadowOf(app).getNextStartedActivity();
    }

    private ReportErrorActivity openReport(Intent intent) {
        return Robolectric.buildActivity(ReportErrorActivity.class, intent).setup().get();
    }

    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void crashLeavesAReportToSendOrDiscard() throws Exception {
        Intent intent = crash();
        assertEquals(ReportErrorActivity.class.getName(), intent.getComponent().getClassName());
        // The report's path travels in the "file_name" extra of the started intent.
        File report = new File(intent.getStringExtra("file_name"));
        String text = new String(Files.readAllBytes(report.toPath()), "UTF-8");
        assertTrue(text.contains("STACK_TRACE:java.lang.IllegalStateException: boom"));

        ReportErrorActivity activity = openReport(intent);
        press(DialogInterface.BUTTON_POSITIVE);
        // The started intent wraps the share intent in EXTRA_INTENT, so the send action and
        // attached file are read from the inner one.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(report), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(activity.isFinishing());
        // Sending must leave the file in place so the share target can still read it.
        assertTrue(report.exists());

        openReport(intent);
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(report.exists());

        // The negative button deleted the report, so it is written again for the cancel case.
        Files.write(report.toPath(), text.getBytes("UTF-8"));
        openReport(intent);
        // Cancelling the dialog, as back does, must also delete the report.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(report.exists());
    }
}
