/*
 * On connect, hides the activity's progress dialog, saves the activity's accountName to settings,
 * and then disconnects the activity's driveClient; a suspended connection is ignored.
 */
package com.priveria.allbackup.restore;

import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;

final class ConnectionCallbacksListener implements GoogleApiClient.ConnectionCallbacks
{
   final MultiAdviewActionBarActivity activity;

   ConnectionCallbacksListener(MultiAdviewActionBarActivity activity)
   {
      this.activity = activity;
   }

   public final void onConnected(Bundle connectionHint)
   {
      this.activity.hideProgressDialog();
      activity.settings.setAccountName(this.activity.accountName);
      this.activity.disconnectDrive(this.activity.driveClient);
   }

   public final void onConnectionSuspended(int cause)
   {
   }
}
