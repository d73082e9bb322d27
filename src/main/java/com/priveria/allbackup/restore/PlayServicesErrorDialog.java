/*
 * Builds the Google Play services error dialog from the code stored in its arguments under
 * "dialog_error", with request code 1001, and clears the host's resolving flag when the dialog is
 * dismissed.
 */
package com.priveria.allbackup.restore;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.google.android.gms.common.GooglePlayServicesUtil;

public final class PlayServicesErrorDialog extends DialogFragment
{
  public final Dialog onCreateDialog(Bundle savedInstanceState)
  {
    return GooglePlayServicesUtil.getErrorDialog(getArguments().getInt("dialog_error"), getActivity(), 1001);
  }

  public final void onDismiss(DialogInterface dialog)
  {
    // The activity may already be gone when the dialog is dismissed, and the cast requires the
    // host to be a MultiAdviewActionBarActivity.
    if (getActivity() != null)
      ((MultiAdviewActionBarActivity)getActivity()).clearResolvingFlag();
  }
}
