/*
 * Base for the app's screens: it applies the dark theme from AppPreferences and restarts the
 * screen when a theme-change broadcast arrives. The receiver is registered in onCreate and
 * unregistered in onDestroy, and isActive covers the span between the two.
 */
package com.priveria.allbackup.restore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

public class BaseActivity extends ActionBarActivity {
    protected boolean isActive;
    protected Context appContext;

    private ChangeThemeReceiver themeReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setTheme must come before super.onCreate so that the theme applies when the window and
        // views are set up.
        if (AppPreferences.getInstance(this).isDarkTheme())
            setTheme(R.style.AppBaseThemeDark);

        super.onCreate(savedInstanceState);

        appContext = getApplicationContext();
        themeReceiver = new ChangeThemeReceiver(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("action_change_theme");
        // A broadcast with action action_change_theme reaches every live BaseActivity, since each
        // one registers its own receiver.
        registerReceiver(themeReceiver, filter);

        isActive = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(themeReceiver);
        isActive = false;
    }

    public static class ChangeThemeReceiver extends BroadcastReceiver
    {
        final BaseActivity activity;

        public ChangeThemeReceiver(BaseActivity activity)
        {
            super();

            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // recreate reruns onCreate, which reads the theme setting again. Below API 11 recreate
            // is not available, so the screen is just closed.
            if (Build.VERSION.SDK_INT < 11)
                activity.finish();
            else
                activity.recreate();
        }
    }
}
