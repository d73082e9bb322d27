/*
 * Shows the activity_second layout and nothing more; it keeps no state and handles no events.
 */
package com.priveria.allbackup.restore;

import android.app.Activity;
import android.os.Bundle;

public class SecondClasss extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second);
    }
}
