package com.priveria.allbackup.restore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class BaseActivity$ChangeThemeReceiver extends BroadcastReceiver
{
    final BaseActivity activity;

    public BaseActivity$ChangeThemeReceiver(BaseActivity activity)
    {
        super();

        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (Build.VERSION.SDK_INT < 11)
            activity.finish();
        else
            activity.recreate();
    }
}
