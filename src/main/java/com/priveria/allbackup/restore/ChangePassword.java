/*
 * Adds one step ahead of AddAppPassword's flow by overriding onClick, using the header text as the
 * step marker; every other tap goes to the parent.
 */
package com.priveria.allbackup.restore;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

/**
 * Changes the 4-digit app password: the current one is asked first, then AddAppPassword's own
 * steps set the new one and its confirmation.
 */
public class ChangePassword extends AddAppPassword {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The onClick check compares this exact text, ignoring case, so both must change together.
        txtLockHeader.setText("Please enter old password");
    }

    @Override
    public void onClick(View v) {
        if (v == relOk && openPass.length() == 4
                && txtLockHeader.getText().toString().equalsIgnoreCase("Please enter old password")) {
            if (openPass.equals(pref.getString("openpassword", null))) {
                txtLockHeader.setText("Please set password");
            } else {
                Toast.makeText(this, "Incorrect Password! Try Again..", Toast.LENGTH_SHORT).show();
            }
            // The dots and the entry are cleared after either outcome, so a wrong guess starts
            // over.
            llDots.removeAllViews();
            openPass = "";
        } else {
            super.onClick(v);
        }
    }
}
