/*
 * Drives the app's launch inside Robolectric from the permission screen to the home screen, then
 * checks the home screen in two ways: it draws it to a PNG, and it taps each of its buttons and
 * menu items. Before each test, setUp registers the content providers under their authorities,
 * mounts storage with fixed sizes and points the update_url preference at a local port. Both tests
 * take the shared path in startApp. assertOpens consumes the next started Intent from an
 * activity's shadow, so each click must be followed by exactly one assertOpens, in the same order.
 */
package com.priveria.allbackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;


import com.android.providers.browser.DeviceBookmarksProvider;
import com.android.providers.calendar.CalendarProvider;
import com.android.providers.externalstorage.ExternalStorageProvider;
import com.android.providers.calllog.CallLogProvider;
import com.android.providers.contacts.DeviceContactsProvider;
import com.android.providers.telephony.SmsMmsProvider;
import com.priveria.allbackup.restore.NeedPermission;
import com.priveria.allbackup.restore.R;
import com.priveria.allbackup.restore.SplashActivity;
import com.priveria.allbackup.restore.main;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start under Robolectric, its host here: registers the device stand-ins, opens the
 * launcher as a user would, grants what it asks, goes through the splash to the home screen and
 * leaves a picture of it in target/home.png. Run it with {@code mvn -B test -Dtest=AppStart}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /** Puts the device's content providers (stand-ins from stubs/) under their real authorities. */
    public static void registerDeviceStandIns() {
        // setUp calls this before any activity is built, so every screen that queries these
        // authorities finds a provider already in place.
        Robolectric.setupContentProvider(CallLogProvider.class, "call_log");
        Robolectric.setupContentProvider(DeviceContactsProvider.class, "com.android.contacts");
        // One string names two authorities, separated by a semicolon as in a manifest's
        // android:authorities, so one provider class serves both.
        Robolectric.setupContentProvider(SmsMmsProvider.class, "sms;mms");
        // The same bookmarks provider class is registered under both browser authorities below.
        Robolectric.setupContentProvider(DeviceBookmarksProvider.class, "browser");
        Robolectric.setupContentProvider(DeviceBookmarksProvider.class, "com.android.chrome.browser");
        Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
        Robolectric.setupContentProvider(ExternalStorageProvider.class, "com.android.externalstorage.documents");
    }

    @Before
    public void setUp() {
        registerDeviceStandIns();
        // The device's storage: mounted, 32 GB of which 12 GB are free (4 KB blocks).
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // registerStats takes total, free and available block counts: 7812500 × 4096 =
        // 32,000,000,000 bytes, and 2929688 × 4096 = 12,000,002,048 bytes.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 7812500, 2929688, 2929688);
        // The update page's address is a placeholder: point it at this machine, where nothing serves it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("update_url", "https://127.0.0.1:9/").commit();
    }

    /** Launcher → permissions → Start → splash → home screen. */
    static main startApp() {
        // setup() runs create, start and resume, so the launcher's views exist before the Start
        // button is read.
        NeedPermission launcher = Robolectric.buildActivity(NeedPermission.class).setup().get();
        View start = launcher.findViewById(R.id.btnStart);
        assertFalse(start.isEnabled());
        launcher.findViewById(R.id.btnGivePerm).performClick();

        // The click only records a permission request on the shadow; nothing is granted until the
        // test grants it and calls the result callback itself.
        ShadowActivity.PermissionsRequest asked = shadowOf(launcher).getLastRequestedPermission();
        assertNotNull(asked);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // A new int array is all zeros, which is PackageManager.PERMISSION_GRANTED, so the
        // callback sees every requested permission granted.
        launcher.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[asked.requestedPermissions.length]);
        assertTrue(start.isEnabled());
        start.performClick();

        // Robolectric does not start activities on its own; the launcher's Intent is read from the
        // shadow and the splash is built from it by hand, and the same is done with the splash's
        // Intent to the home screen.
        Intent toSplash = shadowOf(launcher).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), toSplash.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, toSplash).setup().get();
        Intent toHome = shadowOf(splash).getNextStartedActivity();
        assertEquals(main.class.getName(), toHome.getComponent().getClassName());
        // visible() attaches the window so the decor view can be drawn later; idling the main
        // looper runs posted work before the home screen is returned.
        main home = Robolectric.buildActivity(main.class, toHome).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    @Test
    public void start() throws Exception {
        main home = startApp();
        assertFalse(home.isFinishing());

        View screen = home.getWindow().getDecorView();
        // Math.max keeps the bitmap at least 320×480, because Bitmap.createBitmap rejects a zero
        // width or height.
        int width = Math.max(screen.getWidth(), 320);
        int height = Math.max(screen.getHeight(), 480);
        // Only when the window has no width yet is the view measured and laid out at exactly the
        // fallback size; a view that is already laid out is drawn at its own size.
        if (screen.getWidth() == 0) {
            screen.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, width, height);
        }
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory, so under Maven the picture lands in the
        // project's target folder.
        File png = new File("target", "home.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A non-empty file shows only that the PNG was written; the picture's content is not
        // checked.
        assertTrue(png.length() > 0);
    }

    @Test
    public void homeNavigation() {
        main home = startApp();
        Application app = RuntimeEnvironment.getApplication();
        // The two arrays are read in step: buttons[i] must open screens[i].
        int[] buttons = {R.id.backupAppBtn, R.id.backupContactBtn, R.id.backupSmsBtn,
                R.id.backupCallLogBtn, R.id.backupBookmarkBtn, R.id.backupCalendarBtn};
        String[] screens = {"com.priveria.allbackup.app.AppsMain",
                "com.priveria.allbackup.contacts.main", "com.priveria.allbackup.sms.main",
                "com.priveria.allbackup.calllogs.main",
                "com.priveria.allbackup.bookmarks.BookmarkActivity",
                "com.priveria.allbackup.calendar.CalendarActivity"};
        // assertOpens consumes the started Intent after each click, so each later click is checked
        // against its own Intent and not a leftover one.
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            assertOpens(home, screens[i]);
        }
        int[] items = {R.id.menu_more, R.id.menu_drive, R.id.menu_dropbox};
        String[] menuScreens = {"com.priveria.allbackup.restore.Settings",
                "com.priveria.allbackup.restore.ListDriveFileActivity",
                "com.priveria.allbackup.cloudup.CloudActivity"};
        for (int i = 0; i < items.length; i++) {
            // clickMenuItem returns true when the item was handled; the idle then runs anything
            // the handler posted before the check.
            assertTrue(shadowOf(home).clickMenuItem(items[i]));
            shadowOf(Looper.getMainLooper()).idle();
            assertOpens(home, menuScreens[i]);
        }
    }

    /** The next started activity is the named screen, and it opens without error. */
    @SuppressWarnings("unchecked")
    private static void assertOpens(Activity from, String screen) {
        // Idling first lets work posted by the click start its activity before the shadow is
        // asked.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started for " + screen, next);
        assertEquals(screen, next.getComponent().getClassName());
        try {
            // The class is loaded from the screen string, so a wrong name fails the test as an
            // AssertionError at run time.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(screen);
            // Building the activity from the same Intent gives it the caller's extras; a screen
            // that finishes itself during setup fails the check below.
            Activity opened = Robolectric.buildActivity(type, next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(opened.isFinishing());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
