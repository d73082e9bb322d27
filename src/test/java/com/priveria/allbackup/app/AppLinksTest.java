/*
 * Tests the app-links screens: backing up the installed apps' market links to an XML file, opening
 * that file in the viewer and launching a link, and reporting a failed write. Each test starts
 * from reset() and installs APKs through AppsTestSupport. It then waits with await on the static
 * AppFragment state or on the fragment's progressDialog, which is null once the work ends. No
 * screen is really launched: the test reads each started Intent from a shadow and builds the next
 * activity from it.
 */
package com.priveria.allbackup.app;

import static com.priveria.allbackup.app.AppsTestSupport.*;
import static com.priveria.allbackup.calllogs.JobTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.provider.DocumentFile;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.priveria.allbackup.MyFileManager;
import com.priveria.allbackup.restore.BackupUtils;
import com.priveria.allbackup.restore.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AppLinksTest {
	@Before
	public void setUp() {
		reset();
	}

	@Test
	public void backsUpTheLinksOfInstalledAppsAndViewsThem() throws Exception {
		install("com.example.alpha", 1, "1.0", "Alpha", T0);
		install("com.example.beta", 2, "2.0", "Beta", T0);
		AppsMain apps = startAppsMain();
		// The settings menu is used only once installedCount shows the list is loaded, since the
		// links screen lists AppFragment.appList.
		await(() -> AppFragment.installedCount > 0);
		shadowOf(apps).clickMenuItem(R.id.menu_settings);
		Intent intent = shadowOf(apps).getNextStartedActivity();
		assertEquals(AppLinksActivity.class.getName(), intent.getComponent().getClassName());
		AppLinksActivity activity = Robolectric.buildActivity(AppLinksActivity.class, intent).setup().get();
		final AppLinksFragment fragment = (AppLinksFragment) activity.getSupportFragmentManager()
				.findFragmentById(R.id.fragment_place);
		ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
		final int count = AppFragment.appList.size();
		// The links list shows one row per entry of AppFragment.appList.
		assertEquals(count, list.getAdapter().getCount());

		// Backup: name the file, OK, and the links are written to <root>/applinks/NAME.xml.
		fragment.getView().findViewById(R.id.backupBtn).performClick();
		((EditText) latestDialog().findViewById(R.id.edit_filename)).setText("mylinks");
		confirm();
		// The write ends by clearing progressDialog, so after this wait the file is complete.
		await(() -> fragment.progressDialog == null);
		File file = new File(BackupUtils.getCategoryPath(activity, 6), "mylinks.xml");
		String xml = new String(Files.readAllBytes(file.toPath()), "UTF-8");
		assertTrue(xml, xml.contains("<allAppLinks count=\"" + count + "\">"));
		assertTrue(xml, xml.contains("<applink name=\"Beta\" link=\"market://details?id=com.example.beta\" />"));

		// View: pick the file, and AppLinksViewActivity lists its names and links.
		fragment.getView().findViewById(R.id.viewBtn).performClick();
		Intent picker = shadowOf(activity).getNextStartedActivity();
		assertEquals(MyFileManager.class.getName(), picker.getComponent().getClassName());
		// The picker opens in the folder that holds the backup, passed as the "file" extra.
		assertEquals(file.getParent(), picker.getStringExtra("file"));
		// receiveResult hands back the picked path as if the picker had returned RESULT_OK, and
		// that makes the screen start the viewer.
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("file", file.getPath()));
		final AppLinksViewActivity viewer = Robolectric
				.buildActivity(AppLinksViewActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		// The viewer reads the file in the background, so the test waits until it holds one link
		// per app.
		await(() -> viewer.links.size() == count);
		ListView links = (ListView) viewer.findViewById(android.R.id.list);
		int beta = 0;
		// No order of the links is assumed: the loop finds Beta's index, and it throws
		// IndexOutOfBoundsException if Beta is missing.
		while (!"Beta".equals(viewer.links.get(beta).label)) {
			beta++;
		}
		assertEquals("market://details?id=com.example.beta", text(row(links, beta), R.id.conversation_number));
		// A null view is passed; only the position and id reach the click handler.
		links.performItemClick(null, beta, beta);
		Intent open = shadowOf(viewer).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("market://details?id=com.example.beta", open.getDataString());
	}

	@Test
	public void aFailedWriteIsShownAndLeavingTheScreenDropsItsProgress() throws Exception {
		// A folder already holds the name, so the file can't be written.
		File broken = new File(BackupUtils.getCategoryPath(RuntimeEnvironment.getApplication(), 6), "broken.xml");
		// mkdirs makes broken.xml itself a directory, so writing a file by that name fails.
		broken.mkdirs();
		install("com.example.alpha", 1, "1.0", "Alpha", T0);
		final Drawable icon = adaptiveIcon("com.example.alpha");
		InstalledPackageInfo alpha = new InstalledPackageInfo();
		alpha.packageName = "com.example.alpha";
		// Adding the package to AppFragment.appList by hand gives the links screen one row without
		// starting AppsMain.
		AppFragment.appList.add(alpha);
		ActivityController<AppLinksActivity> controller = Robolectric.buildActivity(AppLinksActivity.class)
				.setup();
		final AppLinksFragment fragment = (AppLinksFragment) controller.get().getSupportFragmentManager()
				.findFragmentById(R.id.fragment_place);
		// An adaptive launcher icon is shown as it is.
		ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
		final ImageView view = (ImageView) row(list, 0).findViewById(R.id.app_icon);
		// The icon is set on the row later, so the wait holds until the row shows the very
		// Drawable object that adaptiveIcon returned (== compares identity).
		await(() -> view.getDrawable() == icon);
		fragment.getView().findViewById(R.id.backupBtn).performClick();
		((EditText) latestDialog().findViewById(R.id.edit_filename)).setText("broken");
		// The first confirm accepts the name; because something by that name already exists, a
		// second dialog follows.
		confirm();
		confirm(); // overwrite
		await(() -> fragment.progressDialog == null);
		// The failure is reported in a dialog whose message is backup_failed, not in a toast.
		assertNull(ShadowToast.getLatestToast());
		assertEquals(controller.get().getString(R.string.backup_failed),
				((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());

		// The writer still posts its progress after the user has left the screen.
		controller.pause().stop().destroy();
		// After destroy, writeLinksFile is called directly with the fragment's handler; idling the
		// looper then runs the progress messages it posted, and the test fails if handling them
		// throws now that the screen is gone.
		File file = new File(broken.getParent(), "late.xml");
		file.createNewFile();
		assertTrue(fragment.writeLinksFile(DocumentFile.fromFile(file), fragment.links, fragment.handler));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
