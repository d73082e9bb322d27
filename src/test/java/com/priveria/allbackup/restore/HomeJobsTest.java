/*
 * Tests the launcher and home screen through their own buttons, dialogs and preferences: the app
 * password, the storage summary, update reminders, the exit prompt, links to other apps and
 * permission requests. setUp resets AppPreferences with the storage permissions and keeps its
 * instance. home() builds the home screen with the update check marked as already done, so only
 * the tests that want a check get one. open builds the next activity from the intent its caller
 * started, and enter taps digit views looked up by name. The password lives in the "mypref"
 * preferences under "openpassword", and lock() reads it back.
 */
package com.priveria.allbackup.restore;

import static com.priveria.allbackup.calllogs.JobTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Html;
import android.widget.ProgressBar;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/** The launcher's and home screen's jobs: app password, storage, update reminder, exit, other apps. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    /**
     * The call log screen is matched by class name on the started intent.
     */
    private static final String CALL_LOGS = "com.priveria.allbackup.calllogs.main";
    /** What the host starts for a runtime permission request. */
    private static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
    private Application app;
    private AppPreferences prefs;

    @Before
    public void setUp() throws Exception {
        app = reset(AppPreferences.class, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        prefs = AppPreferences.getInstance(app);
    }

    /** The home screen; its update check is not due unless a test points it at its own server. */
    private ActivityController<main> home() {
        // Zero means no check has ever run; stamping the current time makes the check not due. A
        // time a test has already set is kept.
        if (prefs.getLastCheckUpdateTime() == 0)
            prefs.setLastCheckUpdateTime(System.currentTimeMillis());
        return Robolectric.buildActivity(main.class).setup();
    }

    private void put(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(key, value).commit();
    }

    private SharedPreferences lock() {
        return app.getSharedPreferences("mypref", 0);
    }

    private static <T extends Activity> T open(Activity from, Class<T> type) {
        // Building from the started intent gives the new activity the same extras its caller put
        // in.
        return Robolectric.buildActivity(type, started(from, type.getName())).setup().get();
    }

    /** Taps the digits, then OK. */
    private static void enter(AddAppPassword pad, String digits) {
        for (char c : digits.toCharArray())
            pad.findViewById(pad.getResources().getIdentifier("rl" + c, "id", pad.getPackageName())).performClick();
        pad.findViewById(R.id.rlOk).performClick();
    }

    @Test
    public void setPasswordThenTheNextStartAsksForIt() {
        main home = home().get();
        home.findViewById(R.id.boosterBtnn).performClick();
        AddAppPassword pad = open(home, AddAppPassword.class);
        enter(pad, "1234");
        // A confirmation that differs from the first entry shows a toast and stores nothing.
        enter(pad, "1235");
        assertEquals("Password Not Matched", ShadowToast.getTextOfLatestToast());
        assertNull(lock().getString("openpassword", null));
        enter(pad, "1234");
        enter(pad, "1234");
        // Two equal entries store the password and close the pad.
        assertTrue(pad.isFinishing());
        assertEquals("1234", lock().getString("openpassword", null));

        // A stored four-digit password makes the splash screen open the pad instead of home.
        AddAppPassword unlock = open(Robolectric.buildActivity(SplashActivity.class).setup().get(), AddAppPassword.class);
        enter(unlock, "4321");
        assertEquals("Incorrect Password! Try Again..", ShadowToast.getTextOfLatestToast());
        enter(unlock, "1234");
        started(unlock, main.class.getName());
    }

    @Test
    public void startOpensHomeUnlessTheStoredPasswordHasFourDigits() {
        // A three-digit value is not treated as a password, so the splash screen goes straight
        // home.
        lock().edit().putString("openpassword", "123").commit();
        started(Robolectric.buildActivity(SplashActivity.class).setup().get(), main.class.getName());
    }

    @Test
    public void changePasswordChecksTheOldOne() {
        lock().edit().putString("openpassword", "1234").commit();
        main home = home().get();
        home.findViewById(R.id.boosterBtnn).performClick();
        ChangePassword pad = open(home, ChangePassword.class);
        // The old password is checked first; a wrong one shows a toast, and the right one is
        // followed by the new password and its confirmation.
        enter(pad, "1111");
        assertEquals("Incorrect Password! Try Again..", ShadowToast.getTextOfLatestToast());
        enter(pad, "1234");
        enter(pad, "5678");
        enter(pad, "5678");
        assertTrue(pad.isFinishing());
        assertEquals("5678", lock().getString("openpassword", null));
    }

    @Test
    public void storageSummaryShowsUsedFreeAndPercentage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The volume gets 100 blocks with 25 free. The shadow's blocks are 4096 bytes, so 75 used
        // blocks are 307200 bytes, shown as "300.0KB", 25 free blocks are "100.0KB", and 75 of 100
        // gives a progress of 75.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 25, 25);
        // When the app measures its own storage root, that root gets the same numbers so the
        // summary matches either way.
        if (BackupUtils.getStorageVolumes(app) != null && BackupUtils.storageRoot != null)
            ShadowStatFs.registerStats(BackupUtils.storageRoot, 100, 25, 25);
        main home = home().get();
        assertEquals(75, ((ProgressBar) home.findViewById(R.id.progressBar)).getProgress());
        assertEquals(Html.fromHtml(home.getString(R.string.sdcard_used, "300.0KB")).toString(), text(home, R.id.usedText));
        assertEquals(Html.fromHtml(home.getString(R.string.sdcard_free, "100.0KB")).toString(), text(home, R.id.freeText));
    }

    @Test
    public void servedNewerVersionShowsTheUpdateDialogOnce() throws Exception {
        // Port 0 lets the system pick a free port, which is read back for the update URL.
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        SSLContext tls = AutoBackupJobsTest.localTls(app.getCacheDir());
        // The local TLS context serves the page, and its socket factory is made the default so the
        // app's HTTPS connection accepts it; the old factory is restored in finally.
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", exchange -> {
            // The JSON sits inside an HTML body, and its versionCode of 99 is expected to count as
            // newer than the app.
            byte[] page = ("<html>\n<body>\n{\"message\":\"New\",\"url\":\"http://127.0.0.1/app.apk\",\"type\":0,"
                    + "\"pkgName\":\"p\",\"versionCode\":99}\n</body>\n</html>\n").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        server.start();
        SSLSocketFactory before = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        try {
            put("update_url", "https://localhost:" + server.getAddress().getPort() + "/");
            // The screen is built directly, not through home(), so the check is due and fetches
            // from the server.
            ActivityController<main> home = Robolectric.buildActivity(main.class).setup();
            // The fetch runs off the main thread, so the test waits until the fetched JSON has
            // been saved.
            await(() -> !prefs.getUpdateJson().isEmpty());
            // The saved update is shown when the screen resumes, not when the fetch ends.
            home.pause().resume();
            assertEquals(app.getString(R.string.update_remind), message());
            button(DialogInterface.BUTTON_POSITIVE);
            assertEquals("http://127.0.0.1/app.apk", started(home.get(), Intent.ACTION_VIEW).getDataString());
            // A type 0 update is shown once: another resume must add no dialog.
            int shown = ShadowDialog.getShownDialogs().size();
            home.pause().resume();
            assertEquals(shown, ShadowDialog.getShownDialogs().size());
        } finally {
            server.stop(0);
            HttpsURLConnection.setDefaultSSLSocketFactory(before);
        }
    }

    @Test
    public void updateTypeOneRemindsOnEveryResumeAndOlderVersionsNever() {
        // Type 1 with version 99 shows a dialog on start and again on the next resume, giving two
        // dialogs.
        put("update_json", "{\"message\":\"Must\",\"url\":\"u\",\"type\":1,\"pkgName\":\"p\",\"versionCode\":99}");
        ActivityController<main> home = home();
        assertEquals("Must", message());
        home.pause().resume();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        // With versionCode 1 the update is not newer, so no further dialog appears.
        put("update_json", "{\"message\":\"Old\",\"url\":\"u\",\"type\":1,\"pkgName\":\"p\",\"versionCode\":1}");
        home.pause().resume();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void backAsksToConfirmAndOkCloses() {
        main home = home().get();
        home.onBackPressed();
        assertEquals(home.getString(R.string.exit), message());
        button(DialogInterface.BUTTON_POSITIVE);
        assertTrue(home.isFinishing());
    }

    @Test
    public void otherAppsOpenWhenInstalledElseTheirStorePage() {
        // This resolve info makes the package look installed with a launcher activity, so its
        // button opens the app; the package of the other button has no entry, so its store page
        // opens.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.allcallrecorder";
        info.activityInfo.name = "com.example.allcallrecorder.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.allcallrecorder"), info);
        main home = home().get();
        home.findViewById(R.id.appLockBtn).performClick();
        assertEquals("com.example.allcallrecorder", shadowOf(home).getNextStartedActivity().getComponent().getPackageName());
        home.findViewById(R.id.removeAdsBtn).performClick();
        assertTrue(started(home, Intent.ACTION_VIEW).getDataString()
                .startsWith("market://details?id=com.example.allbackup.restorepro"));
    }

    @Test
    public void grantedCallLogOrCalendarPermissionOpensItsScreen() {
        main home = home().get();
        home.findViewById(R.id.backupCallLogBtn).performClick();
        String[] asked = shadowOf(home).getLastRequestedPermission().requestedPermissions;
        // Call log access is asked for first; the granted result with zeros, the value for a
        // granted permission, opens the call log screen.
        assertEquals(Manifest.permission.READ_CALL_LOG, asked[0]);
        shadowOf(app).grantPermissions(asked);
        home.onRequestPermissionsResult(main.PERMISSION_REQUEST_SD_CARD, asked, new int[]{0, 0});
        started(home, CALL_LOGS);

        home.findViewById(R.id.backupCalendarBtn).performClick();
        asked = shadowOf(home).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_CALENDAR, asked[0]);
        // The calendar permission is not yet granted, so the permission request activity is
        // started.
        started(home, REQUEST_PERMISSIONS);
        // All results -1, the value for a denied permission, start nothing; a later granted result
        // opens the calendar screen.
        home.onRequestPermissionsResult(main.PERMISSION_REQUEST_SD_CARD, asked, new int[]{-1, -1});
        assertNull(shadowOf(home).getNextStartedActivity());
        home.onRequestPermissionsResult(main.PERMISSION_REQUEST_SD_CARD, asked, new int[]{0, 0});
        started(home, "com.priveria.allbackup.calendar.CalendarActivity");
    }

    @Test
    public void deniedStorageIsAskedOnceNotOnEveryResume() {
        // With storage denied, home asks once when it starts.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<main> home = home();
        ShadowActivity.PermissionsRequest asked = shadowOf(home.get()).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        home.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1});
        home.pause().resume();
        // The same request object is still the latest, so the resume after a denial asked nothing
        // new.
        assertSame(asked, shadowOf(home.get()).getLastRequestedPermission());
    }
}
