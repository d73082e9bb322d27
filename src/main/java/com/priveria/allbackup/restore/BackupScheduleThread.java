package com.priveria.allbackup.restore;

import android.os.Looper;
import android.support.v4.provider.DocumentFile;

import com.priveria.allbackup.calendar.CalendarBackup;

import java.util.List;

/**
 * Backs up each enabled data kind in turn, then schedules the next run.
 */
final class BackupScheduleThread extends Thread
{

    BackupScheduleThread(BackgroundService backgroundService)
    {
        super();
        service = backgroundService;
    }

    public final void run()
    {
        // keepAlive skips a run while another is active. access$7000 still runs below.
        if (!service.keepAlive)
        {
            service.keepAlive = true;
            service.acquireWakeLock();
            // The contacts step needs a looper on this thread.
            Looper.prepare();
            // 0 or less turns off trimming of old backups.
            int i = service.settings.getBackupsToKeep();
            boolean flag;
            if (AutoBackupSettings.isCalendarBackupEnabled(service.context))
            {
                flag = CalendarBackup.backupCalendarsToXml(service.context);
                if (flag && i > 0)
                {
                    // Only the first file in the list is deleted per run. For example, with 3 kept
                    // and 5 found, 4 remain.
                    List list = BackgroundService.access$4300(service, 4);
                    if (list.size() > i)
                        ((DocumentFile)list.get(0)).delete();
                }
                // Set even when the backup failed.
                service.settings.setLastCalendarBackupTime(System.currentTimeMillis());
                if (service.settings.isBackupNotificationEnabled() && flag)
                    BackgroundService.showBackupNotification(service.context, 204, 0);
            }
            if (AutoBackupSettings.isSmsBackupEnabled(service.context))
            {
                flag = service.smsHelper.backup();
                if (flag && i > 0)
                {
                    List list1 = BackgroundService.access$4300(service, 0);
                    if (list1.size() > i)
                        ((DocumentFile)list1.get(0)).delete();
                }
                service.settings.setLastSmsBackupTime(System.currentTimeMillis());
                if (service.settings.isBackupNotificationEnabled() && flag)
                    BackgroundService.showBackupNotification(service.context, 201, 0);
            }
            if (AutoBackupSettings.isCallLogBackupEnabled(service.context))
            {
                flag = service.callLogHelper.backup();
                if (flag && i > 0)
                {
                    List list2 = BackgroundService.access$4300(service, 2);
                    if (list2.size() > i)
                        ((DocumentFile)list2.get(0)).delete();
                }
                service.settings.setLastCallLogBackupTime(System.currentTimeMillis());
                if (service.settings.isBackupNotificationEnabled() && flag)
                    BackgroundService.showBackupNotification(service.context, 203, 0);
            }
            if (AutoBackupSettings.isContactsBackupEnabled(service.context))
            {
                // Contacts trimming is left to DeleteTrimHandler, which gets the keep count.
                flag = service.contactsHelper.backup(new DeleteTrimHandler(this, i));
                service.settings.setLastContactsBackupTime(System.currentTimeMillis());
                // Blocks until the looper is quit. Nothing after this runs before that happens.
                Looper.loop();
                if (service.settings.isBackupNotificationEnabled() && flag)
                    BackgroundService.showBackupNotification(service.context, 202, 0);
            }
            BackgroundService.access$4800(service);
            AutoBackupSettings.scheduleNextBackup(service.context);
            // Released only after the next backup is scheduled, so the device stays awake until
            // then. keepAlive is cleared last.
            service.releaseWakeLock();
            service.keepAlive = false;
        }
        BackgroundService.access$7000(service);
    }

    final BackgroundService service;
}
