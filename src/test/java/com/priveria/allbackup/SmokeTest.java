package com.priveria.allbackup;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals("All Backup Restore", a.getString(a.getResources().getIdentifier("app_name", "string", a.getPackageName())));
    }
}
