/*
 * Runs as a started, sticky service that backs up apps, runs scheduled backups and sends pending
 * automatic backup files to Drive or by e-mail. onCreate sets up the helpers, a partial wake lock
 * and a contacts observer, then starts PendingUploadThread; onStartCommand picks a worker thread
 * from the intent's extras. The package-level static helpers take the service as an argument and
 * read or set its settings, uploadInProgress and keepAlive fields; stopIfIdle uses the two flags
 * to decide when to stop. Pending uploads are tracked in AppPreferences as the last auto-backup
 * path for each category, and a path is cleared only after it has been delivered.
 */
package com.priveria.allbackup.restore;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.ContactsContract;
import android.support.v4.provider.DocumentFile;
import android.support.v7.app.NotificationCompat;
import android.text.TextUtils;

import com.priveria.allbackup.app.BackupPackageInfo;
import com.priveria.allbackup.app.PackageUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Service created to perform backup tasks.
 */
public class BackgroundService extends Service {

    com.priveria.allbackup.sms.SmsProvider smsHelper;

    com.priveria.allbackup.contacts.ContactsHelper contactsHelper;

    /**
     * Manages application preferences.
     */
    AppPreferences settings;

    com.priveria.allbackup.calllogs.CallLogManager callLogHelper;

    /**
     * These flags can be read without a service instance. serviceRunning is set in onCreate and
     * cleared in onDestroy.
     */
    public static boolean contactsImportRunning = false;
    public static boolean serviceRunning = false;

    Context context;
    /**
     * uploadInProgress stays set for a whole upload pass, so a second call to uploadPendingBackups
     * skips its work. Both keepAlive and uploadInProgress hold stopIfIdle back.
     */
    boolean uploadInProgress = false;
    boolean keepAlive = false;
    private boolean paused = false;
    volatile boolean contactsCheckRunning = false;

    /**
     * Observes content changes.
     */
    private ContentObserver observer = new ContactsObserver(this, new Handler());
    /**
     * Service-wide lock controlled by acquireWakeLock and releaseWakeLock; an upload pass takes
     * its own separate locks instead.
     */
    private PowerManager.WakeLock wakeLock;


    @Override
    public IBinder onBind(Intent intent) {
        // This is a start-only service, so binding is refused.
        return null;
    }

    @Override
    public void onCreate() {
        serviceRunning = true;
        context = getApplicationContext();

        smsHelper = com.priveria.allbackup.sms.SmsProvider.getInstance(context);
        callLogHelper = com.priveria.allbackup.calllogs.CallLogManager.getInstance(context);
        contactsHelper = new com.priveria.allbackup.contacts.ContactsHelper(context);
        settings = AppPreferences.getInstance(this);

        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                "com.backup.smscontacts");

