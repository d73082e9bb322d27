package com.priveria.allbackup.restore;

import android.accounts.Account;
import android.content.DialogInterface;

final class AccountChoiceListener implements DialogInterface.OnClickListener
{
   final MultiAdviewActionBarActivity activity;
   final Account[] accounts;

   AccountChoiceListener(MultiAdviewActionBarActivity activity, Account[] paramArrayOfAccount)
   {
      this.activity = activity;
      this.accounts = paramArrayOfAccount;
   }

   /**
    * paramInt is the tapped row, so accounts must be in the same order as the dialog's items.
    */
   public final void onClick(DialogInterface paramDialogInterface, int paramInt)
   {
      this.activity.connectDrive(this.accounts[paramInt].name);
   }
}
