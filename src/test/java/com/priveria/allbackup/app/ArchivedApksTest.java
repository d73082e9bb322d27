/*
 * Drives the Archived tab of AppsMain under Robolectric. setUp installs Alpha 1 and writes three
 * APK archives: Alpha and Beta in the apks folder, and Delta in a "more" subfolder. Each test
 * opens the tab with openArchivedTab, then works its list, buttons and long-press menu. Started
 * activities are read back from the shadow application or activity one at a time, so the
 * assertions depend on the order in which the code launched them. The last test builds RestoreTask
 * directly to check how two versions of one package are handled.
 */
package com.priveria.allbackup.app;

import static com.priveria.allbackup.app.AppsTestSupport.*;
import static com.priveria.allbackup.calllogs.JobTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.provider.DocumentFile;
import android.widget.Button;
import android.widget.ListView;

import com.priveria.allbackup.MyFileManager;
import com.priveria.allbackup.restore.AppPreferences;
import com.priveria.allbackup.restore.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ArchivedApksTest {
	/**
	 * Archive files made in setUp; tests check whether they still exist after deletes, or match
	 * them against intent URIs.
	 */
	File alpha, beta, delta;

	@Before
	public void setUp() throws Exception {
		reset();
		// Alpha is both installed and archived, so its row reads Installed while Beta and Delta
		// stay selectable for install.
		install("com.example.alpha", 1, "1.0", "Alpha", T0);
		alpha = apk(apksFolder(), "com.example.alpha", 1, "1.0", "Alpha");
		beta = apk(apksFolder(), "com.example.beta", 2, "2.0", "Beta");
		// Delta lies one folder deeper, so the scan must reach subfolders to count 3;
		// folderPickerListsAnotherFolder picks this subfolder to see Delta alone.
		delta = apk(new File(apksFolder(), "more"), "com.example.delta", 4, "4.0", "Delta");
	}

	/** Opens the Archived tab once the Installed tab has loaded and its scan has listed n APKs. */
	static ArchivedAppsFragment openArchivedTab(final AppsMain activity, final int n) throws Exception {
		// Waits for the Installed tab's static count, then selects tab 1 and idles the main looper
		// so the tab's fragment exists before it is looked up.
		await(() -> AppFragment.installedCount > 0);
		activity.getSupportActionBar().getTabAt(1).select();
		shadowOf(Looper.getMainLooper()).idle();
		final ArchivedAppsFragment fragment = fragment(activity, ArchivedAppsFragment.class);
		// Both the items and the tab title must show n, for example Archived(3) for the three
		// setUp archives.
		await(() -> fragment.items.size() == n && activity.getSupportActionBar().getTabAt(1).getText()
				.toString().equals("Archived(" + n + ")"));
		return fragment;
	}

	/**
	 * Labels come in adapter order, so they reflect the current sort and search filter.
	 */
	static List<String> labels(ListView list) {
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			labels.add(((BackupPackageInfo) list.getAdapter().getItem(i)).label);
		}
		return labels;
	}

	/**
	 * Each call removes one recorded start from the application's shadow, so two calls read two
	 * different intents.
	 */
	static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void listsSortsSearchesSelectsInstallsDeletesAndSharesArchives() throws Exception {
		AppsMain activity = startAppsMain();
		ArchivedAppsFragment fragment = openArchivedTab(activity, 3);
		ListView list = (ListView) fragment.getView().findViewById(R.id.installed_apps_listview);
		assertEquals(Arrays.asList("Alpha", "Beta", "Delta"), labels(list));
		// Alpha is the only archive whose package is installed, from setUp.
		assertEquals("Installed", text(row(list, 0), R.id.app_archived));

		sortBy(activity, 1);
		assertEquals(Arrays.asList("Delta", "Beta", "Alpha"), labels(list));
		// The Archived tab stores its order as the APK sort type, separate from the app sort type
		// used by the Installed tab.
		assertEquals(1, AppPreferences.getInstance(RuntimeEnvironment.getApplication()).getApkSortType());

		// Select the archives not installed (Delta, Beta) and install them: no root, so the system
		// installer opens for each.
		fragment.getView().findViewById(R.id.selectCheckBox).performClick();
		Button install = (Button) fragment.getView().findViewById(R.id.backupBtn);
		// Install(2) shows that select-all skipped Alpha, whose package is already installed.
		assertEquals("Install(2)", install.getText().toString());
		install.performClick();
		for (File apk : new File[] { beta, delta }) { // the latest start comes first
			Intent intent = nextStarted();
			// Each install starts ACTION_VIEW on the plain file URI with the APK MIME type.
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals(Uri.fromFile(apk), intent.getData());
			assertEquals("application/vnd.android.package-archive", intent.getType());
		}

		// Share one (long press, third item).
		longPressAndChoose(list, 2, 2);
		// Sharing goes through a chooser, so the ACTION_SEND intent is the chooser's EXTRA_INTENT.
		// Under the Z-to-A order, row 2 is Alpha, so its DocumentFile URI is the stream.
		Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(DocumentFile.fromFile(alpha).getUri(), send.getParcelableExtra(Intent.EXTRA_STREAM));

		// With a search active, deleting the only shown row (Beta) removes Beta.
		search(activity, "bet");
		// Row 0 of the filtered list is Beta; menu item 1 is delete, and confirm accepts its
		// dialog.
		longPressAndChoose(list, 0, 1);
		confirm();
		assertFalse(beta.exists());
		search(activity, "");
		// Clearing the search brings back the full list without Beta, still in Z-to-A order.
		assertEquals(Arrays.asList("Delta", "Alpha"), labels(list));

		// Delete(n) removes the selected files (Delta is left) after confirming.
		fragment.getView().findViewById(R.id.deleteBtn).performClick();
		confirm();
		assertFalse(delta.exists());
		// Alpha was never selected, so it survives, and the tab title drops to Archived(1).
		assertTrue(alpha.exists());
		assertEquals(Arrays.asList("Alpha"), labels(list));
		assertEquals("Archived(1)", activity.getSupportActionBar().getTabAt(1).getText().toString());
	}

	@Test
	public void folderPickerListsAnotherFolder() throws Exception {
		AppsMain activity = startAppsMain();
		final ArchivedAppsFragment fragment = openArchivedTab(activity, 3);
		// Tapping the folder label opens MyFileManager in folder mode; the result's "file" extra
		// names the folder to scan next.
		fragment.getView().findViewById(R.id.textFolder).performClick();
		Intent picker = shadowOf(activity).getNextStartedActivity();
		assertEquals(MyFileManager.class.getName(), picker.getComponent().getClassName());
		assertTrue(picker.getBooleanExtra("select_folder", false));
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putExtra("file", delta.getParent()));
		// Only the "more" subfolder is scanned now, so Delta is the single item.
		await(() -> fragment.items.size() == 1 && "Delta".equals(fragment.items.get(0).label));
	}

	@Test
	public void installKeepsTheNewestVersionOfEachPackage() throws Exception {
		AppsMain activity = startAppsMain();
		ArchivedAppsFragment fragment = openArchivedTab(activity, 3);
		// v2 is a hand-built newer version of the first item's package, with its own APK under the
		// cache directory, so the task sees two versions of one package.
		BackupPackageInfo v1 = fragment.items.get(0), v2 = new BackupPackageInfo();
		v2.packageName = v1.packageName;
		v2.versionCode = 2;
		v2.label = v1.label;
		File v2File = apk(new File(fragment.context.getCacheDir(), "v2"), v1.packageName, 2, "2.0", "Alpha");
		v2.file = DocumentFile.fromFile(v2File);
		// The older version is skipped (one step announced) before the newer one is tried; su is
		// absent here, so the system installer then opens for each item.
		final RestoreTask task = new RestoreTask(fragment, Arrays.asList(v1, v2));
		task.execute();
		await(() -> task.progressDialog == null);
		// done is 1 for [v1, v2] but 0 for [v2, v1]. Only the list order changes, so the skip step
		// happens only when an older version comes before a newer one.
		assertEquals(1, task.done);
		// Starts come back latest first: v2's file, then Alpha's archive from v1.
		assertEquals(Uri.fromFile(v2File), nextStarted().getData());
		assertEquals(Uri.fromFile(alpha), nextStarted().getData());
		final RestoreTask newestFirst = new RestoreTask(fragment, Arrays.asList(v2, v1));
		newestFirst.execute();
		await(() -> newestFirst.progressDialog == null);
		assertEquals(0, newestFirst.done);
	}
}
