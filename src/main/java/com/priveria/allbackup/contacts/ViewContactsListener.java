/*
 * Button on the restore-completed dialog that opens the device contacts list through
 * main.openContacts, which catches and prints any exception thrown while starting the view intent.
 */
package com.priveria.allbackup.contacts;

import android.content.DialogInterface;

final class ViewContactsListener implements DialogInterface.OnClickListener {
                 final main activity;
                 ViewContactsListener(main a) {
                         activity = a;
                 }

                 @Override
                 public final void onClick(DialogInterface dialog, int whichButton) {
                         main.openContacts(activity);
                 }
         }
