/*
 * Entry screen with no title bar that opens the next activity and finishes at once, so it does not
 * stay in the back stack.
 */
package com.priveria.allbackup.restore;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;

public class SplashActivity extends BaseActivity {
	SharedPreferences sharedpreferences;
	public void startMain() {
		sharedpreferences = getSharedPreferences("mypref", Context.MODE_PRIVATE);
		// A 4-character openpassword leads to AddAppPassword. With no stored value, the default a
		// has length 1, so the app goes to main.
		if (sharedpreferences.getString("openpassword", "a").length() != 4) {
			
			Intent mainactivity = new Intent(this, main.class);
			startActivity(mainactivity);
		} else {
			Intent handedpassaddpage = new Intent(this, AddAppPassword.class);
			startActivity(handedpassaddpage);
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		startMain();
		finish();
	}
}
