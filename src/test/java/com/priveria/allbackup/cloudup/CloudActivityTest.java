/*
 * Checks the cloud upload screen from start to finish: one backup file under category(0) and one
 * under category(4) are listed, and each is clicked in turn. Each copy must then sit in the drive
 * folder for its category, "sms" or "calendars", with the same text.
 */
package com.priveria.allbackup.cloudup;

import static com.priveria.allbackup.calllogs.JobTestSupport.*;
import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.app.Application;
import android.widget.ListView;

import com.priveria.allbackup.restore.AppPreferences;
import com.priveria.allbackup.restore.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Cloud upload screen: a picked backup file goes to the drive folder of its category. */
@RunWith(RobolectricTestRunner.class)
public class CloudActivityTest {

    @Test
    public void pickedBackupsGoToTheirCategoryFolders() throws Exception {
        Application app = reset(AppPreferences.class, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppPreferences.getInstance(app).setAccountName("me@example.com");
        File sms = write(new File(category(0), "s.xml"), "<smses count=\"0\" />");
        File calendar = write(new File(category(4), "c.xml"), "<calendars />");
        CloudActivity cloud = Robolectric.buildActivity(CloudActivity.class).setup().get();
        ListView list = (ListView) cloud.findViewById(R.id.backupList);
        assertEquals(2, list.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            // The next item is clicked only after done has seen the upload-finished text for the
            // current one, so the two uploads run one after another.
            list.performItemClick(null, i, i);
            done(app.getString(R.string.upload_finished));
        }
        assertEquals(read(sms), read(drive("sms", "s.xml")));
        assertEquals(read(calendar), read(drive("calendars", "c.xml")));
    }
}
