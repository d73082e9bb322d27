package com.priveria.allbackup.restore;

import android.accounts.Account;
import android.content.DialogInterface;

final class AccountChoiceListener implements DialogInterface.OnClickListener
{
   final MultiAdviewActionBarActivity activity;
   final Account[] accounts;

   AccountChoiceListener(MultiAdviewActionBarActivity activity, Account[] accounts)
   {
      this.activity = activity;
      this.accounts = accounts;
   }

   /**
    * which is the tapped row, so accounts must be in the same order as the dialog's items.
    */
   public final void onClick(DialogInterface dialog, int which)
   {
      this.activity.connectDrive(this.accounts[which].name);
   }
}
