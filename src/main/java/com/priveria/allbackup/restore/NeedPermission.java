/*
 * Gate screen that asks for the contacts, call log, SMS, phone, calendar and storage runtime
 * permissions before SplashActivity starts. A true "perm" value in the "MyPref" preferences makes
 * onCreate check at once: if everything is still granted it goes straight on, otherwise it asks
 * again. The give button runs the same check, and onRequestPermissionsResult enables the start
 * button only when every permission asked for was granted. The start button then opens
 * SplashActivity and finishes this screen.
 */
package com.priveria.allbackup.restore;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class NeedPermission extends Activity implements View.OnClickListener {
    /**
     * Matched in onRequestPermissionsResult so that results from other requests are ignored.
     */
    private static final int MY_PERMISSIONS_REQUEST = 112;
    Button btnGivePerms, btnStart;
    SharedPreferences pref;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.needpermission);

        pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);

        // A stored grant skips this screen only while every permission is still granted;
        // permissionCheck asks again for any that was revoked since.
        if (pref.getBoolean("perm", false)) {
            // This runs before the buttons are looked up; the permission result arrives later,
            // after onCreate has set them.
            permissionCheck();
        }

        btnGivePerms = (Button) findViewById(R.id.btnGivePerm);
        btnStart = (Button) findViewById(R.id.btnStart);
        btnGivePerms.setOnClickListener(this);
        btnStart.setOnClickListener(this);


        // The start button stays grey and disabled until every permission asked for is granted.
        btnStart.setTextColor(Color.GRAY);
        btnStart.setEnabled(false);
    }

    void permissionCheck() {
        // Only permissions not yet granted are collected; for example, if only READ_SMS is denied,
        // the list has one entry and only that one is requested.
        List<String> arrPerm = new ArrayList<>();

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            arrPerm.add(Manifest.permission.READ_CONTACTS);
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            arrPerm.add(Manifest.permission.WRITE_CONTACTS);
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
            arrPerm.add(Manifest.permission.READ_CALL_LOG);
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
            arrPerm.add(Manifest.permission.WRITE_CALL_LOG);
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
            arrPerm.add(Manifest.permission.READ_SMS);
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            arrPerm.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            arrPerm.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            arrPerm.add(Manifest.permission.READ_CALENDAR);
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            arrPerm.add(Manifest.permission.WRITE_CALENDAR);
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            arrPerm.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        Log.e("arrPerm", "-->" + arrPerm.size());
        if (!arrPerm.isEmpty() && arrPerm.size() > 0) {
            String[] strings = new String[arrPerm.size()];
            strings = arrPerm.toArray(strings);
            Log.e("permission", "-->" + strings.length);
            // The system dialog's answer comes back to onRequestPermissionsResult with
            // MY_PERMISSIONS_REQUEST.
            ActivityCompat.requestPermissions(NeedPermission.this, strings, MY_PERMISSIONS_REQUEST);
        } else {
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("perm", true);
            // commit writes the flag synchronously, before the activity leaves.
            editor.commit();
            startActivity(new Intent(NeedPermission.this, SplashActivity.class));
            // This screen finishes so that Back from the splash does not return to it.
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Views are compared by reference against the two stored buttons.
        if (v == btnGivePerms) {
            permissionCheck();
        } else if (v == btnStart) {
            startActivity(new Intent(NeedPermission.this, SplashActivity.class));
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults, as after an interrupted request, changes nothing.
        if (requestCode == MY_PERMISSIONS_REQUEST
                && grantResults.length > 0) {
            boolean isFound = true;
            for (int i = 0; i < grantResults.length; i++) {
                // -1 is PackageManager.PERMISSION_DENIED; one denial fails the whole set.
                if (grantResults[i] == -1) {
                    isFound = false;
                }
            }
            if (isFound == false) {
                // The give button stays enabled so the user can ask again.
                btnStart.setEnabled(false);
                btnGivePerms.setEnabled(true);
                btnGivePerms.setBackgroundColor(Color.parseColor("#e64a57"));
                btnStart.setTextColor(Color.GRAY);
                Toast.makeText(this, "Please Allow All Permission", Toast.LENGTH_SHORT).show();
            } else {
                // The flag is stored, but leaving waits until the user presses Start.
                btnStart.setEnabled(true);
                btnStart.setTextColor(Color.parseColor("#e64a57"));
                btnGivePerms.setEnabled(false);
                btnGivePerms.setBackgroundColor(Color.GRAY);
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean("perm", true);
                editor.commit();
            }
        }
    }
}
