/*
 * Exercises the auto backup paths on Robolectric: the settings screen schedules or cancels the
 * alarm that starts BackgroundService, and a start carrying the alarm extra backs up each enabled
 * category and prunes old files. Stored paths of pending backups are uploaded to the drive or
 * mailed through a local SMTP server. Receiver is fed broadcasts directly, and the tests start the
 * service intents it records by hand. setUp registers the SMS, call log and contacts providers and
 * reports a Wi-Fi connection, which a test may change with network(); preferences are written with
 * put or through AppPreferences.
 */
package com.priveria.allbackup.restore;

import static com.priveria.allbackup.calllogs.JobTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.ContactsContract;

import com.android.providers.calllog.CallLogProvider;
import com.android.providers.contacts.DeviceContactsProvider;
import com.android.providers.telephony.SmsMmsProvider;
import com.priveria.allbackup.calllogs.CallLogManager;
import com.priveria.allbackup.sms.SmsProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.subethamail.smtp.AuthenticationHandler;
import org.subethamail.smtp.AuthenticationHandlerFactory;
import org.subethamail.smtp.RejectException;
import org.subethamail.smtp.helper.SimpleMessageListener;
import org.subethamail.smtp.helper.SimpleMessageListenerAdapter;
import org.subethamail.smtp.server.SMTPServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/** Auto backup: schedule, scheduled backup, upload of the pending backups, receiver, contacts alert. */
@RunWith(RobolectricTestRunner.class)
public class AutoBackupJobsTest {
    private Application app;
    private AppPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // reset runs once per class, SmsProvider and then CallLogManager; only the second call's
        // Application is kept.
        reset(SmsProvider.class);
        app = reset(CallLogManager.class, Manifest.permission.READ_SMS, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.READ_CONTACTS, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        prefs = AppPreferences.getInstance(app);
        // The three providers are registered here so every test can seed and read SMS, call log
        // and contacts data.
        Robolectric.setupContentProvider(SmsMmsProvider.class, "sms;mms");
        Robolectric.setupContentProvider(CallLogProvider.class, "call_log");
        Robolectric.setupContentProvider(DeviceContactsProvider.class, "com.android.contacts");
        // Every test starts on a connected Wi-Fi network; the upload test switches to mobile and
        // back.
        network(ConnectivityManager.TYPE_WIFI);
    }

    /**
     * Writes straight to the default shared preferences: booleans as booleans and anything else as
     * its string, so list values such as "1" or "2" are stored as strings. commit writes at once,
     * so the next step sees the value.
     */
    private void put(String key, Object value) {
        android.content.SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(app).edit();
        if (value instanceof Boolean)
            e.putBoolean(key, (Boolean) value);
        else
            e.putString(key, value.toString());
        e.commit();
    }

    private void network(int type) {
        // Replaces the active network with a connected, available one of the given type and
        // subtype 0.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private ShadowAlarmManager alarms() {
        return shadowOf(app.getSystemService(AlarmManager.class));
    }

    private NotificationManager notifications() {
        return app.getSystemService(NotificationManager.class);
    }

