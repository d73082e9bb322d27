package com.priveria.allbackup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

/**
 *
 * This class handles the creation and dismissing of the
 * progress dialog, while also providing a message once
 * it's dismissed. The message if optional and if left out
 * it will not be displayed to the user. You need to fill
 * a {@link TaskHolder} using this class to pass callback
 * to the {@link ProgressTask}. 
 *
 */
public abstract class DialogTaskCallback implements TaskCallback {
    private Toast toast;
    private Activity activity;
    private ProgressDialog progressDialog;

    public DialogTaskCallback(final Activity activity, final int dialogMessage, final int toastMessage) {
        this.activity = activity;
        this.progressDialog = new ProgressDialog(this.activity);

        // A toastMessage of 0 means no toast; onFinish then only dismisses the dialog.
        if (toastMessage != 0)
            this.toast = Toast.makeText(this.activity, this.activity.getText(toastMessage), Toast.LENGTH_SHORT);

        this.progressDialog.setMessage(this.activity.getText(dialogMessage));
        // Not cancelable, so the dialog stays up until onFinish dismisses it.
        this.progressDialog.setCancelable(false);
    }

    @Override
    public final void onStart() {
        progressDialog.show();
    }

    @Override
    public void onFinish() {
        progressDialog.dismiss();
        if (toast != null) {
            toast.show();
        }
    }
    
    @Override
    public void onBackground() {
    }
}
