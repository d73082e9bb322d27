/*
 * Dialog button that asks the system to make this app the default SMS app, with the result
 * returned under the request code given at construction.
 */
package com.priveria.allbackup.sms;

import android.content.DialogInterface;
import android.content.Intent;

final class DefaultSmsAppListener implements DialogInterface.OnClickListener {
    final main activity;
    final int requestCode;

    DefaultSmsAppListener(main main1, int reqCode) {
        activity = main1;
        requestCode = reqCode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent("android.provider.Telephony.ACTION_CHANGE_DEFAULT");
        // The Telephony change-default action reads the candidate package from the "package"
        // extra, filled with this app's own package name.
        intent.putExtra("package", activity.appContext.getPackageName());
        activity.startActivityForResult(intent, requestCode);
    }
}
