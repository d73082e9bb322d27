package com.priveria.allbackup.restore;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

public class BaseActivity extends ActionBarActivity {
    protected boolean isActive;
    protected Context appContext;

    private BaseActivity$ChangeThemeReceiver themeReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (AppPreferences.getInstance(this).isDarkTheme())
            setTheme(R.style.AppBaseThemeDark);

        super.onCreate(savedInstanceState);

        appContext = getApplicationContext();
        themeReceiver = new BaseActivity$ChangeThemeReceiver(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("action_change_theme");
        registerReceiver(themeReceiver, filter);

        isActive = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(themeReceiver);
        isActive = false;
    }


}
