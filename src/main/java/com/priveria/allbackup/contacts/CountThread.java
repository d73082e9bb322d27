package com.priveria.allbackup.contacts;

import android.os.Message;

/**
 * Counts all contacts off the UI thread and posts message 12 to handler, with the count in arg1.
 */
final class CountThread extends Thread
{
    final main activity;

    CountThread(main mainActivity)
    {
        this.activity = mainActivity;
    }

    @Override
    public final void run()
    {
        Message msg = activity.handler.obtainMessage(12, activity.contactsHelper.countContacts(false), 0);
        activity.handler.sendMessage(msg);
    }
}
