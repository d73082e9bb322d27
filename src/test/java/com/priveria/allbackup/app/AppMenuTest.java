/*
 * Tests the context menu of a row in the installed-apps list, item by item: back up, launch,
 * uninstall, app details and share. The setup installs version 3 of one app, leaves two older
 * archives of it in the APK folder, caps backups per app at 2, and registers a launcher activity
 * for the package. Menu items are chosen by index 0 to 4, so the test depends on the menu's order.
 */
package com.priveria.allbackup.app;

import static com.priveria.allbackup.app.AppsTestSupport.*;
import static com.priveria.allbackup.calllogs.JobTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.ListView;

import com.priveria.allbackup.restore.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AppMenuTest {
	@Before
	public void setUp() {
		reset();
	}

	@Test
	public void longPressBacksUpKeepingTheSetNumberLaunchesUninstallsShowsDetailsAndShares() throws Exception {
		install("com.example.alpha", 3, "3.0", "Alpha", T0);
		File oldest = apk(apksFolder(), "com.example.alpha", 1, "1.0", "Alpha");
		// T0 - 2 * DAY makes this archive older than the other one, which is one day before T0.
		oldest.setLastModified(T0 - 2 * DAY);
		File older = apk(apksFolder(), "com.example.alpha", 2, "2.0", "Alpha");
		older.setLastModified(T0 - DAY);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("max_backup_files_apk", "2").commit();
		ComponentName launcher = new ComponentName("com.example.alpha", "com.example.alpha.Main");
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		// The activity and its MAIN/LAUNCHER filter give the package manager a launch target for
		// the package, which item 1 must start.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(launcher);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(launcher, filter);

		AppsMain activity = startAppsMain();
		final AppFragment fragment = fragment(activity, AppFragment.class);
		// The wait covers both the installed list and both archives, so the backup sees the
		// existing files when it prunes.
		await(() -> AppFragment.installedCount > 0 && AppFragment.archivedPackages.size() == 2);
		ListView list = (ListView) fragment.getView().findViewById(R.id.installed_apps_listview);
		int alpha = InstalledAppsTest.indexOf(list, "Alpha");
		ShadowActivity shadow = shadowOf(activity);

		// 1 Backup: with at most 2 backups per app, the oldest archive goes.
		longPressAndChoose(list, alpha, 0);
		await(() -> fragment.progressDialog == null);
		assertTrue(new File(apksFolder(), "Alpha_3.0.apk").exists());
		assertTrue(older.exists());
		assertFalse(oldest.exists());

		longPressAndChoose(list, alpha, 1);
		assertEquals(launcher, shadow.getNextStartedActivity().getComponent());

		longPressAndChoose(list, alpha, 2);
		Intent uninstall = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:com.example.alpha", uninstall.getDataString());

		longPressAndChoose(list, alpha, 3);
		Intent details = shadow.getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
		assertEquals("package:com.example.alpha", details.getDataString());

		longPressAndChoose(list, alpha, 4);
		// The share Intent comes wrapped in another Intent; the ACTION_SEND Intent is read from
		// its EXTRA_INTENT.
		Intent share = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(activity.getString(R.string.market_url, "com.example.alpha"),
				share.getStringExtra(Intent.EXTRA_TEXT));
	}
}
