/*
 * Counts contacts in the background and, when the count has grown past the stored one, posts a
 * reminder to back up contacts and stores the new count and reminder time. contactsCheckRunning is
 * raised meanwhile so no second check starts.
 */
package com.priveria.allbackup.restore;

import com.priveria.allbackup.BaseAsyncTask;
import com.priveria.allbackup.R;

final class ContactChangeCheckTask extends BaseAsyncTask
{
  ContactChangeCheckTask(ContactsObserver contactsObserver)
  {
    this.observer = contactsObserver;
  }

    protected final Object doInBackground(Object[] params)
  {
    this.observer.service.contactsCheckRunning = true;
    int count = this.observer.service.contactsHelper.countContacts(false);
    int lastCount = this.observer.service.settings.getLastContactsCount();
    // Only growth alerts: stored 50 and now 48 gives no alert and keeps 50 stored.
    if (count > lastCount)
    {
      Receiver.showNotification(this.observer.service.context, this.observer.service.getString(R.string.backup_alert_changed_contacts));
      this.observer.service.settings.setLastRemindBackupContactsTime(System.currentTimeMillis());
      this.observer.service.settings.setLastContactsCount(count);
    }
    this.observer.service.contactsCheckRunning = false;
    return null;
  }

  final ContactsObserver observer;
}