        // Passing true also reports changes to URIs under the contacts URI. The observer is
        // unregistered in onDestroy, so these two calls must stay paired.
        getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, observer);
        // One pending-upload pass starts every time the service is created, whatever start intent
        // arrives.
        new PendingUploadThread(this).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getContentResolver().unregisterContentObserver(observer);
        serviceRunning = false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, which a sticky restart can deliver, does nothing here. Extras are checked
        // in order, so an intent carrying packageName wins over backup_alarm and
        // network_connected.
        if (intent != null) {
            if (intent.hasExtra("packageName")) {
                String packageName = intent.getStringExtra("packageName");

                // The folder for category 5 is resolved for each request and handed to the archive
                // thread.
                DocumentFile appsFolder = BackupUtils.getCategoryFolder(context, 5);

                AppArchiveThread appArchiveThread = new AppArchiveThread(this, packageName, appsFolder);
                appArchiveThread.start();
            } else if (intent.hasExtra("backup_alarm"))
                new BackupScheduleThread(this).start();
            else if (intent.hasExtra("network_connected"))
                new NetworkUploadThread(this).start();
        }

        // START_STICKY asks the system to recreate the service after it has been killed.
        return android.app.Service.START_STICKY;
    }

    /**
     * Automatic backup files of the given category, sorted.
     */
    static List<DocumentFile> listAutoBackups(BackgroundService service, int backupType) {
        List<DocumentFile> autoBackups = new ArrayList<>();
        DocumentFile[] files = BackupUtils.getCategoryFolder(service.context, backupType).listFiles();
        // A folder that cannot be listed yields an empty list rather than null. Only names
        // starting with "auto" count.
        if (files != null) {
            for (DocumentFile file : files) {
                if (file.getName().startsWith("auto"))
                    autoBackups.add(file);
            }
            // The order of the result comes from DocumentFileDateComparator.
            Collections.sort(autoBackups, new DocumentFileDateComparator());
        }
        return autoBackups;
    }

    /**
     * Show notification about done backup.
     *
     * @param context application context.
     * @param backupType backup type
     * @param uploadFlag upload flag
     */
    public static void showBackupNotification(Context context, int backupType, int uploadFlag) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Tapping the notification opens main.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, main.class), 0);

        String contentTitle = null;
        Date now = new Date(System.currentTimeMillis());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm MM/dd/yyyy");
        String nowTime = simpleDateFormat.format(now);

        String contentText;

        // Any non-zero uploadFlag selects the upload text. uploadPendingBackups passes 1 for Drive
        // and 2 for e-mail, and both produce the same message.
        if (uploadFlag != 0)
            contentText = context.getString(R.string.upload_finished);
        else
            contentText = context.getString(R.string.backup_finished);

        // Types outside 201 to 204 leave the title null.
        if (backupType == 201)
            contentTitle = context.getString(R.string.pref_sms_backup_title);
        else if (backupType == 202)
            contentTitle = context.getString(R.string.pref_contacts_backup_title);
        else if (backupType == 203)
            contentTitle = context.getString(R.string.pref_calllog_backup_title);
        else if (backupType == 204)
            contentTitle = context.getString(R.string.pref_calendars_backup_title);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentIntent(contentIntent);
        builder.setContentTitle(contentTitle);
        // The time is appended as 24-hour hours:minutes followed by month/day/year.
        builder.setContentText(contentText + " " + nowTime);
        builder.setSmallIcon(R.drawable.icon);
        builder.setWhen(System.currentTimeMillis());
        Notification notification = builder.build();
        // Auto-cancel removes the notification once the user taps it.
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        // The backup type doubles as the notification id. A new notice for a category replaces the
        // previous one for that category, while different categories stay separate.
        notificationManager.notify(backupType, notification);
    }


    /**
     * Show notification about done backup.
     *
     * @param context application context.
     */
    public static void showAppBackupNotification(Context context, String contentText) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, main.class), 0);

        String contentTitle = context.getString(R.string.app_name);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentIntent(contentIntent);
        builder.setContentTitle(contentTitle);
        builder.setContentText(contentText);
        builder.setSmallIcon(R.drawable.icon);
        builder.setWhen(System.currentTimeMillis());
        Notification notification = builder.build();
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        // A fixed id means each app backup notice replaces the previous one.
        notificationManager.notify(R.string.pref_app_backup_notify_title, notification);
    }

    /**
     * Uploads the pending automatic backups, either with the file uploader or by e-mail.
     */
    static void uploadPendingBackups(BackgroundService service) {
        // Nothing happens without a network connection or a stored account name. Drive upload
        // takes precedence; the e-mail branch is considered only when Drive auto-upload is off.
        if (BackupUtils.isNetworkConnected(service.context) && !TextUtils.isEmpty(service.settings.getAccountName())) {
            if (service.settings.isAutoUploadToDrive()) {
                // With the Wi-Fi-only setting on, a network type of 0 blocks the upload; with it
                // off, any connection is used. The uploadInProgress check keeps a second pass from
                // starting while one is running.
                if ((!service.settings.isUploadOnlyViaWifi() || BackupUtils.getNetworkType(service.context) != 0)
                        && !service.uploadInProgress) {
                    // The flag is set before checking for pending paths and cleared at the end of
                    // the branch, so a pass that finds nothing pending still resets it.
                    service.uploadInProgress = true;
                    if (service.hasPendingPaths()) {
                        // A separate partial wake lock keeps the CPU on during the network work
                        // and is released after the last category.
                        PowerManager.WakeLock lock = ((PowerManager) service.context.getSystemService(Context.POWER_SERVICE))
                                .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "com.backup.smscontacts.upload");
                        lock.acquire();
                        DriveBackupUploader uploader = new DriveBackupUploader(service.context);

                        // Each category follows the same pattern: read the stored path, turn it
                        // into a DocumentFile, and upload it if it still exists. Only on success
                        // is the stored path cleared and the file optionally deleted. A failed
                        // upload, or a path whose file is gone, leaves the path set for the next
                        // pass.
                        String smsPath = service.settings.getLastAutoBackupSmsFile();
                        if (!TextUtils.isEmpty(smsPath)) {
                            DocumentFile file = BackupUtils.toDocumentFile(service.context, smsPath);
                            if (file != null && file.exists()) {
                                boolean uploaded = uploader.uploadBackup(file, 0);
                                if (uploaded) {
                                    service.settings.setLastAutoBackupSmsFile("");
                                    if (service.settings.isDeleteFileAfterUpload())
                                        file.delete();
                                }
                                if (service.settings.isNotifyAfterScheduleBackup() && uploaded)
                                    showBackupNotification(service.context, 201, 1);
                            }
                        }

                        String contactsPath = service.settings.getLastAutoBackupContactsFile();
                        if (!TextUtils.isEmpty(contactsPath)) {
                            DocumentFile file = BackupUtils.toDocumentFile(service.context, contactsPath);
                            if (file != null && file.exists()) {
                                boolean uploaded = uploader.uploadBackup(file, 1);
                                if (uploaded) {
                                    service.settings.setLastAutoBackupContactsFile("");
                                    if (service.settings.isDeleteFileAfterUpload())
                                        file.delete();
                                    // Here the notification check sits inside the success branch,
                                    // which has the same effect as in the other categories,
                                    // because the check also requires uploaded.
                                    if (service.settings.isNotifyAfterScheduleBackup() && uploaded)
                                        showBackupNotification(service.context, 202, 1);
                                }
                            }
                        }

                        String callLogsPath = service.settings.getLastAutoBackupCallLogsFile();
                        if (!TextUtils.isEmpty(callLogsPath)) {
                            DocumentFile file = BackupUtils.toDocumentFile(service.context, callLogsPath);
                            if (file != null && file.exists()) {
                                boolean uploaded = uploader.uploadBackup(file, 2);
                                if (uploaded) {
                                    service.settings.setLastAutoBackupCallLogsFile("");
                                    if (service.settings.isDeleteFileAfterUpload())
                                        file.delete();
                                }
                                if (service.settings.isNotifyAfterScheduleBackup() && uploaded)
                                    showBackupNotification(service.context, 203, 1);
                            }
                        }

                        String calendarsPath = service.settings.getLastAutoBackupCalendarsFile();
                        if (!TextUtils.isEmpty(calendarsPath)) {
                            DocumentFile file = BackupUtils.toDocumentFile(service.context, calendarsPath);
                            if (file != null && file.exists()) {
                                boolean uploaded = uploader.uploadBackup(file, 4);
                                if (uploaded) {
                                    service.settings.setLastAutoBackupCalendarsFile("");
                                    if (service.settings.isDeleteFileAfterUpload())
                                        file.delete();
                                }
                                if (service.settings.isNotifyAfterScheduleBackup() && uploaded)
                                    showBackupNotification(service.context, 204, 1);
                            }
                        }

                        // The Drive client is disconnected once, after all four categories, and
                        // then the wake lock is released.
                        uploader.driveClient.disconnect();
                        lock.release();
                    }
                    service.uploadInProgress = false;
                }
            } else if (service.settings.isAutoUploadToGmail()
                    && (!service.settings.isUploadOnlyViaWifi() || BackupUtils.getNetworkType(service.context) != 0)
                    && !service.uploadInProgress) {
                service.uploadInProgress = true;
                if (service.hasPendingPaths()) {
                    PowerManager.WakeLock lock = ((PowerManager) service.context.getSystemService(Context.POWER_SERVICE))
                            .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "com.backup.smscontacts.upload");
                    lock.acquire();
                    // Every mail shares this body, and each subject is the app name plus the
                    // file's name.
                    String body = service.getString(R.string.upload_email_body);
                    String subjectPrefix = service.getString(R.string.app_name) + " ";
                    GmailSender mailSender = new GmailSender(service.context);
                    // If authentication fails, no mail is sent and every stored path stays
                    // pending; disconnect and the lock release still run.
                    if (mailSender.authenticate()) {
                        // The e-mail branch works on plain File paths from resolvePath rather than
                        // on DocumentFile, and uses the same clear-on-success rule as the Drive
                        // branch.
                        String smsPath = BackupUtils.resolvePath(service.context, service.settings.getLastAutoBackupSmsFile());
                        if (!TextUtils.isEmpty(smsPath) && new File(smsPath).exists()) {
                            boolean sent = mailSender.sendMail(subjectPrefix + new File(smsPath).getName(), body, smsPath);
                            if (sent) {
                                service.settings.setLastAutoBackupSmsFile("");
                                if (service.settings.isDeleteFileAfterUpload())
                                    new File(smsPath).delete();
                            }
                            if (service.settings.isNotifyAfterScheduleBackup() && sent)
                                showBackupNotification(service.context, 201, 2);
                        }

                        String contactsPath = BackupUtils.resolvePath(service.context, service.settings.getLastAutoBackupContactsFile());
                        if (!TextUtils.isEmpty(contactsPath) && new File(contactsPath).exists()) {
                            boolean sent = mailSender.sendMail(subjectPrefix + new File(contactsPath).getName(), body, contactsPath);
                            if (sent) {
                                service.settings.setLastAutoBackupContactsFile("");
                                if (service.settings.isDeleteFileAfterUpload())
                                    new File(contactsPath).delete();
                            }
                            if (service.settings.isNotifyAfterScheduleBackup() && sent)
                                showBackupNotification(service.context, 202, 2);
                        }

                        String callLogsPath = BackupUtils.resolvePath(service.context, service.settings.getLastAutoBackupCallLogsFile());
                        if (!TextUtils.isEmpty(callLogsPath) && new File(callLogsPath).exists()) {
                            boolean sent = mailSender.sendMail(subjectPrefix + new File(callLogsPath).getName(), body, callLogsPath);
                            if (sent) {
                                service.settings.setLastAutoBackupCallLogsFile("");
                                if (service.settings.isDeleteFileAfterUpload())
                                    new File(callLogsPath).delete();
                            }
                            if (service.settings.isNotifyAfterScheduleBackup() && sent)
                                showBackupNotification(service.context, 203, 2);
                        }

                        String calendarsPath = BackupUtils.resolvePath(service.context, service.settings.getLastAutoBackupCalendarsFile());
                        if (!TextUtils.isEmpty(calendarsPath) && new File(calendarsPath).exists()) {
                            boolean sent = mailSender.sendMail(subjectPrefix + new File(calendarsPath).getName(), body, calendarsPath);
                            if (sent) {
                                service.settings.setLastAutoBackupCalendarsFile("");
                                if (service.settings.isDeleteFileAfterUpload())
                                    new File(calendarsPath).delete();
                            }
                            if (service.settings.isNotifyAfterScheduleBackup() && sent)
                                showBackupNotification(service.context, 204, 2);
                        }
                    }
                    mailSender.disconnect();
                    lock.release();
                }
                service.uploadInProgress = false;
            }
        }
    }

    /**
     * True when any of the four categories still has a stored path; an empty string means nothing
     * is waiting in that category.
     */
    final boolean hasPendingPaths() {
        return !TextUtils.isEmpty(settings.getLastAutoBackupSmsFile())
                || !TextUtils.isEmpty(settings.getLastAutoBackupContactsFile())
                || !TextUtils.isEmpty(settings.getLastAutoBackupCallLogsFile())
                || !TextUtils.isEmpty(settings.getLastAutoBackupCalendarsFile());
    }

    /**
     * Copies the installed package's publicSourceDir APK into appsFolder, named
     * appName_versionName. Returns true only when the copy succeeded; a null folder, an unknown
     * package, an existing file of that name, a failed create or an IOException all return false.
     */
    private boolean backupApp(Context context, String packageName, DocumentFile appsFolder) {
        boolean success = false;

        if (appsFolder != null) {
            PackageManager packageManager = context.getPackageManager();

            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);

                String versionName = packageInfo.versionName;
                String appName = packageInfo.applicationInfo.loadLabel(packageManager).toString();

                // The file named after the package plus .apk is removed on every run, whether or
                // not a new copy is made.
                DocumentFile oldApkFile = appsFolder.findFile(packageName + ".apk");
                if (oldApkFile != null)
                    oldApkFile.delete();

                // If a file for this name and version already exists, nothing is copied, so
                // backing up the same version twice does nothing and returns false.
                DocumentFile targetFile = appsFolder.findFile(appName + "_" + versionName + ".apk");
                if (targetFile == null) {
                    try {
                        int maxFiles = settings.getMaxBackupFilesApk();

                        List<BackupPackageInfo> backupFiles = null;

                        // Existing backups are listed before the new file is created, so the new
                        // copy is not counted in backupFiles.
                        if (maxFiles > 0)
                            backupFiles = PackageUtils.findBackups(this.context, packageName);

                        DocumentFile backupFile = appsFolder.createFile("application/vnd.android.package-archive", appName + "_" + versionName);

                        if (backupFile != null && backupFile.exists()) {
                            File sourceFile = new File(packageInfo.applicationInfo.publicSourceDir);
                            success = PackageUtils.copyUriToFile(context, Uri.fromFile(sourceFile), backupFile);

                            // Retention example: with maxFiles 3 and three backups listed
                            // beforehand, the first listed entry is deleted after a successful
                            // copy, leaving three. With maxFiles 0 or less, backupFiles stays null
                            // and this block is skipped.
                            if (success && maxFiles > 0) {
                                if (backupFiles.size() >= maxFiles)
                                    backupFiles.get(0).file.delete();
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        return success;
    }

    /**
     * Package-level entry point that lets code outside the class run the private app backup on a
     * given service.
     */
    static boolean runAppBackup(BackgroundService service, Context context, String packageName, DocumentFile appsFolder) {
        return service.backupApp(context, packageName, appsFolder);
    }

    /**
     * Stops the service when nothing keeps it alive and no upload is running.
     */
    static void stopIfIdle(BackgroundService service) {
        // Stops the service only when neither keepAlive nor an upload pass is holding it.
        if (!service.keepAlive && !service.uploadInProgress)
            service.stopSelf();
    }

    /**
     * Checks isHeld first, so calling this when the lock was never taken, or calling it twice,
     * does nothing.
     */
    public final void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld())
            wakeLock.release();
    }

    /**
     * Acquiring only when the lock is not held keeps at most one reference on the
     * reference-counted lock, so a single releaseWakeLock call frees it. This needs onCreate to
     * have created wakeLock first.
     */
    public final void acquireWakeLock() {
        if (!wakeLock.isHeld())
            wakeLock.acquire();
    }
}
