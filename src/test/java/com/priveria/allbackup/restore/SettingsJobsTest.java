/*
 * Drives the settings screen's preferences and checks what each one changes: the backup folder,
 * dark theme, password option, privacy page and APK backup limit. setUp resets AppPreferences with
 * the storage permissions and marks external storage as mounted, so storage volumes can be listed.
 * The folder test covers both ways to pick a folder, typing a path and choosing a document tree.
 * Each is checked by making a category 0 backup file and finding it under "sms" in the new folder.
 * The dark theme test keeps a home screen open so it can see that screen being recreated.
 */
package com.priveria.allbackup.restore;

import static com.priveria.allbackup.calllogs.JobTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.android.providers.externalstorage.ExternalStorageProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;

/** Settings: backup folder, dark theme, password option, privacy policy, APK backup limit. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = reset(AppPreferences.class, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private Settings settings() {
        return Robolectric.buildActivity(Settings.class).setup().get();
    }

    @Test
    public void chosenBackupFolderTakesTheBackups() {
        Settings s = settings();
        s.onPreferenceClick(s.findPreference("backup_folder"));
        ((RadioGroup) latest().findViewById(R.id.radioGroup)).check(0);
        EditText path = (EditText) latest().findViewById(R.id.edit_filename);
        assertEquals(BackupUtils.getStorageVolumes(app).get(0) + "/" + app.getString(R.string.backup_folder_name),
                path.getText().toString());
        File typed = new File(Environment.getExternalStorageDirectory(), "Mine");
        path.setText(typed.getPath());
        // The positive button saves the typed path as the backup root.
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(typed.getPath(), BackupUtils.getFilePath(BackupUtils.getBackupRoot(app)));
        // Category 0 files are written into the root's "sms" folder.
        BackupUtils.createBackupFile(app, "a.xml", 0);
        assertTrue(new File(typed, "sms/a.xml").exists());

        // Browse: the system's folder picker hands back a document tree of the external storage
        Robolectric.setupContentProvider(ExternalStorageProvider.class, "com.android.externalstorage.documents");
        File picked = new File(Environment.getExternalStorageDirectory(), "Picked");
        // The folder must exist so the provider can resolve the tree document handed back below.
        picked.mkdirs();
        s.onPreferenceClick(s.findPreference("backup_folder"));
        // The negative button here opens the system folder picker instead of cancelling.
        button(DialogInterface.BUTTON_NEGATIVE);
        Intent pick = shadowOf(s).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.getAction());
        // The tree id "primary:Picked" names the Picked folder on the primary external storage,
        // which becomes the new root.
        shadowOf(s).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "primary:Picked")));
        assertEquals(picked.getPath(), BackupUtils.getFilePath(BackupUtils.getBackupRoot(app)));
        BackupUtils.createBackupFile(app, "b.xml", 0);
        assertTrue(new File(picked, "sms/b.xml").exists());
    }

    @Test
    public void darkThemeSwitchesOpenScreensAndPasswordOptionClearsThePassword() {
        // Marking the update check as done keeps home from fetching updates.
        AppPreferences.getInstance(app).setLastCheckUpdateTime(System.currentTimeMillis());
        ActivityController<main> home = Robolectric.buildActivity(main.class).setup();
        main before = home.get();
        Settings s = settings();
        ((CheckBoxPreference) s.findPreference("darkTheme")).setChecked(true);
        // Idling the looper lets the theme change recreate the open screen; a new instance from
        // the controller shows it was recreated.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(AppPreferences.getInstance(app).isDarkTheme());
        assertNotSame(before, home.get());

        app.getSharedPreferences("mypref", 0).edit().putString("openpassword", "1234").commit();
        s = settings();
        ((CheckBoxPreference) s.findPreference("password_protection")).setChecked(true);
        // Turning the password option on empties the whole "mypref" store, not just the password.
        assertTrue(app.getSharedPreferences("mypref", 0).getAll().isEmpty());
    }

    @Test
    public void privacyPolicyOpensAndApkLimitIsKept() throws Exception {
        // The limit is stored as the string "3"; the preference title shows it in brackets, and
        // AppPreferences reads it back as the number 3.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("max_backup_files_apk", "3").commit();
        Settings s = settings();
        // The limit preference is a private field, so it is read by reflection.
        Field limit = Settings.class.getDeclaredField("maxFilesPref");
        limit.setAccessible(true);
        assertTrue(((ListPreference) limit.get(s)).getTitle().toString().endsWith("(3)"));
        assertEquals(3, AppPreferences.getInstance(app).getMaxBackupFilesApk());

        s.onPreferenceClick(s.findPreference("privacy_policy"));
        PrivacyPolicyActivity page = Robolectric.buildActivity(PrivacyPolicyActivity.class,
                started(s, PrivacyPolicyActivity.class.getName())).setup().get();
        assertEquals("file:///android_asset/Privacy_Policy.htm",
                shadowOf((WebView) page.findViewById(R.id.wvPrivacy)).getLastLoadedUrl());
        // Opening the asset throws if the page the WebView loads is missing from the app's assets.
        app.getAssets().open("Privacy_Policy.htm").close();
    }
}
