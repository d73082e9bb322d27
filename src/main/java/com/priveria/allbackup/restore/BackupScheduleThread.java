/*
 * Performs one scheduled backup pass for each data type enabled in AutoBackupSettings: calendars,
 * SMS, call logs and contacts. Each enabled type is backed up, its old auto-backup files are
 * trimmed to the configured maximum, its time is recorded and a notification is optionally shown.
 * Afterwards it uploads pending backups, schedules the next run and releases the wake lock. The
 * service's keepAlive flag is shared state marking a pass in progress; it is set first and cleared
 * last.
 */
package com.priveria.allbackup.restore;

import android.os.Looper;
import android.support.v4.provider.DocumentFile;

import com.priveria.allbackup.calendar.CalendarBackup;

import java.util.List;

final class BackupScheduleThread extends Thread
{

    BackupScheduleThread(BackgroundService backgroundService)
    {
        super();
        service = backgroundService;
    }

    public final void run()
    {
        // keepAlive skips a run while another is active. stopIfIdle still runs below.
        if (!service.keepAlive)
        {
            service.keepAlive = true;
            service.acquireWakeLock();
            // Gives this thread a message loop, which the contacts step needs for its blocking
            // Looper.loop call.
            Looper.prepare();
            // A value of zero or less turns trimming off, since each trim is guarded by keepCount
            // > 0.
            int keepCount = service.settings.getMaxBackupFiles();
            boolean backedUp;
            if (AutoBackupSettings.isCalendarBackupEnabled(service.context))
            {
                backedUp = CalendarBackup.backupCalendarsToXml(service.context);
                if (backedUp && keepCount > 0)
                {
                    // The oldest files are deleted until no more than the kept number remain. For
                    // example, with 3 kept and 5 found, 3 remain.
                    List backups = BackgroundService.listAutoBackups(service, 4);
                    while (backups.size() > keepCount)
                        ((DocumentFile)backups.remove(0)).delete();
                }
                // The time is recorded even when the backup returned false; only trimming and the
                // notification depend on success.
                service.settings.setLastBackupCalendars(System.currentTimeMillis());
                if (service.settings.isNotifyAfterScheduleBackup() && backedUp)
                    BackgroundService.showBackupNotification(service.context, 204, 0);
            }
            if (AutoBackupSettings.isSmsBackupEnabled(service.context))
            {
                backedUp = service.smsHelper.backupToFile();
                if (backedUp && keepCount > 0)
                {
                    List backups = BackgroundService.listAutoBackups(service, 0);
                    while (backups.size() > keepCount)
                        ((DocumentFile)backups.remove(0)).delete();
                }
                service.settings.setLastBackupSms(System.currentTimeMillis());
                if (service.settings.isNotifyAfterScheduleBackup() && backedUp)
                    BackgroundService.showBackupNotification(service.context, 201, 0);
            }
            if (AutoBackupSettings.isCallLogBackupEnabled(service.context))
            {
                backedUp = service.callLogHelper.backup();
                if (backedUp && keepCount > 0)
                {
                    List backups = BackgroundService.listAutoBackups(service, 2);
                    while (backups.size() > keepCount)
                        ((DocumentFile)backups.remove(0)).delete();
                }
                service.settings.setLastBackupCallLogs(System.currentTimeMillis());
                if (service.settings.isNotifyAfterScheduleBackup() && backedUp)
                    BackgroundService.showBackupNotification(service.context, 203, 0);
            }
            if (AutoBackupSettings.isContactsBackupEnabled(service.context))
            {
                // Contacts trimming is handed to the DeleteTrimHandler with keepCount, instead of
                // the inline loop used for the other types.
                backedUp = service.contactsHelper.backup(new DeleteTrimHandler(this, keepCount));
                service.settings.setLastBackupContacts(System.currentTimeMillis());
                // Blocks until the export's message 102 quits the looper; without a file no message comes.
                if (backedUp)
                    Looper.loop();
                if (service.settings.isNotifyAfterScheduleBackup() && backedUp)
                    BackgroundService.showBackupNotification(service.context, 202, 0);
            }
            // Runs after every enabled type has been handled, even if none succeeded or none is
            // enabled.
            BackgroundService.uploadPendingBackups(service);
            // The next run is scheduled before keepAlive is cleared, so a pass started by that
            // schedule before this line finishes would be skipped.
            AutoBackupSettings.scheduleNextBackup(service.context);
            service.releaseWakeLock();
            service.keepAlive = false;
        }
        BackgroundService.stopIfIdle(service);
    }

    final BackgroundService service;
}
