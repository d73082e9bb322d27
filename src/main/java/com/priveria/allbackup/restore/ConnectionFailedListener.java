/*
 * Handles a failed Google API connection: a result that has a resolution goes to startResolution;
 * otherwise the failure is reported, an error dialog is shown for the code, and the resolving flag
 * is cleared.
 */
package com.priveria.allbackup.restore;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

final class ConnectionFailedListener
  implements GoogleApiClient.OnConnectionFailedListener
{
  final MultiAdviewActionBarActivity activity;

  ConnectionFailedListener(MultiAdviewActionBarActivity activity)
  {
    this.activity = activity;
  }

  public final void onConnectionFailed(ConnectionResult result)
  {
    // Does nothing while the activity is inactive or a resolution is already in progress.
    if ((!this.activity.isActive) || (this.activity.resolving))
      return;
    if (!result.hasResolution())
    {
      this.activity.onDriveConnectFailed();
      this.activity.showErrorDialog(result.getErrorCode());
      this.activity.clearResolvingFlag();
    }
  else
      this.activity.startResolution(result);
  }
}
