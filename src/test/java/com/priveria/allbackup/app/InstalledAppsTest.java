/*
 * Exercises the Installed tab of AppsMain and the sort helper behind it. The first test installs
 * three packages with spaced modification times plus one matching archive. It then walks the row
 * fields, sorting, search, selection and backup, checking the files written to the apks folder and
 * both tab titles. The second test detaches and reattaches the fragment, then checks that one
 * package receiver stays registered and that rows show the adaptive icon. The last test calls
 * PackageUtils.sortInstalled directly on three plain objects for all six sort modes.
 */
package com.priveria.allbackup.app;

import static com.priveria.allbackup.app.AppsTestSupport.*;
import static com.priveria.allbackup.calllogs.JobTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.priveria.allbackup.restore.AppPreferences;
import com.priveria.allbackup.restore.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InstalledAppsTest {
	@Before
	public void setUp() {
		reset();
	}

	/**
	 * Keeps only the three labels installed here, dropping any other packages the list may hold,
	 * so assertions can compare exact lists.
	 */
	static List<String> labels(ListView list) {
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			String label = ((InstalledPackageInfo) list.getAdapter().getItem(i)).label;
			if (Arrays.asList("Alpha", "Beta", "Gamma").contains(label)) {
				labels.add(label);
			}
		}
		return labels;
	}

	/**
	 * Returns -1 when the label is absent, which lets an await poll it while the list is still
	 * loading.
	 */
	static int indexOf(ListView list, String label) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (label.equals(((InstalledPackageInfo) list.getAdapter().getItem(i)).label)) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void listsSortsSearchesSelectsAndBacksUpInstalledApps() throws Exception {
		// Packages are installed out of name order, with times T0, T0+DAY and T0+2*DAY, so the
		// shown name order is not the install order.
		File gamma = install("com.example.gamma", 3, "3.0", "Gamma", T0 + 2 * DAY);
		install("com.example.alpha", 1, "1.0", "Alpha", T0);
		install("com.example.beta", 2, "2.0", "Beta", T0 + DAY);
		// The archive matches Alpha's installed version, so Alpha's row reads Archived and the
		// Archived tab counts 1.
		apk(apksFolder(), "com.example.alpha", 1, "1.0", "Alpha"); // Alpha 1.0 is archived already

		final AppsMain activity = startAppsMain();
		final AppFragment fragment = fragment(activity, AppFragment.class);
		// Waits both for the installed count and for the archive scan to set the second tab's
		// title.
		await(() -> AppFragment.installedCount > 0 && activity.getSupportActionBar().getTabAt(1).getText()
				.toString().equals("Archived(1)"));
		ListView list = (ListView) fragment.getView().findViewById(R.id.installed_apps_listview);
		assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), labels(list));
		assertEquals("Installed(" + AppFragment.installedCount + ")",
				activity.getSupportActionBar().getTabAt(0).getText().toString());
		android.view.View row = row(list, indexOf(list, "Gamma"));
		assertEquals("3.0", text(row, R.id.app_version));
		// Size is the installed APK file's length passed through formatSize; time is the install
		// time given above, shown as yyyy-MM-dd HH:mm.
		assertEquals(PackageUtils.formatSize(gamma.length()), text(row, R.id.app_size));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(T0 + 2 * DAY)),
				text(row, R.id.app_last_modified));
		// Gamma has no archive, so its archived field is empty.
		assertEquals("", text(row, R.id.app_archived));
		assertEquals("Archived", text(row(list, indexOf(list, "Alpha")), R.id.app_archived));

		// Sort: the dialog's second order, name Z to A, is applied and kept.
		sortBy(activity, 1);
		assertEquals(Arrays.asList("Gamma", "Beta", "Alpha"), labels(list));
		// Order 1 is stored as the app sort type, apart from the APK sort type the Archived tab
		// keeps.
		assertEquals(1, AppPreferences.getInstance(RuntimeEnvironment.getApplication()).getAppSortType());

		// Search by name.
		search(activity, "bet");
		// Search filters the adapter itself, leaving one item.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Beta", ((InstalledPackageInfo) list.getAdapter().getItem(0)).label);
		search(activity, "");

		// Select the apps not yet archived and back them up.
		android.view.View select = fragment.getView().findViewById(R.id.selectCheckBox);
		Button backup = (Button) fragment.getView().findViewById(R.id.backupBtn);
		// n counts every shown row, including any other packages, and is read after the search is
		// cleared.
		final int n = list.getAdapter().getCount();
		select.performClick();
		// Select-all leaves out Alpha, which is already archived, so the button reads Backup(n-1);
		// with n = 3 that is Backup(2).
		assertEquals("Backup(" + (n - 1) + ")", backup.getText().toString());
		assertFalse(((InstalledPackageInfo) list.getAdapter().getItem(indexOf(list, "Alpha"))).selected);
		backup.performClick();
		// progressDialog returns to null when the backup job ends.
		await(() -> fragment.progressDialog == null);
		// Backups are named label_version.apk, e.g. Gamma_3.0.apk, with the same byte count as the
		// installed file.
		assertEquals(gamma.length(), new File(apksFolder(), "Gamma_3.0.apk").length());
		assertTrue(new File(apksFolder(), "Beta_2.0.apk").exists());
		assertEquals("Archived", text(row(list, indexOf(list, "Beta")), R.id.app_archived));
		// Archived(n) counts the n-1 new archives plus Alpha's existing one.
		assertEquals("Archived(" + n + ")", activity.getSupportActionBar().getTabAt(1).getText().toString());

		// All, none, then tap two rows: a second backup moves its progress bar again.
		select.performClick();
		// After the backup every row is archived, so select-all now picks all n; the next click
		// clears the selection and disables the button.
		assertEquals("Backup(" + n + ")", backup.getText().toString());
		select.performClick();
		assertFalse(backup.isEnabled());
		list.performItemClick(null, indexOf(list, "Beta"), 0);
		list.performItemClick(null, indexOf(list, "Gamma"), 0);
		assertEquals("Backup(2)", backup.getText().toString());
		backup.performClick();
		// The dialog is held before the wait because the field is nulled when the job ends; with
		// two items the bar ends at progress 1.
		ProgressDialog progress = fragment.progressDialog;
		await(() -> fragment.progressDialog == null);
		assertEquals(1, progress.getProgress());
	}

	@Test
	public void aRecreatedViewKeepsOneReceiverAndShowsAdaptiveIcons() throws Exception {
		install("com.example.alpha", 1, "1.0", "Alpha", T0);
		final Drawable icon = adaptiveIcon("com.example.alpha");
		AppsMain activity = startAppsMain();
		AppFragment fragment = fragment(activity, AppFragment.class);
		await(() -> AppFragment.installedCount > 0);
		// The view is made again while the fragment lives on, as after a back-stack replace and return.
		activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
		activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
		// Counts PackageChangeReceiver registrations on the application; a second one would mean
		// the rebuilt view registered again.
		int receivers = 0;
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			receivers += w.broadcastReceiver instanceof AppFragment.PackageChangeReceiver ? 1 : 0;
		}
		assertEquals(1, receivers);
		final ListView list = (ListView) fragment.getView().findViewById(R.id.installed_apps_listview);
		await(() -> indexOf(list, "Alpha") >= 0);
		final ImageView view = (ImageView) row(list, indexOf(list, "Alpha")).findViewById(R.id.app_icon);
		// Compares identity: the row must show the exact drawable that adaptiveIcon set for the
		// package.
		await(() -> view.getDrawable() == icon);
	}

	@Test
	public void sortOrdersOfTheSortList() {
		List<InstalledPackageInfo> apps = new ArrayList<InstalledPackageInfo>();
		String[] names = { "beta", "Alpha", "gamma" };
		// Sizes and times are each in a different order from the names, so every mode yields a
		// distinct list.
		long[] sizes = { 30, 10, 20 };
		long[] times = { 2, 3, 1 };
		for (int i = 0; i < 3; i++) {
			InstalledPackageInfo app = new InstalledPackageInfo();
			app.label = names[i];
			app.apkSize = sizes[i];
			app.lastModified = times[i];
			apps.add(app);
		}
		// Modes in order: name ascending and descending, size ascending (Alpha 10, gamma 20, beta
		// 30) and descending, time ascending (gamma 1, beta 2, Alpha 3) and descending.
		String[][] expected = { { "Alpha", "beta", "gamma" }, { "gamma", "beta", "Alpha" },
				{ "Alpha", "gamma", "beta" }, { "beta", "gamma", "Alpha" }, { "gamma", "beta", "Alpha" },
				{ "Alpha", "beta", "gamma" } };
		for (int mode = 0; mode < 6; mode++) {
			// Sorts the same list in place, so each mode starts from the previous mode's order;
			// the expected lists hold whatever that start is.
			PackageUtils.sortInstalled(apps, mode);
			List<String> labels = new ArrayList<String>();
			for (InstalledPackageInfo app : apps) {
				labels.add(app.label);
			}
			assertEquals("mode " + mode, Arrays.asList(expected[mode]), labels);
		}
	}
}
