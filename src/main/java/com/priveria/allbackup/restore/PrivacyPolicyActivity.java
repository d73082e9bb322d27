/*
 * Shows the bundled Privacy_Policy.htm asset in a WebView and finishes when the user presses Back.
 */
package com.priveria.allbackup.restore;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class PrivacyPolicyActivity extends Activity {

    WebView wvPrivacy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacypolicylayout);

        wvPrivacy = (WebView) findViewById(R.id.wvPrivacy);
        wvPrivacy.loadUrl("file:///android_asset/Privacy_Policy.htm");

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
