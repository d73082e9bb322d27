package com.priveria.allbackup.restore;

import android.database.ContentObserver;
import android.os.Handler;

final class ContactsObserver extends ContentObserver
{

    ContactsObserver(BackgroundService backgroundService, Handler handler)
    {
        super(handler);
        this.service = backgroundService;
    }

    public final void onChange(boolean selfChange)
    {
        // Alerts only when no contacts import is running and the alert mode is "0".
        if (!BackgroundService.contactsImportRunning && this.service.settings.getContactsBackupEnable().equals("0"))
        {
            // This time is updated only when an alert is actually shown.
            long lastAlertTime = this.service.settings.getLastRemindBackupContactsTime();
            // check at most once a day and only if no check is already running
            if (System.currentTimeMillis() - lastAlertTime >= 86400000L && !this.service.contactsCheckRunning)
            {
                new ContactChangeCheckTask(this).executeTask(new Void[0]);
            }
        }
    }

    final BackgroundService service;
}
