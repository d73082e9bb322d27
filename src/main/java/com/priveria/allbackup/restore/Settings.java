/*
 * Preference screen for backup options, built on PreferenceActivity with an AppCompatDelegate that
 * receives lifecycle, content view, menu and title calls so appcompat styling applies. Clicking
 * backup_folder opens a dialog with the current path and one radio button per storage volume. A
 * folder also comes back through onActivityResult, either as a plain path from MyFileManager
 * (request code 0) or as a document tree URI (request code 1) that is accepted only after a test
 * file is written. Accepted choices go to AppPreferences and the preference summary.
 */
package com.priveria.allbackup.restore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.support.v4.provider.DocumentFile;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDelegate;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.priveria.allbackup.MyFileManager;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class Settings extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener,
								Preference.OnPreferenceClickListener {
	private Context appContext;
	private AppPreferences prefManager;
	/**
	 * Set in onPreferenceClick to the index of the volume holding the current backup folder; it
	 * keeps its previous value when no volume matches.
	 */
	int selectedFolderIndex;
	private Preference backupFolderPref;
	private PreferenceCategory prefAppBackupCategory;
	private ListPreference maxFilesPref;

	private AppCompatDelegate appCompatDelegate;
	/**
	 * Created on first use and then reused, so every forwarded call reaches the same delegate.
	 */
	private AppCompatDelegate getAppCompatDelegate() {
		if (appCompatDelegate == null)
			appCompatDelegate = AppCompatDelegate.create(
				this, null);
		return appCompatDelegate;
	}
	private Preference privacypref,
					   autoBackupPref;	
	SharedPreferences pref;
	/**
	 * Resolves symbolic links and relative parts so a folder path can be compared with volume
	 * paths; returns an empty string if resolution throws.
	 */
	private static String toCanonicalPath(String path) {
		String canonicalPath = "";
		File file = new File(path);
		try {
			 canonicalPath = file.getCanonicalPath();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		return canonicalPath;
	}
	// Opens the in-app file manager in folder selection mode
	final void browseFolder(String path) {
		Intent intent = new Intent(this, MyFileManager.class);
		intent.putExtra("file", path);
		intent.putExtra("select_folder", true);
		// Request code 0 routes the chosen path through onActivityResult to selectBackupFolder.
		startActivityForResult(intent, 0);
	}
	final void selectBackupFolder(String path) {
		// An empty or unwritable path only shows a toast. A valid path is saved, the stored tree
		// URI is cleared and the summary is updated.
		if (TextUtils.isEmpty(path))
			Toast.makeText(appContext, R.string.folder_empty, Toast.LENGTH_SHORT).show();
		else if (BackupUtils.isDirectoryWritable(path)) {
			prefManager.setBackupFolder(path);
			prefManager.setBackupFolderUri("");
			backupFolderPref.setSummary(path);
		} else
			Toast.makeText(appContext, R.string.folder_create_error, Toast.LENGTH_SHORT).show();
	}
	/**
	 * Content view and menu calls go to the delegate so appcompat builds and manages the layout.
	 */
	@Override
	public void addContentView(View view, ViewGroup.LayoutParams params) {
		
		getAppCompatDelegate().addContentView(view, params);
	}
	@Override
	public MenuInflater getMenuInflater() {
		
		return getAppCompatDelegate().getMenuInflater();
	}
	@Override
	public void invalidateOptionsMenu() {
		
		 getAppCompatDelegate().invalidateOptionsMenu();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			String folderPath;
			if(requestCode==1)
			{
				Uri treeUri = data.getData();
				// Taking a persistable grant keeps read and write access to the tree after the app
				// restarts.
				grantUriPermission(getPackageName(), treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION|
						Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION|
						Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				// Only trees from the external storage documents provider are accepted; any other
				// authority gets the error toast.
				if ("com.android.externalstorage.documents".equals(treeUri.getAuthority())) {
					// The tree URI is stored before the checks below, and a passed write test
					// stores it again from the DocumentFile.
					AppPreferences.getInstance(appContext).setBackupFolderUri(treeUri.toString());
					String rootUriString = AppPreferences.getInstance(appContext).getRootFolderUri("");
					// The root URI is replaced only when none is saved or the new tree lies
					// outside it. With root tree A, a subfolder tree whose URI begins with A's
					// leaves A as the root.
					if (TextUtils.isEmpty(rootUriString) || !treeUri.toString().startsWith(rootUriString))
						AppPreferences.getInstance(appContext).setRootFolderUri(treeUri.toString());
					DocumentFile documentFolder = DocumentFile.fromTreeUri(appContext, treeUri);
					if (documentFolder == null) {
						Toast.makeText(appContext, R.string.folder_empty, Toast.LENGTH_SHORT).show();
					} else if (!documentFolder.exists()) {
						Toast.makeText(appContext, R.string.folder_empty, Toast.LENGTH_SHORT).show();
					} else {
						// Writability is tested by creating a tmp text file and deleting it; if
						// the file does not exist after creation, the folder counts as unwritable.
						boolean canWrite = false;
						if (documentFolder.exists() && documentFolder.isDirectory()) {
							DocumentFile testFile = documentFolder.createFile("text/plain", "tmp");
							canWrite = testFile != null && testFile.exists();
							if (canWrite)
								testFile.delete();
						}
						if (canWrite) {
							prefManager.setBackupFolderUri(documentFolder.getUri().toString());
							backupFolderPref.setSummary(BackupUtils.getFilePath(documentFolder));
						} else
							Toast.makeText(appContext, R.string.folder_create_error, Toast.LENGTH_SHORT).show();
					}
				} else
					Toast.makeText(appContext, R.string.folder_create_error, Toast.LENGTH_SHORT).show();
			}
			else if (requestCode == 0) {
                folderPath = data.getStringExtra("file");
                // An empty path from the file manager is ignored without any message.
                if (!TextUtils.isEmpty(folderPath))
					switch (requestCode) {
						case 0:
							selectBackupFolder(folderPath);
							break;
					}
			}
		}
		
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
		super.onConfigurationChanged(newConfig);
		getAppCompatDelegate().onConfigurationChanged(newConfig);
	}
		/**
		 * The dark theme is set before any view is created, and AppCompat requires
		 * installViewFactory and its onCreate before super.onCreate so its inflation applies.
		 */
		@Override
	protected void onCreate(Bundle savedInstanceState) {
			
			Log.e("settingscr","settingscr");
		if (AppPreferences.getInstance(this).isDarkTheme()) 
			setTheme(R.style.AppBaseThemeDark);
		getAppCompatDelegate().installViewFactory();
		getAppCompatDelegate().onCreate(savedInstanceState);
		super.onCreate(savedInstanceState);		
		appContext = getApplicationContext();
	
		prefManager = AppPreferences.getInstance(this);
		addPreferencesFromResource(R.xml.pref);
		backupFolderPref = findPreference("backup_folder");
		backupFolderPref.setOnPreferenceClickListener(this);
		privacypref = findPreference("privacy_policy");
		privacypref.setOnPreferenceClickListener(this);
		autoBackupPref = findPreference("auto_backup");
		autoBackupPref.setOnPreferenceClickListener(this);
		maxFilesPref = (ListPreference)findPreference("max_backup_files_apk");
		prefAppBackupCategory = (PreferenceCategory) findPreference("preference_app_backup");
		// The app backup category is loaded from XML but removed from the screen straight away, so
		// it never shows.
		getPreferenceScreen().removePreference(prefAppBackupCategory);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		getAppCompatDelegate().onDestroy();
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the registration in onResume, so preference changes are heard only while the
		// screen is in front.
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		getAppCompatDelegate().onPostCreate(savedInstanceState);
	}
	@Override
	protected void onPostResume() {
		super.onPostResume();
		getAppCompatDelegate().onPostResume();
	}	
	@Override
	public boolean onPreferenceClick(Preference preference) {
	    if(preference.getKey().equals("backup_folder")) {
			FlurryAgent.logEvent("1030");
			// The dialog's text field starts with the path of the current backup root.
			String folderPath = BackupUtils.getFilePath(BackupUtils.getBackupRoot(appContext));
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			LayoutInflater layoutInflater = LayoutInflater.from(this);
			View dialogView = layoutInflater.inflate(R.layout.backup_dlg, null, false);
			TextView textView = (TextView) dialogView.findViewById(R.id.text);
			textView.setText(R.string.enter_backup_folder);
			View view = dialogView.findViewById(R.id.folder);
			view.setVisibility(View.GONE);
			EditText editText = (EditText) dialogView.findViewById(R.id.edit_filename);
			editText.setText(folderPath);
			RadioGroup myRadioGroup = (RadioGroup) dialogView.findViewById(R.id.radioGroup);
			List<String> volumes = BackupUtils.getStorageVolumes(appContext);
			// Adds one radio button per storage volume, with the volume index as its id. The
			// primary external storage gets the default label and every other volume gets the
			// external label.
			for (int i = 0; i < volumes.size(); i++) {
				RadioButton myRadioButton = new RadioButton(this);
				if (volumes.get(i).equals(Environment.getExternalStorageDirectory().getPath()))
				    myRadioButton.setText(R.string.default_storage);
				else
					myRadioButton.setText(R.string.external_storage);
				myRadioButton.setId(i);
				myRadioGroup.addView(myRadioButton);
				if (folderPath != null) {
					// A volume is checked when the folder path, or its canonical form, starts with
					// the volume path. With volumes /a and /b and folder /b/Backup, button 1 is
					// checked and selectedFolderIndex becomes 1. If several volumes match, the
					// last one wins.
					if (folderPath.startsWith(volumes.get(i)) || toCanonicalPath(folderPath).startsWith(volumes.get(i))) {
						myRadioButton.setChecked(true);
						selectedFolderIndex = i;
					}
				}
			}
			myRadioGroup.setOnCheckedChangeListener(new FolderRadioListener(this, editText, volumes));
			alert.setTitle(R.string.app_name);
			alert.setView(dialogView);
			alert.setPositiveButton(R.string.button_ok, new FolderNameConfirmListener(this, editText));
			alert.setNegativeButton(R.string.browse, new FolderPickClickListener(this, editText, volumes));
			alert.setOnCancelListener(new SettingsCancelListener(this));
			AlertDialog dialog = alert.create();
			dialog.show();
		}
		else if(preference.getKey().equals("auto_backup"))
		{
			Intent i = new Intent(this,AutoBackupSettings.class);
			startActivity(i);
		    return false;
		}
		else if(preference.getKey().equals("privacy_policy"))
		{
			Intent i = new Intent(this,PrivacyPolicyActivity.class);
			startActivity(i);
		}
		
		// Every branch returns false, so the preference's default click handling is not
		// suppressed.
		return false;
	}	
	@Override
	protected void onResume() {
		super.onResume();
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		// The summary and the max files title are rebuilt on every resume from the current backup
		// root and list entry.
		backupFolderPref.setSummary(BackupUtils.getFilePath(BackupUtils.getBackupRoot(appContext)));
		// The title is parsed as HTML: the base title followed by the max_files text formatted
		// with the selected entry.
		maxFilesPref.setTitle(Html.fromHtml(getString(R.string.pref_max_backup_files_apk_title) + getString(R.string.max_files, maxFilesPref.getEntry())));
	}
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Any change to password_protection clears the whole mypref file, including openpassword,
		// which SplashActivity checks. The next launch therefore goes straight to main.
		if (key.equals("password_protection")) {
			Log.e("onSharedPreferen",key);
			pref = getSharedPreferences("mypref",Context.MODE_PRIVATE);
			pref.edit().clear().commit();
		}
		if (key.equals("darkTheme")) {
			// From Honeycomb on, a broadcast announces the theme change and recreate rebuilds this
			// screen. Older versions lack recreate, so the activity finishes and its process is
			// killed.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				sendBroadcast(new Intent("action_change_theme"));
				recreate();
			} else {
				finish();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		} else {
			// Any other key rebuilds the max files title from the current entry.
			maxFilesPref.setTitle(Html.fromHtml(getString(R.string.pref_max_backup_files_apk_title) + getString(R.string.max_files, maxFilesPref.getEntry())));
		}
	}
		@Override
		public void onStart() {
		super.onStart();
		// The analytics session started here is ended in onStop.
		FlurryAgent.onStartSession(appContext);
	}
	@Override
	protected void onStop() {
		super.onStop();
		getAppCompatDelegate().onStop();
		FlurryAgent.onEndSession(appContext);
	}
	@Override
	
	  protected void onTitleChanged(CharSequence title, int color) {
		   super.onTitleChanged(title, color);
		   // Title changes go to the delegate so its action bar shows them.
		   getAppCompatDelegate().setTitle(title);
	}
	
	@Override
	public void setContentView(int layoutResID) {
		
		getAppCompatDelegate().setContentView(layoutResID);
	}
	@Override
	public void setContentView(View view) {
		
		getAppCompatDelegate().setContentView(view);
	}
	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		
		getAppCompatDelegate().setContentView(view, params);
	}
	
}
