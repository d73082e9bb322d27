/*
 * Shared helpers for the app-screen tests. reset clears the app's static state. apk and install
 * build real APK files with the aapt tool and register them with Robolectric's package manager.
 * The remaining methods start AppsMain, find fragments and rows, and drive menus and dialogs. apk
 * needs aapt on the PATH and framework-res.apk at a fixed system path, and a nonzero exit fails
 * the test. The dialog helpers act on whatever dialog was shown last, so calls must follow the
 * UI's order.
 */
package com.priveria.allbackup.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.priveria.allbackup.restore.AppPreferences;
import com.priveria.allbackup.restore.BackupUtils;
import com.priveria.allbackup.restore.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;

/** Test helper: small real APKs (made with aapt, as the build makes R), installed apps, waiting. */
final class AppsTestSupport {
	/**
	 * DAY is 24 × 60 × 60 × 1000 = 86400000 ms; T0 is a fixed time in milliseconds, so install
	 * times do not depend on the clock.
	 */
	static final long DAY = 86400000L, T0 = 1700000000000L;

	private AppsTestSupport() {
	}

	/** The app's static state outlives one test; each test starts from an empty device. */
	static void reset() {
		// The private static instance field is cleared by reflection, so no AppPreferences object
		// from an earlier test survives.
		ReflectionHelpers.setStaticField(AppPreferences.class, "instance", null);
		BackupUtils.storageVolumes = null;
		AppFragment.appList.clear();
		AppFragment.archivedPackages.clear();
		AppFragment.installedCount = 0;
		ArchivedAppsFragment.count = 0;
		ArchivedAppsFragment.needsReload = false;
	}

	static File apk(File dir, String pkg, int code, String version, String label) throws Exception {
		// Each package and version code gets its own source folder in the cache, so two versions
		// of one app never share a manifest.
		File src = new File(RuntimeEnvironment.getApplication().getCacheDir(), "apksrc/" + pkg + code);
		src.mkdirs();
		dir.mkdirs();
		FileWriter w = new FileWriter(new File(src, "AndroidManifest.xml"));
		w.write("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"" + pkg
				+ "\" android:versionCode=\"" + code + "\" android:versionName=\"" + version
				+ "\"><application android:label=\"" + label + "\"/></manifest>");
		w.close();
		// The output name is label_version.apk, for example Alpha_3.0.apk; running again with the
		// same pair overwrites it, because aapt gets -f.
		File out = new File(dir, label + "_" + version + ".apk");
		// -M gives the manifest, -I the framework resources that the android: attributes resolve
		// against, and -F the APK to write; inheritIO sends aapt's output to the test console.
		Process p = new ProcessBuilder("aapt", "package", "-f", "-M", src + "/AndroidManifest.xml", "-I",
				"/usr/share/android-framework-res/framework-res.apk", "-F", out.getPath()).inheritIO().start();
		assertEquals("aapt", 0, p.waitFor());
		return out;
	}

	/** Installs an app in the package manager, with its APK file; returns that file. */
	static File install(String pkg, int code, String version, String label, long installTime) throws Exception {
		File file = apk(new File(RuntimeEnvironment.getApplication().getCacheDir(), "installed"), pkg, code,
				version, label);
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionCode = code;
		info.versionName = version;
		// The caller sets the install time, such as T0, instead of the current clock.
		info.firstInstallTime = installTime;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		// Both source paths point at the real APK, so code that reads or copies the installed
		// app's file finds one.
		info.applicationInfo.sourceDir = file.getPath();
		info.applicationInfo.publicSourceDir = file.getPath();
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		return file;
	}

	/** Gives an installed app an adaptive launcher icon (no bitmap), as most apps have now; returns it. */
	static Drawable adaptiveIcon(String pkg) {
		Drawable icon = new AdaptiveIconDrawable(new ColorDrawable(Color.RED), new ColorDrawable(Color.BLUE));
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setUnbadgedApplicationIcon(pkg, icon);
		return icon;
	}

	static File apksFolder() {
		return new File(BackupUtils.getCategoryPath(RuntimeEnvironment.getApplication(), 5));
	}

	/** Starts the Apps screen with the Intent the home screen's Apps button sends. */
	static AppsMain startAppsMain() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppsMain.class);
		return Robolectric.buildActivity(AppsMain.class, intent).setup().get();
	}

	static <T extends Fragment> T fragment(AppsMain activity, Class<T> type) {
		// Returns the first attached support fragment of the type, or throws an AssertionError
		// that names the type.
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	static View row(ListView list, int position) {
		// getView with a null convertView builds a fresh row from the adapter, so a row can be
		// checked even when the list has not laid it out.
		return list.getAdapter().getView(position, null, list);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Types a query into the action bar's search view. */
	static void search(AppsMain activity, String query) {
		MenuItem item = shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search);
		// The action view is expanded before its SearchView takes the query; false means the query
		// is set without being submitted.
		MenuItemCompat.expandActionView(item);
		((SearchView) MenuItemCompat.getActionView(item)).setQuery(query, false);
	}

	/** Long-presses a row of the list and picks an item of the context menu that opens. */
	static void longPressAndChoose(ListView list, int position, int item) {
		list.setSelection(position); // scrolls the row into view
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // lets a frame lay the rows out
		// getChildAt indexes visible children, so the first visible position is subtracted from
		// the row's position.
		list.getChildAt(position - list.getFirstVisiblePosition()).performLongClick();
		// clickOnItem picks by index in the context menu dialog's list.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Menu Sort, then one order of the sort list. */
	static void sortBy(AppsMain activity, int order) {
		shadowOf(activity).clickMenuItem(R.id.menu_sort);
		((AlertDialog) latestDialog()).getListView().performItemClick(null, order, order);
	}

	/** Presses the positive button of the dialog shown last. */
	static void confirm() {
		((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs what the button's handler posts before the caller checks results.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}
}
