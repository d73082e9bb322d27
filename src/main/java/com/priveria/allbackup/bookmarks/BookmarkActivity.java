/*
 * Drives bookmark backup, restore, viewing, sending and deletion from one screen. Its buttons
 * either open the file-manager activity, whose result onActivityResult routes by request code, or
 * show dialogs that onCreateDialog builds from resource ids. Backup reads all bookmarks, checks
 * for an existing file and hands the writing to a worker thread. Restore first reads the entry
 * count from the chosen file and then runs RestoreTask. Workers report through messageHandler, and
 * fields such as maxProgress, backupFileName and backupFile carry state from the starting method
 * to the dialogs and workers.
 */
package com.priveria.allbackup.bookmarks;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.provider.DocumentFile;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.priveria.allbackup.MyFileManager;
import com.priveria.allbackup.restore.AppPreferences;
import com.priveria.allbackup.restore.BackupUtils;
import com.priveria.allbackup.restore.MultiAdviewActionBarActivity;
import com.priveria.allbackup.restore.R;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BookmarkActivity extends MultiAdviewActionBarActivity implements View.OnClickListener {
	/**
	 * Dialog ids are the string resource ids of their messages, so showDialog, removeDialog and
	 * onCreateDialog all use these values as keys.
	 */
	private static final int BACKUP_BOOKMARKS_FILE_EXIST = R.string.backup_file_exist;
	private static final int BOOKMARKS_FILE_WITH_NO_MESSAGES = R.string.bookmarks_file_with_no_messages;
	private static final int BOOKMARKS_DELETE_CONFIRM_TEXT = R.string.bookmarks_delete_confirm_text;
	private static final int BOOKMARKS_BACKING = R.string.bookmarks_backing;
	private static final int BOOKMARKS_RESTORING = R.string.bookmarks_restoring;
	private static final int BOOKMARKS_BACKUP_COMPLETED = R.string.bookmarks_backup_completed;
	private static final int BOOKMARKS_RESTORE_COMPLETED = R.string.bookmarks_restore_completed;
	private static final int NO_NEW_BOOKMARKS_TO_BACKUP = R.string.no_new_bookmarks_to_backup;
	private static final int DELETE_BACKUP_COMPLETED = R.string.delete_backup_completed;
	
	/**
	 * Request codes passed to startFileChooser; onActivityResult switches on them to decide what
	 * to do with the chosen file.
	 */
	private static final int REQUESTCODE_RESTORE = 0;
	private static final int REQUESTCODE_RESTORE_CHROME = 1;
	private static final int REQUESTCODE_VIEW = 2;
	private static final int REQUESTCODE_SEND = 3;
	private static final int REQUESTCODE_DELETE_BACKUPS = 4;
	
	private int initialCount;
	
	/**
	 * Maximum of the horizontal progress dialog, read when that dialog is built. startBackup sets
	 * it to the number of bookmarks, and startRestore sets it to the count read from the file.
	 */
	int maxProgress = 100;
	int progress = 0;
	/**
	 * Mode of the last restore: 0 goes through insertBrowserBookmark, and any other value goes
	 * through insertChromeBookmark, as RestoreTaskCallback shows.
	 */
	int fileMode = 0;
	
	/**
	 * Last progress dialog built by onCreateDialog, for either a backup or a restore.
	 */
	ProgressDialog progressBarDialog;
	Handler messageHandler;
	
	/**
	 * Name typed in the backup dialog; the overwrite prompt formats it into its message.
	 */
	String backupFileName;
	
	AppPreferences prefs;
	Context appContext;
	/**
	 * File created by startBackup for a new backup; it is null when creation failed.
	 */
	DocumentFile backupFile;
	
	TextView currentCountText;
	private TextView lastBackupText;

	/**
	 * Current count shown by showCurrentCount.
	 */
	int bookmarkCount;
	
	/**
	 * True from onCreate until onDestroy.
	 */
	boolean active;
	
	RestoreTask restoreTask;
	
	
	public BookmarkActivity() {
		initialCount = 0;
		
		// messageHandler is created here so it exists before any worker thread or task posts
		// progress to it.
		messageHandler = new BookmarkMessageHandler(this);
	}
	
	
	
	/**
	 * Opens MyFileManager at the bookmarks backup folder, category 3. Only the delete request asks
	 * for checkboxes, and onActivityResult reads the returned "files" list for that request.
	 */
	private void startFileChooser(int requestCode) {
		Intent intent = new Intent(this, MyFileManager.class);
		intent.putExtra("file", BackupUtils.getCategoryPath(appContext, 3));
		if (REQUESTCODE_DELETE_BACKUPS == requestCode) {
			intent.putExtra("showCheckbox", true);
		}
		startActivityForResult(intent, requestCode);
	}
	
	
	/**
	 * A file whose count is 0 only shows the empty-file notice and starts no task. Otherwise the
	 * indeterminate waiting dialog is shown and RestoreTask starts on the file with the given
	 * mode.
	 */
	private void startRestore(DocumentFile file, int mode) {
		fileMode = mode;
		maxProgress = BookmarkHelper.readCountFromFile(appContext, file);
		if (maxProgress == 0) {
			showDialog(BOOKMARKS_FILE_WITH_NO_MESSAGES);
		} else {
			showDialog(R.string.waiting);
			restoreTask = new RestoreTask(this, mode);
			restoreTask.execute(new DocumentFile[] {file});
		}
	}
	
	
	// Starts writing all bookmarks to a new backup file with the given name
	void startBackup(String fileName) {
		backupFileName = fileName;
		// The bookmarks are read here, on the calling thread, and the same list is handed to
		// BookmarkBackupThread. Its size becomes the progress maximum.
		List<Bookmark> bookmarks = BookmarkHelper.getAllBookmarks(appContext);
		maxProgress = bookmarks.size();
		// There are three outcomes. If there is nothing to back up, a notice is shown. If the name
		// is already used, the user is asked whether to overwrite; Yes goes to
		// OverwriteConfirmListener, and BackupWriterThread re-reads the bookmarks for that path.
		// Otherwise a new file is created and written by a worker.
		if (maxProgress == 0) {
			showDialog(NO_NEW_BOOKMARKS_TO_BACKUP);
		} else if (BackupUtils.backupExists(appContext, fileName, 3)) {
			// Its message holds the name, so it is rebuilt each time.
			removeDialog(BACKUP_BOOKMARKS_FILE_EXIST);
			showDialog(BACKUP_BOOKMARKS_FILE_EXIST);
		} else {
			// A null result means creation failed; the backup_failed dialog reports it.
			backupFile = BackupUtils.createBackupFile(appContext, fileName, 3);
			if (backupFile != null) {
				// This dialog must be shown only after maxProgress is set, because onCreateDialog
				// reads it for setMax.
				showDialog(BOOKMARKS_BACKING);
				new BookmarkBackupThread(this, bookmarks).start();
			} else {
				showDialog(R.string.backup_failed);
			}
		}
	}


	/**
	 * Writes the bookmarks as XML to an existing file. Returns false when the file does not exist
	 * or writing it failed.
	 */
	boolean writeBookmarksXml(DocumentFile file, List<Bookmark> bookmarks, Handler handler) {
		// A missing file returns false before any message is sent, so in that case the handler
		// never receives message 100.
		if (!file.exists()) {
			return false;
		}
		
		StringBuilder sb = new StringBuilder();
		OutputStream os = null;
		boolean written = false;
		try {
			// Mode "wt" opens for writing and truncates, so an overwritten file keeps no tail from
			// an older, longer content.
			os = getContentResolver().openOutputStream(file.getUri(), "wt");
			sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			// The root's count attribute holds the number of entries written below it.
			sb.append("<allBookmarks count=\"" + bookmarks.size() + "\">\n\t");
			
			int i = 0;
			for (Bookmark bookmark : bookmarks) {
				sb.append(BookmarkHelper.bookmarkToXml(bookmark));
				sb.append("\n\t");
				i++;
				// One message 0 is sent to the handler for each bookmark.
				handler.sendEmptyMessage(0);
				// The buffer is written out every 100 bookmarks, so memory stays bounded. With 250
				// bookmarks, writes happen after the 100th and the 200th, and the last 50 go out
				// together with the closing tag.
				if (i == 100) {
					os.write(sb.toString().getBytes("UTF-8"));
					sb.delete(0, sb.length());
					i = 0;
				}
			}
			
			sb.append("</allBookmarks>");
			
			os.write(sb.toString().getBytes());
			os.flush();
			os.close();
			written = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closes the stream also after a failed write; a second close does nothing.
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		// These are sent whether or not writing succeeded, so the handler always gets 100 after a
		// write attempt; arg1 is 1 when it failed.
		handler.sendEmptyMessage(0);
		handler.sendMessage(handler.obtainMessage(100, written ? 0 : 1, 0));
		
		return written;
	}
	

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		active = true;
		
		setContentView(R.layout.bookmark_main);

		prefs = AppPreferences.getInstance(this);
		
		appContext = getApplicationContext();
		
		// Ads are set up here only below Honeycomb.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			initAds();
		}

		Button backupButton = (Button) findViewById(R.id.mBookmarkBackupButton);
		Button restoreButton = (Button) findViewById(R.id.mBookmarkRestoreButton);
		Button restoreChromeButton = (Button) findViewById(R.id.mBookmarkRestoreChromeButton);
		// getPackageInfo throws when the package is not installed, and that hides the matching
		// restore button.
		try {
			this.getPackageManager().getPackageInfo("com.android.chrome", 0);
		} catch (Exception e) {
			restoreChromeButton.setVisibility(View.GONE);
		}
		Button sendButton = (Button) findViewById(R.id.mSendButton);
		Button resetButton = (Button) findViewById(R.id.mDeleteBackupsButton);
		Button viewButton = (Button) findViewById(R.id.mViewButton);
		Button deleteButton = (Button) findViewById(R.id.mDeleteBookmarksButton);

		backupButton.setOnClickListener(this);
		restoreButton.setOnClickListener(this);
		restoreChromeButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		resetButton.setOnClickListener(this);
		viewButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		
		lastBackupText = (TextView) findViewById(R.id.lastBackupText);
		currentCountText = (TextView) findViewById(R.id.currentCount);
	}


	/**
	 * Each dialog is built once per id, and the activity reuses it on later showDialog calls until
	 * removeDialog is called. Values read here, such as maxProgress, backupFileName and the
	 * timestamp in the default name, are therefore fixed when the dialog is built unless it is
	 * removed first.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder dialogBuilder;
		Dialog dialog;
		switch (id) {
		// This id is used only as a dialog key; onClick maps the mBookmarkBackupButton click to
		// it.
		case R.id.mBackupButton: {
			dialogBuilder = new AlertDialog.Builder(this);
			LayoutInflater li = LayoutInflater.from(this);
			View backUpDlg = li.inflate(R.layout.backup_dlg, null, false);
			
			String currentTime = BackupUtils.getTimestamp(this);
			TextView fileFolder = (TextView) backUpDlg.findViewById(R.id.folder);
			fileFolder.setText(BackupUtils.getCategoryPath(appContext, 3) + "/");
			final EditText fileName = (EditText) backUpDlg.findViewById(R.id.edit_filename);
			// The default name is bookmarks_ plus the timestamp plus .xml. The user can edit it
			// before OK passes it to BackupNameConfirmListener.
			fileName.setText("bookmarks_" + currentTime + ".xml");

			dialogBuilder.setIcon(R.drawable.ic_bookmark);
			dialogBuilder.setTitle(R.string.app_name);
			dialogBuilder.setView(backUpDlg);
			dialogBuilder.setPositiveButton(R.string.button_ok, new BackupNameConfirmListener(this, fileName));
			dialogBuilder.setNegativeButton(R.string.button_cancel, new DialogDismissListener(this));
			dialogBuilder.setOnCancelListener(new DialogCancelListener(this));
			dialog = dialogBuilder.create();
			break;
		}

		case BOOKMARKS_BACKING:
		case BOOKMARKS_RESTORING:
			// Backup progress cannot be cancelled. Restore progress can, and RestoreCancelListener
			// handles it.
			if (id == BOOKMARKS_BACKING) {
				progressBarDialog = new ProgressDialog(this);
				progressBarDialog.setMessage(getString(R.string.bookmarks_backing));
				progressBarDialog.setCancelable(false);
			} else {
				progressBarDialog = new ProgressDialog(this);
				progressBarDialog.setMessage(getString(R.string.bookmarks_restoring));
				progressBarDialog.setOnCancelListener(new RestoreCancelListener(this));
			}

			progressBarDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressBarDialog.setMax(maxProgress);
			progressBarDialog.setProgress(0);

			// progress is reset together with the dialog, so each new run counts from zero.
			progress = 0;

			dialog = progressBarDialog;
			break;
		case BOOKMARKS_BACKUP_COMPLETED:
			dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setIcon(R.drawable.ic_bookmark);
			dialogBuilder.setTitle(R.string.app_name);
			LayoutInflater li = LayoutInflater.from(this);
			View lv = li.inflate(R.layout.no_remind_dlg, null, false);
			TextView dlgTitle = (TextView) lv.findViewById(R.id.text);
			// The message joins the completion text with a reminder. The checkbox goes to
			// PrefCheckedListener, and the two buttons go to the upload and share listeners.
			dlgTitle.setText(getString(R.string.bookmarks_backup_completed) + getString(R.string.remind_send_to_email));
			CheckBox mCheckBox = (CheckBox) lv.findViewById(R.id.checkBox);
			mCheckBox.setOnCheckedChangeListener(new PrefCheckedListener(this));
			dialogBuilder.setView(lv);
			Button btnDrive = (Button) lv.findViewById(R.id.btnDrive);
			Button btnOthers = (Button) lv.findViewById(R.id.btnOthers);
			btnDrive.setOnClickListener(new DriveUploadClickListener(this));
			btnOthers.setOnClickListener(new ShareFileClickListener(this));
			dialog = dialogBuilder.create();
			break;
		case BOOKMARKS_RESTORE_COMPLETED:
			dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setIcon(R.drawable.ic_bookmark);
			dialogBuilder.setTitle(R.string.app_name);
			dialogBuilder.setMessage(R.string.bookmarks_restore_completed);
			dialogBuilder.setPositiveButton(R.string.button_ok, null);
			// The negative button carries a third action: opening the restored bookmarks through
			// ViewBookmarksListener.
			dialogBuilder.setNegativeButton(R.string.view_bookmarks, new ViewBookmarksListener(this));
			dialog = dialogBuilder.create();
			break;
		case BOOKMARKS_FILE_WITH_NO_MESSAGES:
			dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setIcon(R.drawable.ic_bookmark);
			dialogBuilder.setTitle(R.string.app_name);
			dialogBuilder.setMessage(R.string.bookmarks_file_with_no_messages);
			dialogBuilder.setPositiveButton(R.string.button_ok, null);
			dialog = dialogBuilder.create();
			break;
		case BACKUP_BOOKMARKS_FILE_EXIST:
			dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setIcon(R.drawable.ic_bookmark);
			dialogBuilder.setTitle(R.string.app_name);
			dialogBuilder.setMessage(getString(R.string.backup_file_exist, backupFileName));
			dialogBuilder.setPositiveButton(R.string.button_yes, new OverwriteConfirmListener(this));
			dialogBuilder.setNegativeButton(R.string.button_no, null);
			dialog = dialogBuilder.create();
			break;
		
		// Delete takes two steps. The button's dialog confirms through
		// DeleteBookmarksConfirmListener, which shows the dialog whose id is
		// BOOKMARKS_DELETE_CONFIRM_TEXT. Only that second dialog, with the alert icon and the
		// panic button, reaches DeleteConfirmListener.
		case BOOKMARKS_DELETE_CONFIRM_TEXT:
		case R.id.mDeleteBookmarksButton:
			dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setIcon(id == BOOKMARKS_DELETE_CONFIRM_TEXT ? R.drawable.alert : R.drawable.ic_bookmark);
			dialogBuilder.setTitle(R.string.app_name);
			dialogBuilder.setMessage(R.string.bookmarks_delete_confirm_text);
			if (id == BOOKMARKS_DELETE_CONFIRM_TEXT) {
				dialogBuilder.setPositiveButton(R.string.panic, new DeleteConfirmListener(this));
			} else {
				dialogBuilder.setPositiveButton(R.string.button_ok, new DeleteBookmarksConfirmListener(this));
			}
			dialogBuilder.setNegativeButton(R.string.button_cancel, null);
			dialog = dialogBuilder.create();
			break;

		case DELETE_BACKUP_COMPLETED:
			dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setIcon(R.drawable.ic_bookmark);
			dialogBuilder.setTitle(R.string.app_name);
			dialogBuilder.setMessage(R.string.delete_backup_completed);
			dialogBuilder.setPositiveButton(R.string.button_ok, null);
			dialog = dialogBuilder.create();
			break;
			
		case NO_NEW_BOOKMARKS_TO_BACKUP:
			dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setIcon(R.drawable.ic_bookmark);
			dialogBuilder.setTitle(R.string.app_name);
			dialogBuilder.setMessage(R.string.no_new_bookmarks_to_backup);
			dialogBuilder.setPositiveButton(R.string.button_ok, null);
			dialog = dialogBuilder.create();
			break;
		case R.string.backup_failed:
			dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setIcon(R.drawable.ic_bookmark);
			dialogBuilder.setTitle(R.string.app_name);
			dialogBuilder.setMessage(R.string.backup_failed);
			dialogBuilder.setPositiveButton(R.string.button_ok, null);
			dialog = dialogBuilder.create();
			break;
		// startRestore shows this dialog before its task starts; cancelling it goes to the same
		// RestoreCancelListener as the restore progress dialog.
		case R.string.waiting: {
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setIndeterminate(true);
			progressDialog.setMessage(getString(R.string.waiting));
			progressDialog.setOnCancelListener(new RestoreCancelListener(this));
			
			break;
		}
		default:
			// Ids not listed here fall back to the superclass.
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;

	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled; leaving the chooser any other way does nothing.
		if (resultCode == RESULT_OK) {
			String fileName = data.getStringExtra("file");
			ArrayList<String> files = data.getStringArrayListExtra("files");
			DocumentFile file = null;
			if (fileName != null) file = DocumentFile.fromFile(new File(fileName));
			// A single file must exist unless a files list came back; with neither, the method
			// returns. The delete request relies on files, and the other requests rely on file.
			if ((file == null || !file.exists()) && files == null)
				return;

			Intent intent = null;
			switch (requestCode) {
			case REQUESTCODE_RESTORE:
				startRestore(file, 0);
				break;

			case REQUESTCODE_RESTORE_CHROME:
				startRestore(file, 1);
				break;

			case REQUESTCODE_VIEW:
				intent = new Intent(this, AllBookmarksActivity.class);
				// The viewer receives the path string and builds its own DocumentFile from it.
				intent.putExtra("filename", fileName);
				startActivity(intent);
				break;
				
			case REQUESTCODE_SEND:
				String[] items = {getString(R.string.send_to_google_drive),
						getString(R.string.send_to_others)};
				AlertDialog.Builder itemsDialog = new AlertDialog.Builder(this);
				// The user picks a send target from two items, and SendTargetClickListener
				// receives the chosen file along with the picked index.
				itemsDialog.setItems(items, new SendTargetClickListener(this, file));
				AlertDialog item = itemsDialog.create();
				item.show();
				break;
				
			case REQUESTCODE_DELETE_BACKUPS:
				// An empty selection deletes nothing.
				if (files.size() > 0) {
					deleteBackupFiles(files);
				}
				break;
			default:
			}
		}
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.mBookmarkBackupButton:
			FlurryAgent.logEvent("1018");
			showInterstitialAd();
			showDialog(R.id.mBackupButton);
			break;

		case R.id.mBookmarkRestoreButton:
			FlurryAgent.logEvent("1019");
			showInterstitialAd();
			startFileChooser(REQUESTCODE_RESTORE);
			break;
		case R.id.mBookmarkRestoreChromeButton:
			// Both restore buttons log the same event, but only the plain restore also shows an
			// interstitial ad.
			FlurryAgent.logEvent("1019");
			startFileChooser(REQUESTCODE_RESTORE_CHROME);
			break;
		case R.id.mViewButton:
			startFileChooser(REQUESTCODE_VIEW);
			break;
		
		case R.id.mSendButton:
			startFileChooser(REQUESTCODE_SEND);
			break;

		case R.id.mDeleteBackupsButton:
			startFileChooser(REQUESTCODE_DELETE_BACKUPS);
			break;

		case R.id.mDeleteBookmarksButton:
			FlurryAgent.logEvent("1023");
			showDialog(R.id.mDeleteBookmarksButton);
			break;

		default:
			break;
		}
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		active = false;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Flurry sessions are paired: each one starts here and ends in onStop.
		FlurryAgent.onStartSession(appContext);
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(appContext);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each time the screen resumes, counting runs on a separate thread and the last-backup
		// label is rebuilt from preferences.
		new BookmarkCountThread(this).start();
		showLastBackup();
	}
	
	
	
	/**
	 * A stored time of 0 or less means no backup has been made yet. When a time is stored, a count
	 * above 0 picks last_backup with both count and time; a count of 0 picks last_backup_2 with
	 * the time only.
	 */
	final void showLastBackup() {
		Date d;
		
		final int count = prefs.getLastBackupBookmarksCount();
		final long lastBackupTime = prefs.getLastBackupBookmarks();
		
		if (lastBackupTime <= 0L) {
			lastBackupText.setText(Html.fromHtml(getString(R.string.never_backup)));
		} else {
			d = new Date(lastBackupTime);
			
			// The pattern is applied with the device's default locale and time zone.
			String s = new SimpleDateFormat("yy/M/d HH:mm").format(d);
			if (count > 0) {
				lastBackupText.setText(Html.fromHtml(getString(R.string.last_backup, count, s)));
			} else {
				lastBackupText.setText(Html.fromHtml(getString(R.string.last_backup_2, s)));
			}
		}
	}
	
	
	// Stores the number of bookmarks in the last backup
	void saveBackupCount(int count) {
		prefs.setLastBackupBookmarksCount(count);
	}
	
	
	// Stores the current time as the last backup time and refreshes the label
	void saveBackupTime() {
		Date date = new Date();
		prefs.setLastBackupBookmarks(date.getTime());
		showLastBackup();
	}
	
	
	/**
	 * Shows bookmarkCount, which must already be set, formatted into current_count next to the
	 * app_bookmark label.
	 */
	void showCurrentCount() {
		currentCountText.setText(Html.fromHtml(getString(R.string.current_count,
				getString(R.string.app_bookmark), bookmarkCount)));
	}
}