    private void contact(String name) {
        ContentValues v = new ContentValues();
        Uri raw = app.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, v);
        v = new ContentValues();
        v.put("raw_contact_id", ContentUris.parseId(raw));
        v.put("mimetype", ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        v.put("data1", name);
        app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, v);
        // as the device's provider does; the stand-in notifies only its authority, which Robolectric
        // does not pass on to observers of the contacts below it
        app.getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
    }

    /** An auto backup waiting for upload, stored as the producers store it. */
    private File pending(int category, String name) throws Exception {
        File file = write(new File(category(category), name), "<backup />");
        String uri = Uri.fromFile(file).toString();
        if (category == 0)
            prefs.setLastAutoBackupSmsFile(uri);
        else
            prefs.setLastAutoBackupCalendarsFile(uri);
        return file;
    }

    @Test
    public void turningACategoryOnSetsTheAlarmAndAllOffCancelsIt() {
        AutoBackupSettings screen = Robolectric.buildActivity(AutoBackupSettings.class).setup().get();
        ListPreference sms = (ListPreference) screen.findPreference("sms_backup_enable");
        // Setting the SMS list to "1" is enough to schedule the alarm; setting it back to "0"
        // leaves no category on, and the alarm is gone.
        sms.setValue("1");
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        // The alarm's PendingIntent targets BackgroundService with the backup_alarm extra, the
        // same intent the alarm test starts by hand.
        assertTrue(shadowOf(alarm.operation).getSavedIntent().hasExtra("backup_alarm"));
        assertEquals(BackgroundService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        sms.setValue("0");
        assertNull(alarms().peekNextScheduledAlarm());
    }

    @Test
    public void uploadChoicesTakeTheChosenAccount() throws Exception {
        Account account = new Account("me@example.com", "com.google");
        // One account with a stored token for the mail scope, so the token fetch after the Gmail
        // choice yields token-1.
        shadowOf(AccountManager.get(app)).addAccount(account);
        AccountManager.get(app).setAuthToken(account, "oauth2:https://mail.google.com", "token-1");
        AutoBackupSettings screen = Robolectric.buildActivity(AutoBackupSettings.class).setup().get();
        ((CheckBoxPreference) screen.findPreference("auto_upload_to_drive")).setChecked(true);
        assertEquals("me@example.com", prefs.getAccountName());
        CheckBoxPreference mail = (CheckBoxPreference) screen.findPreference("auto_upload_to_gmail");
        mail.setChecked(true);
        ((android.app.AlertDialog) latest()).getListView().performItemClick(null, 0, 0);
        await(() -> "token-1".equals(prefs.getAccountAuthToken()));
        await(() -> !latest().isShowing());
        // Both upload choices stay on after the Gmail choice.
        assertTrue(mail.isChecked() && prefs.isAutoUploadToGmail() && prefs.isAutoUploadToDrive());
    }

    @Test
    public void alarmBacksUpEachCategoryKeepsTheSetNumberNotifiesAndSetsTheNextAlarm() throws Exception {
        ContentValues sms = new ContentValues();
        sms.put("address", "5550100");
        sms.put("date", 1000L);
        sms.put("type", 1);
        sms.put("body", "hi");
        app.getContentResolver().insert(Uri.parse("content://sms"), sms);
        ContentValues call = new ContentValues();
        call.put("number", "5550100");
        call.put("type", 1);
        call.put("duration", 5);
        call.put("date", 1000L);
        app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
        // contacts are on too, but there are none, so no contacts file is made
        for (String key : new String[]{"sms_backup_enable", "calllog_backup_enable", "contacts_backup_enable"})
            put(key, "1");
        // Keep at most two files: the two older SMS files plus the new one make three, so the one
        // modified earliest, at 1,000,000 ms, is deleted and the other two remain.
        put("max_backup_files", "2");
        File oldest = write(new File(category(0), "auto_sms_1.xml"), "<smses />");
        File older = write(new File(category(0), "auto_sms_2.xml"), "<smses />");
        oldest.setLastModified(1000000L);
        older.setLastModified(2000000L);

        // Starts the service as the alarm would, with flags 0 and start id 1.
        Robolectric.buildService(BackgroundService.class, new Intent().putExtra("backup_alarm", true)).create().startCommand(0, 1);
        // The test waits for the next alarm to be set before it checks the files.
        await(() -> alarms().peekNextScheduledAlarm() != null);
        assertFalse(oldest.exists());
        assertTrue(older.exists());
        assertEquals(2, category(0).list().length);
        // The call log backup lands in category(2) with the auto_calllogs_ prefix.
        assertTrue(category(2).list()[0].startsWith("auto_calllogs_"));
        assertNotNull(shadowOf(notifications()).getNotification(201));
        assertNotNull(shadowOf(notifications()).getNotification(203));
        assertNull(shadowOf(notifications()).getNotification(202));
    }

    @Test
    public void pendingBackupsGoToTheDriveOnlyOverWifiWhenAsked() throws Exception {
        prefs.setAccountName("me@example.com");
        prefs.setAutoUploadToDrive(true);
        // Wi-Fi only and delete after upload are both on, stored as booleans.
        put("upload_only_via_wifi", true);
        put("delete_file_after_upload", true);
        File file = pending(0, "auto_sms_9.xml");
        network(ConnectivityManager.TYPE_MOBILE);
        // On a mobile network this direct call uploads nothing.
        BackgroundService.uploadPendingBackups(Robolectric.buildService(BackgroundService.class).create().get());
        assertFalse(drive("sms", "auto_sms_9.xml").exists());

        network(ConnectivityManager.TYPE_WIFI);
        // With Wi-Fi back, the connectivity broadcast makes Receiver start the service with a
        // network_connected extra; the test runs that recorded intent itself.
        new Receiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Intent start = shadowOf(app).getNextStartedService();
        assertTrue(start.hasExtra("network_connected"));
        Robolectric.buildService(BackgroundService.class, start).create().startCommand(0, 1);
        await(() -> shadowOf(notifications()).getNotification(201) != null);
        assertTrue(drive("sms", "auto_sms_9.xml").exists());
        // After the upload the local file is deleted, and the stored SMS path is cleared to an
        // empty string.
        assertFalse(file.exists());
        assertEquals("", prefs.getLastAutoBackupSmsFile());
    }

    @Test
    public void pendingBackupsAreMailedToTheAccountsOwnAddress() throws Exception {
        Account account = new Account("me@example.com", "com.google");
        shadowOf(AccountManager.get(app)).addAccount(account);
        AccountManager.get(app).setAuthToken(account, "oauth2:https://mail.google.com", "token-1");
        prefs.setAccountName(account.name);
        prefs.setAutoUploadToGmail(true);
        // Two pending backups, one SMS and one calendars, so two mails are expected.
        pending(0, "auto_sms_9.xml");
        pending(4, "auto_cal_9.xml");

        List<String> mails = Collections.synchronizedList(new ArrayList<String>());
        // The listener accepts every recipient and keeps each mail as the recipient, a newline and
        // the full message text; the list is synchronized because the server delivers on its own
        // threads.
        SMTPServer smtp = new SMTPServer(new SimpleMessageListenerAdapter(new SimpleMessageListener() {
            public boolean accept(String from, String to) {
                return true;
            }

            public void deliver(String from, String to, InputStream data) {
                mails.add(to + "\n" + new Scanner(data, "UTF-8").useDelimiter("\\A").next());
            }
        }), new Xoauth2("user=me@example.com\001auth=Bearer token-1\001\001"));
        smtp.setPort(587);
        // STARTTLS is on, and the JVM-wide default SSLContext is swapped for localTls until the
        // finally block, so both ends can use the same self-trusting key; the old default is put
        // back so other tests are not affected.
        smtp.setEnableTLS(true);
        SSLContext before = SSLContext.getDefault();
        SSLContext.setDefault(localTls(app.getCacheDir()));
        smtp.start();
        try {
            // Only creating the service is needed: no startCommand runs here, yet both pending
            // backups are sent.
            Robolectric.buildService(BackgroundService.class).create();
            // The server has the mail before the sender hears back and clears the stored path.
            await(() -> mails.size() == 2 && "".equals(prefs.getLastAutoBackupCalendarsFile()));
        } finally {
            smtp.stop();
            SSLContext.setDefault(before);
        }
        // The order of the mails is not fixed, so the file names are checked on the two mails
        // joined together.
        String all = mails.get(0) + mails.get(1);
        // Both mails go to the account's own address.
        assertTrue(mails.get(0).startsWith("me@example.com\n") && mails.get(1).startsWith("me@example.com\n"));
        assertTrue(all.contains("filename=auto_sms_9.xml") && all.contains("filename=auto_cal_9.xml"));
        assertEquals("", prefs.getLastAutoBackupCalendarsFile());
    }

    /** TLS for this machine's servers and their clients: a key for "localhost" made by keytool, trusted by itself. */
    static SSLContext localTls(File dir) throws Exception {
        // The PKCS12 store lives in the given directory, and a single password protects both the
        // store and the key.
        File store = new File(dir, "tls.p12");
        // keytool refuses to add an alias that already exists in the store, so any store left from
        // an earlier run is deleted first.
        store.delete();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "local", "-keyalg", "RSA", "-dname", "CN=localhost", "-storetype", "PKCS12",
                "-keystore", store.getPath(), "-storepass", "secret", "-keypass", "secret").inheritIO().start();
        // A non-zero exit from keytool fails the test here rather than at the load below.
        assertEquals(0, keytool.waitFor());
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(new FileInputStream(store), "secret".toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "secret".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The same store serves as both key source and trust source, so the self-signed key is
        // accepted by whoever uses this context.
        tmf.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS");
        // A null SecureRandom takes the default source.
        tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return tls;
    }

    /** The server side of SMTP's XOAUTH2: accepts only the expected initial response. */
    private static final class Xoauth2 implements AuthenticationHandlerFactory {
        /**
         * The decoded initial response the client must send.
         */
        private final String expected;

        Xoauth2(String expected) {
            this.expected = expected;
        }

        public List<String> getAuthenticationMechanisms() {
            return Arrays.asList("XOAUTH2");
        }

        public AuthenticationHandler create() {
            return new AuthenticationHandler() {
                public String auth(String line) throws RejectException {
                    // Only the last space-separated word is decoded, so the AUTH XOAUTH2 prefix
                    // before the response is ignored; a mismatch is refused with 535. Returning
                    // null ends the exchange with no further challenge.
                    String[] words = line.trim().split(" ");
                    if (!expected.equals(new String(Base64.getDecoder().decode(words[words.length - 1]))))
                        throw new RejectException(535, "5.7.8 Username and Password not accepted");
                    return null;
                }

                // Every accepted login is reported as the one test account.
                public Object getIdentity() {
                    return "me@example.com";
                }
            };
        }
    }

    @Test
    public void receiverRemindsReschedulesAndArchivesNewApps() throws Exception {
        // SMS auto backup is on while the static autoBackupEnabled flag is off, and onCreate runs
        // again as if the broadcast had started a new process.
        put("sms_backup_enable", "1");
        AutoBackupSettings.autoBackupEnabled = false;
        app.onCreate(); // a new process, started by the broadcast
        // A package replace reschedules the alarm.
        new Receiver().onReceive(app, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        assertNotNull(alarms().peekNextScheduledAlarm());

        put("contacts_backup_enable", "1");
        // After boot with contacts backup also on, a reminder is posted under the id
        // R.string.backup_alert with the contacts text, and the alarm is set again.
        new Receiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(app.getString(R.string.backup_alert_contacts), shadowOf(shadowOf(notifications())
                .getNotification(R.string.backup_alert)).getContentText().toString());
        assertNotNull(alarms().peekNextScheduledAlarm());

        // A fake APK and PackageInfo are installed in the shadow package manager; the archive copy
        // takes its name from the label and version, Demo_2.0.apk in category(5).
        File apk = write(new File(app.getCacheDir(), "demo.apk"), "apk bytes");
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.demo";
        info.versionName = "2.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.nonLocalizedLabel = "Demo";
        info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(app.getPackageManager()).installPackage(info);
        put("app_auto_backup_notify", true);
        // With app_auto_backup_notify on, a package add makes Receiver start the service with the
        // package name; the test starts the recorded intent.
        new Receiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.demo")));
        Intent archive = shadowOf(app).getNextStartedService();
        assertEquals("com.example.demo", archive.getStringExtra("packageName"));
        Robolectric.buildService(BackgroundService.class, archive).create().startCommand(0, 1);
        await(() -> new File(category(5), "Demo_2.0.apk").exists()
                && shadowOf(notifications()).getNotification(R.string.pref_app_backup_notify_title) != null);
        assertEquals("apk bytes", read(new File(category(5), "Demo_2.0.apk")));
    }

    @Test
    public void growingContactsAlertAtMostOnceADay() throws Exception {
        // The stored count matches the one contact before the service is created.
        contact("Ann");
        prefs.setLastContactsCount(1);
        Robolectric.buildService(BackgroundService.class).create();
        // Adding Bob raises the count to 2; the stored count updating is the sign the change was
        // handled, and the alert carries the changed-contacts text.
        contact("Bob");
        await(() -> prefs.getLastContactsCount() == 2);
        assertEquals(app.getString(R.string.backup_alert_changed_contacts), shadowOf(shadowOf(notifications())
                .getNotification(R.string.backup_alert)).getContentText().toString());
        notifications().cancelAll();
        // A further contact right after the first alert must not bring a second one.
        contact("Cy");
        // The main looper is drained, background work gets 200 ms, and the looper is drained
        // again, so any alert the change would post has had its chance before the check.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Thread.sleep(200);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(notifications()).getNotification(R.string.backup_alert));
    }
}
