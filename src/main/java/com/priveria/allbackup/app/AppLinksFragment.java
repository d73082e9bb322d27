/*
 * Shows installed apps as store links and backs the list up to an XML file. onViewCreated turns
 * each entry of AppFragment.appList into an AppLink, and tapping a row opens its link. The backup
 * button asks for a file name, and the confirm listeners then call showProgress and start a writer
 * thread. That thread's writeLinksFile posts one message per entry and a final message 100 to
 * handler, which closes progressDialog and reports the result. The view button browses the backup
 * folder in MyFileManager and opens the chosen file in AppLinksViewActivity.
 */
package com.priveria.allbackup.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.provider.DocumentFile;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.priveria.allbackup.DebugLog;
import com.priveria.allbackup.MyFileManager;
import com.priveria.allbackup.restore.BackupUtils;
import com.priveria.allbackup.restore.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class AppLinksFragment extends ImageLoaderFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * Application context, set in onCreate; listeners, toasts and the writer threads read it, so
	 * it must be set before any click.
	 */
	Context context;

	private ListView listView;
	/**
	 * Appended to in onViewCreated from AppFragment.appList; the adapter displays it and writer
	 * threads iterate it while the progress dialog is up.
	 */
	ArrayList<AppLink> links;
	private AppIconLinkAdapter adapter;
	private Button backupButton;
	private Button viewButton;

	/**
	 * Full file name including .xml, set by FileNameConfirmListener and read later by
	 * OverwriteConfirmListener and the overwrite prompt.
	 */
	String pendingFileName;
	/**
	 * Created by showProgress and set back to null by ProgressHandler on message 100, so a second
	 * 100 finds null and is ignored.
	 */
	ProgressDialog progressDialog;

	/**
	 * Made with no looper argument, so it runs messages on the looper of the thread that
	 * constructs the fragment; writer threads post to it from their own thread.
	 */
	Handler handler;

	public AppLinksFragment() {
		super();
		links = new ArrayList<AppLink>();
		handler = new ProgressHandler(this);
	}

	final void showProgress() {
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getString(R.string.waiting));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// The maximum equals the number of links because writeLinksFile sends one progress message
		// per link; not cancelable, so the dialog stays until message 100 closes it.
		progressDialog.setMax(links.size());
		progressDialog.setProgress(0);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	/**
	 * Runs on a writer thread. Returns false when the file does not exist or writing it fails. I/O
	 * errors are printed and post 100 with arg1 1, so the dialog closes with the failure dialog
	 * instead of the finished toast.
	 */
	final boolean writeLinksFile(DocumentFile file, List<AppLink> links, Handler handler) {
		if (!file.exists()) {
			return false;
		}
		StringBuilder buf = new StringBuilder();
		OutputStream fout = null;
		boolean written = false;

		try {
			// Mode "wt" truncates, so rewriting an existing backup with a shorter list leaves none
			// of the old bytes behind.
			fout = context.getContentResolver().openOutputStream(file.getUri(), "wt");
			buf.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append("\n");
			// Three links give count="3"; the opening tag and every entry are followed by a
			// newline and a tab, which indents the entries.
			buf.append("<allAppLinks count=\"" + links.size() + "\">").append("\n").append("\t");
			String NAME = "name=\"", LINK = "link=\"";
			for (AppLink link : links) {
				String appBuf = "<applink " + NAME + BackupUtils.escapeXml(link.label) + "\" "
						+ LINK + BackupUtils.escapeXml(link.marketLink) + "\" " + "/>";
				buf.append(appBuf);
				buf.append("\n").append("\t");
				// One progress step per entry; the message is queued, and the bar moves on the
				// handler's thread, not here.
				handler.sendEmptyMessage(0);
			}
			buf.append("</allAppLinks>");
			fout.write(buf.toString().getBytes());
			fout.flush();
			written = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fout != null)
					fout.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Reached after an exception too, so the dialog is always closed. arg1 1 means failed.
		handler.sendEmptyMessage(0);
		handler.sendMessage(handler.obtainMessage(100, written ? 0 : 1, 0));
		return written;
	}

	final void showBackupFailed() {
		AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
		b.setIcon(R.drawable.applink);
		b.setTitle(R.string.app_name);
		b.setMessage(R.string.backup_failed);
		b.setPositiveButton(R.string.button_ok, null);
		b.create().show();
	}
