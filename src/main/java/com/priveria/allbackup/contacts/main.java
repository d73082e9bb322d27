/*
 * Screen for backing up, restoring, viewing, sending and deleting contacts. Button clicks either
 * show managed dialogs keyed by view or string resource ids, or open the file chooser with a
 * request code. onActivityResult then routes the chosen file to the VCF import thread, the contact
 * viewer, the send chooser or backup deletion. Package listeners, tasks and the handler read and
 * write the shared fields totalCount, progress, progressDialog, pendingFileName and backupFile.
 * isAlive stops UI updates after onDestroy, and onResume refreshes the live count and the
 * last-backup line.
 */
package com.priveria.allbackup.contacts;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.content.PermissionChecker;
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
import com.priveria.allbackup.ProgressTask;
import com.priveria.allbackup.TaskHolder;
import com.priveria.allbackup.restore.AppPreferences;
import com.priveria.allbackup.restore.BackgroundService;
import com.priveria.allbackup.restore.BackupUtils;
import com.priveria.allbackup.restore.MultiAdviewActionBarActivity;
import com.priveria.allbackup.restore.R;
import com.priveria.allbackup.restore.ads.DialogResultCallback;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class main extends MultiAdviewActionBarActivity implements View.OnClickListener {

	Context appContext;
	AppPreferences preferences;
	
	private int restoreCount = 0;
	
	ContactsHelper contactsHelper;

	/**
	 * Opens MyFileManager in the contacts backup folder (category 1). The result returns to
	 * onActivityResult under reqId. Only code 3, deleting backups, turns on checkboxes so that
	 * several files can be picked.
	 */
	protected void startFileChooser(int reqId) {
		Intent intent = new Intent(this, MyFileManager.class);
		intent.putExtra("file", BackupUtils.getCategoryPath(appContext, 1));
		if (3 == reqId) {
			intent.putExtra("showCheckbox", true);
		}
		startActivityForResult(intent, reqId);
    }
    
	TextView currentCountText;
    /**
     * A stored time of zero or less means no backup yet. Otherwise the time is formatted with a
     * two-digit year, unpadded month and day, and 24-hour time. The count-bearing message is used
     * only when the saved count is positive.
     */
    final void showLastBackup(){
    	int backupCount = preferences.getLastBackupContactsCount();
    	 long lastContactsBackup = preferences.getLastBackupContacts(); 
    	 if (lastContactsBackup <= 0) {
    		 lastBackupText.setText(Html.fromHtml(getString(R.string.never_backup)));
    	 } else {
    		 Date date = new Date(lastContactsBackup);
    		 SimpleDateFormat dateFormat = new SimpleDateFormat("yy/M/d HH:mm");
    		 String dateStr = dateFormat.format(date);
    		 if (backupCount > 0)
   	      		 lastBackupText.setText(Html.fromHtml(getString(R.string.last_backup, backupCount, dateStr)));
   	    	 else
   	    		 lastBackupText.setText(Html.fromHtml(getString(R.string.last_backup_2, dateStr)));
    	 }
    }
    
    private TextView lastBackupText;

	boolean isAlive;
	
	private String pendingPermission;
	
	/**
	 * Saves the permission name first, even when no request is made. Returns true only when a
	 * runtime request was just sent. Below API 23 it returns false, because permissions are
	 * granted at install time there.
	 */
	protected boolean requestPermission(String permission) {
    	pendingPermission = permission;
        if (Build.VERSION.SDK_INT < 23)
        	return false;
        
		if (PermissionChecker.checkSelfPermission(appContext, permission) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] {permission}, 131344);
        	return true;
		}
        
        return false;
    }
	
	static void requestAd(main activity, String message, DialogResultCallback callback) {
		activity.showChooserDialog(message, null, callback);
	}
	
	/**
	 * pendingFileName is set before the task starts so that showFileExistsDialog can name the file
	 * if the backup finds it already exists.
	 */
	static void startBackup(main activity, String fileName, boolean phonesOnly) {
		activity.pendingFileName = fileName;
		new ProgressTask(new TaskHolder(new BackupTask(activity, activity, phonesOnly, fileName))).execute();
	}
	
	/**
	 * Yes goes to BackupClickListener with the same backup mode; No just closes the dialog.
	 */
	static void showFileExistsDialog(main activity, boolean phonesOnly) {
		// The message shows pendingFileName, so startBackup must have run first. Yes repeats the
		// backup in the same phones-only mode.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setIcon(R.drawable.ic_contacts);
		builder.setTitle(R.string.app_name);
		builder.setMessage(activity.getString(R.string.backup_file_exist, activity.pendingFileName));
		builder.setPositiveButton(R.string.button_yes, new BackupClickListener(activity, phonesOnly));
		builder.setNegativeButton(R.string.button_no, null);
		builder.create().show();
	}
	
	static void saveBackupCount(main activity, int count) {
		activity.preferences.setLastBackupContactsCount(count);
	}
	
	/**
	 * The count also goes into totalCount, which becomes the maximum of any progress dialog built
	 * after this.
	 */
	static void updateCurrentCount(main activity, int count) {
		activity.totalCount = count;
		activity.currentCountText.setText(Html.fromHtml(activity.getString(R.string.current_count, activity.getString(R.string.app_contact), count)));
	}
	
	static void openContacts(main activity) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(ContactsContract.Contacts.CONTENT_URI);
            activity.startActivity(intent);
		} catch (Exception e) {e.printStackTrace();}
	}
	
	/**
	 * Saves the current time in milliseconds as the last backup, then redraws the last-backup line
	 * from preferences.
	 */
	static void saveBackupTime(main activity) {
		Date date = new Date();
		activity.preferences.setLastBackupContacts(date.getTime());
		activity.showLastBackup();
	}
	
	// request codes: 0 restore, 1 view, 2 send, 3 delete backups
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled. A single pick arrives in the "file" extra and a
        // multiple pick in the "files" extra.
        if (resultCode == RESULT_OK) {
       	 	String fileLocation = data.getStringExtra("file");
       	 	ArrayList<String> files = data.getStringArrayListExtra("files");
       	 	DocumentFile file = null;
       	 	if (fileLocation != null)
       	 		file = DocumentFile.fromFile(new File(fileLocation));
       	 	// && binds tighter than ||, so the code goes on when a single chosen file exists or
       	 	// when any file list came back.
       	 	if (file != null && file.exists() || files != null) {
       	 		if (requestCode == 0) {
               	 	// The VCF count must be set before showDialog, because onCreateDialog uses
               	 	// totalCount as the maximum of the restoring progress bar. A count of zero
               	 	// shows the no-entries dialog.
               	 	totalCount = VcfImportThread.countVcards(appContext, file);
    	        	if (totalCount == 0)
    	        		 this.showDialog(R.string.contacts_backup_file_with_no_messages);
    	        	else {
    	        		showInterstitialAd();
    	        		this.showDialog(R.string.contacts_restoring);
    	        		BackgroundService.contactsImportRunning = true;
    	        		// The import thread reports progress and completion through handler.
    	        		new VcfImportThread(file, this, handler).start();
    	        	}
    	        	
       	 		} else if (requestCode == 1) {
       	 			// The viewer receives the raw path string, not the DocumentFile.
       	 			Intent intent = new Intent(this, AllContactsActivity.class);
       	 			intent.putExtra("filename", fileLocation);
                    startActivity(intent);
       	 		} else if (requestCode == 2) {
       	 			// The order of the items matters: BackupFileActionListener treats index 0 as
       	 			// Drive and index 1 as other apps.
       	 			String[] actions = {getString(R.string.send_to_google_drive), getString(R.string.send_to_others)};
	    			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    			builder.setItems(actions, new BackupFileActionListener(this, file));
	    			AlertDialog dlg = builder.create();
	    			dlg.show();
       	 		} else if (requestCode == 3) {
       	 			// Deletion runs only when at least one backup was ticked.
       	 			if (files.size() > 0) {
       	 				deleteBackupFiles(files);
       	 			}
       	 		}
       	 	}
        }
	}
	
	/**
	 * The two backup buttons and the delete button show managed dialogs keyed by their own view
	 * id. Restore, view, send and delete-backups open the file chooser with request codes 0, 1, 2
	 * and 3. Both backup buttons log the same event.
	 */
	public void onClick(View arg0) {
        
        switch (arg0.getId()) {
        case R.id.mBackupButton:
        	FlurryAgent.logEvent("1006");
        	showDialog(R.id.mBackupButton);
        	break;
        case R.id.mBackupButton2:
        	FlurryAgent.logEvent("1006");
        	showDialog(R.id.mBackupButton2);
        	break;
        case R.id.mRestoreButton:
        	FlurryAgent.logEvent("1007");
        	startFileChooser(0);
        	break;
        case R.id.mDeleteButton:
        	FlurryAgent.logEvent("1011");
        	showDialog(R.id.mDeleteButton);
        	break;
        case R.id.mViewButton:
        	startFileChooser(1);
        	break;
        case R.id.mSendButton:
        	FlurryAgent.logEvent("1009");
        	startFileChooser(2);
        	break;
        case R.id.mDeleteBackupsButton:
        	FlurryAgent.logEvent("1010");
        	startFileChooser(3);
        	break;
        }
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         // Set here and cleared in onDestroy. Tasks check it before touching views.
         isAlive = true;
        
    	 setContentView(R.layout.contacts_main);
    	 
    	 preferences = AppPreferences.getInstance(this);

    	 appContext = this.getApplicationContext(); 

   		 // The helper is built once per activity. DeleteContactsTask reaches it through its
   		 // listener.
   		 contactsHelper = new ContactsHelper(this);
   		 
    		// Ads are set up here only below API 11.
    		if (Build.VERSION.SDK_INT < 11)
    			initAds();
          
         Button backupButton = (Button) findViewById(R.id.mBackupButton);
         Button backupButton2 = (Button) findViewById(R.id.mBackupButton2);
         Button restoreButton = (Button) findViewById(R.id.mRestoreButton);
         Button sendButton = (Button) findViewById(R.id.mSendButton);
         Button deleteButton = (Button) findViewById(R.id.mDeleteButton);
         Button deleteBackupButton = (Button) findViewById(R.id.mDeleteBackupsButton);
         Button viewButton = (Button) findViewById(R.id.mViewButton);
         backupButton.setOnClickListener(this);
         backupButton2.setOnClickListener(this);
         restoreButton.setOnClickListener(this);
         sendButton.setOnClickListener(this);
         deleteButton.setOnClickListener(this);
         deleteBackupButton.setOnClickListener(this);
         viewButton.setOnClickListener(this);
         
         lastBackupText = (TextView) findViewById(R.id.lastBackupText);
         currentCountText = (TextView) findViewById(R.id.currentCount);
            
         // Asks for contact-writing access at startup and ignores the return value.
         requestPermission(Manifest.permission.WRITE_CONTACTS);
         
	}

	@Override
    protected Dialog onCreateDialog(int id) {
    
         AlertDialog.Builder builder;

         Dialog dialog = null;
         builder = new AlertDialog.Builder(this);
         

         // Dialog ids mix view ids and string resource ids, and each case relies on them being
         // distinct.
         switch(id) {

         
         // Both backup buttons share one layout. The id passed to BackupNameConfirmListener
         // decides whether only contacts with a phone number are backed up. The default name is
         // "contacts_" plus a timestamp plus ".vcf".
         case R.id.mBackupButton:
         case R.id.mBackupButton2:

              LayoutInflater factory = LayoutInflater.from(this);
              final View textEntryView = factory.inflate(
                    R.layout.backup_dlg, null, false);
              TextView folder = (TextView) textEntryView.findViewById(R.id.folder);
              folder.setText(BackupUtils.getCategoryPath(appContext, 1) + "/");
              final EditText editFilename = (EditText) textEntryView.findViewById(R.id.edit_filename);
              editFilename.setText("contacts_" + BackupUtils.getTimestamp(this) + ".vcf");                   
              dialog = builder
                   .setIcon(R.drawable.ic_contacts)
                   .setTitle(R.string.app_name)
                   .setView(textEntryView)
                   .setPositiveButton(R.string.button_ok, new BackupNameConfirmListener(this, editFilename, id))
                   .setNegativeButton(R.string.button_cancel, new DismissDialogListener(this, id))
                   .setOnCancelListener(new CancelDialogListener(this, id))
                   .create();
              break;
              
         // The message follows the id. The maximum is whatever totalCount holds when the dialog is
         // first built. The progress counter is reset, and the dialog cannot be cancelled.
         case R.string.contacts_backing:
         case R.string.updating_threads:
        	 progressDialog = new ProgressDialog(this);
        	 progressDialog.setMessage(getString(id == R.string.contacts_backing ? R.string.contacts_backing : R.string.updating_threads));
        	 progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        	 progressDialog.setMax(totalCount);
        	 progressDialog.setProgress(0);
        	 progressDialog.setCancelable(false);
        	 progress = 0;
        	 dialog = progressDialog;
        	 break;
        	 
         // Plain notices whose message is the id itself and whose OK button only closes them.
         case R.string.contacts_backup_file_with_no_messages:
         case R.string.backup_failed:
         case R.string.contacts_no_new_messages_to_backup:
         case R.string.delete_backup_completed:
				  builder
					  .setIcon(R.drawable.ic_contacts)
					  .setTitle(R.string.app_name)
					  .setMessage(id)
					  .setPositiveButton(R.string.button_ok, null);
				  dialog = builder.create();
				  break;
         // totalCount was set by countVcards just before this dialog is shown, so the bar's
         // maximum equals the number of entries to import.
         case R.string.contacts_restoring:
        	 progressDialog = new ProgressDialog(this);
        	 progressDialog.setMessage(getString(R.string.contacts_restoring));
        	 progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        	 progressDialog.setMax(totalCount);
        	 progressDialog.setProgress(0);
        	 progressDialog.setCancelable(false);
        	 progress = 0;
        	 dialog = progressDialog;
        	 break;
         case R.string.contacts_restore_completed:
  				  builder
  					  .setIcon(R.drawable.ic_contacts)
  					  .setTitle(R.string.app_name)
  					  .setMessage(id)
  					  .setNegativeButton(R.string.view_contacts, new ViewContactsListener(this))
  					  .setPositiveButton(R.string.button_ok, null);
  				  dialog = builder.create();
  				  break;
         // The completed text and the send reminder are joined into one message. The checkbox and
         // the Drive and other-apps buttons are wired to listeners that read backupFile.
         case R.string.contacts_backup_completed:
				  
				  builder.setIcon(R.drawable.ic_contacts)
					  .setTitle(R.string.app_name);
				  View scrollView = LayoutInflater.from(this).inflate(
		                   R.layout.no_remind_dlg, null, false);
				  TextView text = (TextView) scrollView.findViewById(R.id.text);
				  
				  text.setText(getString(R.string.contacts_backup_completed) + getString(R.string.remind_send_to_email));
				  CheckBox cb = (CheckBox) scrollView.findViewById(R.id.checkBox);
				  cb.setOnCheckedChangeListener(new NoRemindCheckListener(this));				 
				  builder.setView(scrollView);
				  ((Button) scrollView.findViewById(R.id.btnDrive)).setOnClickListener(new DriveSendListener(this));
				  ((Button) scrollView.findViewById(R.id.btnOthers)).setOnClickListener(new OtherAppsSendListener(this));
				  dialog = builder.create();
				  break;

         // Second delete step. It is reached only from DeleteConfirmListener, and its panic button
         // starts the actual deletion.
         case R.string.contacts_delete_confirm_text:
              builder
                   .setIcon(R.drawable.alert)
                   .setTitle(R.string.app_name)
                   .setMessage(id)
                   .setPositiveButton(R.string.panic, new DeleteContactsClickListener(this))
                   .setNegativeButton(R.string.button_cancel, null);
              dialog = builder.create();
              break;

         // First delete step. OK here opens the contacts_delete_confirm_text dialog above.
         case R.id.mDeleteButton:
	              builder
	                   .setIcon(R.drawable.ic_contacts)
	                   .setTitle(R.string.app_name)
	                   .setMessage(R.string.contacts_delete_confirm_text)
	                   .setPositiveButton(R.string.button_ok, new DeleteConfirmListener(this))
	                   .setNegativeButton(R.string.button_cancel, null);
	              dialog = builder.create();
	              break;
         case R.string.menu_about:
        	 builder.setIcon(R.drawable.ic_contacts).setTitle(R.string.menu_about);
        	 // The second setIcon replaces the first, so the info icon is the one shown.
        	 dialog = builder.setIcon(android.R.drawable.ic_dialog_info)

                     .setMessage(R.string.about_content)
                     .setCancelable(true).create();
        	 break;
         // Ids not handled here go to the superclass.
         default:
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
    public void onResume() {
         // Each resume starts a new CountThread to refresh the live contact count, then redraws
         // the last-backup line.
         super.onResume();
         (new CountThread(this)).start();
         
         showLastBackup();
    }

     @Override
    public void onDestroy() {
         super.onDestroy();
         // Late task callbacks check this flag and leave the views alone.
         isAlive = false;

    }

	@Override
	public void onStart() {
		super.onStart();
		// The analytics session spans onStart to onStop and uses the application context.
		FlurryAgent.onStartSession(appContext);
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(appContext);
	}
	
	/**
	 * Written by startBackup and read by showFileExistsDialog.
	 */
	String pendingFileName;
	
	/**
	 * Holds the most recent progress dialog built by onCreateDialog.
	 */
	ProgressDialog progressDialog;
	
	/**
	 * Starts at 100 until a real count arrives. It serves as the maximum of progress dialogs.
	 */
	int totalCount = 100;
	/**
	 * Reset to 0 whenever a progress dialog is built.
	 */
	int progress = 0;
	
	/**
	 * Bound to this activity and given to VcfImportThread.
	 */
	Handler handler = new MainHandler(this); 

	/**
	 * Latest backup file. The Drive and other-apps send listeners check it for null and existence
	 * before use.
	 */
	DocumentFile backupFile;
}
