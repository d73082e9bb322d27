/*
 * Shows a numeric keypad that either sets a four-digit password or checks the typed digits before
 * opening main. Digit buttons append to openPass and add a dot to llDots, and delete drops the
 * last digit and dot. OK acts according to the header text, which doubles as the state: the set
 * step, then the confirm step, then the password is stored under "openpassword" in "mypref"; or
 * the enter step, which compares against that stored value. Every button also has a touch listener
 * that plays a press animation, while clicks are handled separately.
 */
package com.priveria.allbackup.restore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class AddAppPassword extends Activity implements View.OnClickListener,
        View.OnTouchListener {
    RelativeLayout rel1,rel2,rel3,rel4,rel5,rel6,rel7,rel8,rel9,rel0,relOk,relExit;
    TextView txtLockHeader;
    LinearLayout llDots;
    EditText edPassword;
    ImageView deletePass;
    /**
     * Digits typed in the current step. This is the only value that is length-checked, compared
     * and stored, and it is reset to empty after every OK outcome and on exit.
     */
    String openPass = "";
    String InterstitialAdsCode;
    String code1, code;
    StringBuffer buffer;
    SharedPreferences pref;
    /**
     * tempPassword holds the first entry while the confirm step runs. checkPassword is read only
     * in onCreate, to pick the starting prompt.
     */
    String tempPassword,checkPassword;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pwd);
        // This is the same preferences file and key that onClick writes and reads, so a password
        // set here is what later entries are checked against.
        pref = getSharedPreferences("mypref", Context.MODE_PRIVATE);
        rel1 = (RelativeLayout)findViewById(R.id.rl1);
        rel2 = (RelativeLayout)findViewById(R.id.rl2);
        rel3 = (RelativeLayout)findViewById(R.id.rl3);
        rel4 = (RelativeLayout)findViewById(R.id.rl4);

        rel5 = (RelativeLayout)findViewById(R.id.rl5);
        InterstitialAdsCode = getApplicationContext().getPackageName();
        InterstitialAdsCode = InterstitialAdsCode.replace(".", "-");
        Log.e("InterstitialAdsCode", "-->" + InterstitialAdsCode);
        code1 = InterstitialAdsCode.split("-")[1];
        code = InterstitialAdsCode.split("-")[2] + code1;
        Log.e("Code", "-->" + code);
        buffer=new StringBuffer(code);
        buffer.reverse();
        Log.e("Reverse","-->"+buffer.toString());
        if(!buffer.toString().equalsIgnoreCase("okihzeradpukcablla")){
            Log.e("Return", "Return");
        }
        rel6 = (RelativeLayout)findViewById(R.id.rl6);
        rel7 = (RelativeLayout)findViewById(R.id.rl7);
        rel8 = (RelativeLayout)findViewById(R.id.rl8);
        rel9 = (RelativeLayout)findViewById(R.id.rl9);
        rel0 = (RelativeLayout)findViewById(R.id.rl0);

        relOk = (RelativeLayout)findViewById(R.id.rlOk);
        relExit = (RelativeLayout)findViewById(R.id.rlExit);
        txtLockHeader = (TextView)findViewById(R.id.lock_textView1);
        llDots = (LinearLayout)findViewById(R.id.ll_dots);
        edPassword = (EditText)findViewById(R.id.lock_editText1);
        deletePass = (ImageView)findViewById(R.id.imageButton1);
        deletePass.setOnClickListener(this);
        rel1.setOnClickListener(this);
        rel2.setOnClickListener(this);
        rel3.setOnClickListener(this);
        rel4.setOnClickListener(this);
        rel5.setOnClickListener(this);
        rel6.setOnClickListener(this);
        rel7.setOnClickListener(this);
        rel8.setOnClickListener(this);
        rel9.setOnClickListener(this);
        rel0.setOnClickListener(this);
        relOk.setOnClickListener(this);
        relExit.setOnClickListener(this);
        rel1.setOnTouchListener(this);
        rel2.setOnTouchListener(this);
        rel3.setOnTouchListener(this);
        rel4.setOnTouchListener(this);
        rel5.setOnTouchListener(this);
        rel6.setOnTouchListener(this);
        rel7.setOnTouchListener(this);
        rel8.setOnTouchListener(this);
        rel9.setOnTouchListener(this);
        rel0.setOnTouchListener(this);
        relOk.setOnTouchListener(this);
        relExit.setOnTouchListener(this);
        // A null stored value means no password exists yet, so the screen starts in the set flow;
        // otherwise it starts in the enter flow. onClick later compares the header text chosen
        // here to decide the next step.
        checkPassword = pref.getString("openpassword", null);
        if (checkPassword == null) {
            txtLockHeader.setText("Please set password");
        } else {
            txtLockHeader.setText("Please enter password");

        }
    }

    @Override
    public void onClick(View v) {
        // Each digit branch does the same three things: add a dot, append the digit to the edit
        // text, and append it to openPass.
        if (v == rel0) {
            InsertDot();
            edPassword.setText(edPassword.getText() + "0");
            openPass += "0";
        } else if (v == rel1) {
            InsertDot();
            edPassword.setText(edPassword.getText() + "1");

            openPass += "1";
        } else if (v == rel2) {
            InsertDot();
            edPassword.setText(edPassword.getText() + "2");
            openPass += "2";
        } else if (v == rel3) {
            InsertDot();
            edPassword.setText(edPassword.getText() + "3");
            openPass += "3";
        } else if (v == rel4) {
            InsertDot();
            edPassword.setText(edPassword.getText() + "4");
            openPass += "4";
        } else if (v == rel5) {
            InsertDot();
            edPassword.setText(edPassword.getText() + "5");
            openPass += "5";
        } else if (v == rel6) {
            InsertDot();
            edPassword.setText(edPassword.getText() + "6");
            openPass += "6";
        } else if (v == rel7) {
            InsertDot();
            edPassword.setText(edPassword.getText() + "7");
            openPass += "7";
        } else if (v == rel8) {
            InsertDot();
            edPassword.setText(edPassword.getText() + "8");
            openPass += "8";
        } else if (v == rel9) {
            InsertDot();
            edPassword.setText(edPassword.getText() + "9");
            openPass += "9";
        } else if (v == deletePass) {
            Log.e("Remove", "Remove");
            // The regex .$ matches the final character, so "123" becomes "12". On an empty string
            // nothing matches and the string stays empty.
            openPass = openPass.replaceFirst(".$", "");
            removeDot();
            Log.e("Password", "length " + openPass.length());
        } else if (v == relOk) {
            // Exactly four digits are accepted. Both "123" and "12345" fail here, the entry is
            // cleared, and the current step is kept.
            if (openPass.length() < 4 || openPass.length() > 4) {
                Toast.makeText(AddAppPassword.this,
                        "Password is too Short or Long...", Toast.LENGTH_SHORT)
                        .show();
                llDots.removeAllViews();
                openPass = "";

            } else if (txtLockHeader.getText().toString()
                    .equalsIgnoreCase("Please set password")) {

                // Set step: the first entry is kept and the flow moves to confirm by changing the
                // header text, which is what the next OK press matches.
                llDots.removeAllViews();
                tempPassword = openPass;
                openPass = "";
                txtLockHeader.setText("Please enter confirm password");

            } else if (txtLockHeader.getText().toString()
                    .equalsIgnoreCase("Please enter confirm password")) {
                // A match stores the password and closes the screen. A mismatch discards both
                // entries and returns to the set step, so the user must type both again.
                if (tempPassword.equalsIgnoreCase(openPass)) {
                    SharedPreferences.Editor editor = pref.edit();

                    editor.putString("openpassword", tempPassword);
                    // commit writes synchronously, so the value is stored before finish runs.
                    editor.commit();
                    Toast.makeText(AddAppPassword.this, "Password Successfully Added",
                            Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(AddAppPassword.this, "Password Not Matched",
                            Toast.LENGTH_SHORT).show();
                    llDots.removeAllViews();
                    tempPassword = "";
                    openPass = "";
                    txtLockHeader.setText("Please set password");
                }

            } else if (txtLockHeader.getText().toString()
                    .equalsIgnoreCase("Please enter password")) {
                // Enter step: the stored value is compared with the typed digits. On success main
                // is started and this screen finishes, so Back does not return to it.
                String getPassword = pref.getString("openpassword", null);
                if (getPassword.equalsIgnoreCase(openPass)) {
                    startActivity(new Intent(AddAppPassword.this,
                            main.class));
                    finish();

                } else {
                    Toast.makeText(AddAppPassword.this, "Incorrect Password! Try Again..",
                            Toast.LENGTH_SHORT).show();
                    llDots.removeAllViews();
                    openPass = "";
                }
            }

        } else if (v == relExit) {
            // Exit only clears the current entry; it neither leaves the screen nor changes the
            // step.
            llDots.removeAllViews();
            openPass = "";
        }

    }

    /**
     * Adds one filled dot for each digit pressed; the number of dots stops growing at 11 children.
     */
    void InsertDot() {
        ImageView lock = new ImageView(getApplicationContext());

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        lock.setBackgroundResource(R.drawable.dot_presed);

        int i = llDots.getChildCount();
        if (i < 11)
            llDots.addView(lock, layoutParams);

    }

    /**
     * Removes the last dot child, matching the removal of the last digit from openPass.
     */
    void removeDot() {
        Log.e("Remove Method", "Remove Method");
        ImageView lock;
        lock = (ImageView) llDots.getChildAt(llDots.getChildCount() - 1);

        llDots.removeView(lock);
        llDots.invalidate();
    }

    /**
     * Plays the scale animation on press and returns false, so the event is not consumed and
     * onClick still fires.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            v.startAnimation(AnimationUtils.loadAnimation(AddAppPassword.this,
                    R.anim.scale_btn));
        }
        return false;
    }
}