/*********************************************************
 *				 Helpers for thumbnails						
 ********************************************************/
	
	/* Image loader */
	@Override
	public final Drawable loadDrawable(String packageName) {

		// Returns null for an unknown package. Bitmap icons may be scaled; adaptive and vector icons
		// are returned as they are.
		try {
			PackageInfo pak = packageManager.getPackageInfo(packageName, 0);
			Drawable icon = null;

			Drawable l = pak.applicationInfo.loadIcon(packageManager);

			if (l != null) {
				icon = l;
			}

			if (icon != null && icon instanceof BitmapDrawable) {

				BitmapDrawable drawable = (BitmapDrawable) icon;
				Bitmap image = drawable.getBitmap();

				// The size test is row bytes times height: a 256x256 bitmap with 1024 row bytes
				// gives 262144, above 147456, so it is scaled; a 128x128 one with 512 gives 65536
				// and is kept.
				if ((image.getRowBytes()) * (image.getHeight()) > 147456) {

					// Both sides become 192 whatever the original aspect ratio; false turns off
					// filtering while scaling.
					Bitmap r = Bitmap.createScaledBitmap(image, 192, 192, false);

					DebugLog.logError("loadBitmap", "need scale " + image.getWidth() + "x" + image.getHeight() + " c="
							+ image.getByteCount() + " data=" + packageName);
					icon = new BitmapDrawable(getResources(), r);
				}
			}
			return icon;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	/*********************************************************
	 * 						UI and events
	 ********************************************************/
	
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			String file = data.getStringExtra("file");
			ArrayList<String> files = data.getStringArrayListExtra("files");
			if (TextUtils.isEmpty(file) && files == null) {
				return;
			}
			switch (requestCode) {
			// Request code 0 is the one the view button passes, so the chosen file opens in the
			// links viewer.
			case 0:
				Intent viewLinksIntent = new Intent(getActivity(), AppLinksViewActivity.class)
						.putExtra("filename", file);
				startActivity(viewLinksIntent);
				break;
			}
		}
	}

	@Override
	public final void onClick(View v) {
		int id = v.getId();
		if (id == R.id.backupBtn) {
			AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
			LayoutInflater factory = LayoutInflater.from(getActivity());
			final View entryView = factory.inflate(R.layout.backup_dlg, null, false);
			final TextView folderView = (TextView) entryView.findViewById(R.id.folder);
			// Shows category 6's folder with a trailing slash; the confirm listeners create the
			// file under the same category number 6.
			folderView.setText(BackupUtils.getCategoryPath(context, 6) + "/");
			final EditText nameEdit = (EditText) entryView.findViewById(R.id.edit_filename);
			// Default name such as applinks_<timestamp>.xml; it already ends in .xml, so
			// FileNameConfirmListener keeps it as typed.
			nameEdit.setText("applinks_" + BackupUtils.getTimestamp(context) + ".xml");
			b.setIcon(R.drawable.applink);
			b.setTitle(R.string.app_name);
			b.setView(entryView);
			b.setPositiveButton(R.string.button_ok, new FileNameConfirmListener(this,nameEdit));
			b.setNegativeButton(R.string.button_cancel, new CancelClickListener(this));
			b.setOnCancelListener(new CancelListener(this));
			b.create().show();
		} else if (id == R.id.viewBtn) {
			Intent viewIntent = new Intent(getActivity(), MyFileManager.class);
			viewIntent.putExtra("file", BackupUtils.getCategoryPath(context, 6));
			startActivityForResult(viewIntent, 0);
		}

	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity().getApplicationContext();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.app_link_fragment, container, false);
		return v;
	}

	@Override
	public final void onItemClick(AdapterView<?> arg0, View view, int pos, long id) {
		AppLink link = (AppLink) listView.getItemAtPosition(pos);
		try {
			Intent linkIntent = new Intent(Intent.ACTION_VIEW);
			// Any exception, such as no app handling the market: scheme, is caught and printed, so
			// the tap then does nothing.
			linkIntent.setData(Uri.parse(link.marketLink));
			startActivity(linkIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		listView = (ListView) view.findViewById(android.R.id.list);
		backupButton = (Button) view.findViewById(R.id.backupBtn);
		backupButton.setOnClickListener(this);
		viewButton = (Button) view.findViewById(R.id.viewBtn);
		viewButton.setOnClickListener(this);
		listView.setCacheColorHint(0);
		listView.setOnItemClickListener(this);
		adapter = new AppIconLinkAdapter(this, context, links);
		listView.setAdapter(adapter);
		// appList is a static field of AppFragment; while it is null the list stays empty, and a
		// backup writes count="0".
		if (AppFragment.appList != null) {
			for (InstalledPackageInfo info : AppFragment.appList) {
				AppLink link = new AppLink();
				link.packageName = info.packageName;
				link.label = info.label;
				link.marketLink = "market://details?id=" + info.packageName;
				links.add(link);
			}
			adapter.notifyDataSetChanged();
		}
	}
}
