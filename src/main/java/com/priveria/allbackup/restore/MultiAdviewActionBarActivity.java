/*
 * Base activity for the app's screens: it applies the chosen theme, loads banner and native ads,
 * and connects to Google Drive so a backup file can be uploaded. An upload starts in
 * startDriveUpload, which builds a DriveUploadTask and runs it at once when an account name is
 * stored; otherwise it keeps the task and goes through chooseAccount, which calls connectDrive.
 * connectDrive builds a GoogleApiClient whose listeners report back to this activity. A failed
 * connection can be resolved through startResolution and onActivityResult, and disconnectDrive
 * runs the kept task. Subclasses must call setContentView(int) before any ad loads, because that
 * call looks up the ad views.
 */
package com.priveria.allbackup.restore;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.provider.DocumentFile;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.priveria.allbackup.restore.ads.CancelCallback;
import com.priveria.allbackup.restore.ads.DialogResultCallback;
import com.priveria.allbackup.restore.ads.NativeAdCache;
import com.priveria.allbackup.restore.ads.NativeAdDialog;
import com.facebook.ads.AdSize;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;

import java.io.IOException;
import java.util.List;
import java.util.Random;

public class MultiAdviewActionBarActivity extends ActionBarActivity {

	/**
	 * Request code passed to startResolutionForResult; onActivityResult reconnects only when it
	 * sees this code together with RESULT_OK.
	 */
	protected static final int REQUEST_CODE_RESOLUTION = 1;

	/**
	 * Set by startDriveUpload and kept after it returns, so disconnectDrive can run the task once
	 * the Drive connection has been used.
	 */
	private DriveUploadTask uploadTask;
	private ChangeThemeReceiver themeReceiver;

	protected GoogleApiClient driveClient;

	protected Context context;
	protected com.facebook.ads.AdView fbAdView;
	protected AdView adView;
	protected RelativeLayout fbAdContainer;
	/**
	 * Time in milliseconds at which onDestroy ran; it stays 0 until then.
	 */
	protected long destroyTime;
	protected AppPreferences settings;
	/**
	 * Set to true just before a resolution is started and set back to false only by
	 * clearResolvingFlag.
	 */
	boolean resolving;
	/**
	 * True from onCreate until onDestroy.
	 */
	protected boolean isActive = false;
	/**
	 * onCreate replaces this with a random 0 or 1, and initAds forces 0 below API 11; for both
	 * values initAds loads the same banner.
	 */
	protected int adMode = 1;
	private NativeAdCache adManager;
	/**
	 * Set only after loadAd returns, so a load that throws leaves this false and a later call
	 * tries again.
	 */
	private boolean adLoaded = false;
	private boolean fbAdLoaded = false;
	int defaultMode = BannerNetwork.DEFAULT;
	private ProgressDialog progressDialog;
	String accountName;
	/**
	 * Listener given to adView in loadBannerAd; a subclass can replace it before the banner loads.
	 */
	protected AdListener adListener = new AdmobBannerListener(this);

	Handler handler = new AccountNameHandler(this);

	/**
	 * Lets the user resolve a failed Drive connection; reconnects if the
	 * resolution cannot be started.
	 */
	void startResolution(ConnectionResult result) {
		try {
			resolving = true;
			// If sending the intent fails, the catch below reconnects with the same client while
			// resolving is still true.
			result.startResolutionForResult(this, REQUEST_CODE_RESOLUTION);
		} catch (IntentSender.SendIntentException e) {
			e.printStackTrace();
			driveClient.connect();
		}
	}

	/**
	 * Every call builds a new client and replaces driveClient, and it shows the progress dialog
	 * that onDriveConnectFailed hides.
	 */
	void connectDrive(String accountName) {
		showProgressDialog();
		this.accountName = accountName;
		driveClient = new GoogleApiClient.Builder(getApplicationContext()).addApi(Drive.API).addScope(Drive.SCOPE_FILE)
				.addScope(Drive.SCOPE_APPFOLDER).setAccountName(accountName)
				.addConnectionCallbacks(new ConnectionCallbacksListener(this))
				.addOnConnectionFailedListener(new ConnectionFailedListener(this)).build();

		if (!driveClient.isConnecting() && !driveClient.isConnected()) {
			driveClient.connect();
		}
	}

	void loadBannerAd() {
		// Nothing happens if the layout has no R.id.adView or if the banner was already requested.
		if (adView != null && !adLoaded) {
			try {
				adView.setAdListener(adListener);
				adView.loadAd(new AdRequest.Builder().build());
				adLoaded = true;
			} catch (NoClassDefFoundError e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	void showErrorDialog(int errorCode) {
		PlayServicesErrorDialog dialogFragment = new PlayServicesErrorDialog();
		Bundle args = new Bundle();
		// PlayServicesErrorDialog reads the code back from the "dialog_error" argument.
		args.putInt("dialog_error", errorCode);
		dialogFragment.setArguments(args);
		dialogFragment.show(getSupportFragmentManager(), "errordialog");
	}

	/**
	 * load Facebook ads
	 */
	void loadFacebookAd() {
		// Needs fbAdContainer from setContentView; the flag makes sure this activity instance adds
		// only one Facebook banner.
		if (!fbAdLoaded) {
			// create banner ad and get ads data
			fbAdView = new com.facebook.ads.AdView(this, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);

			// add Ad to the view
			fbAdContainer.addView(fbAdView);

			// set Listener
			fbAdView.setAdListener(new FacebookAdListener(this));

			// now get data for the ad.....
			fbAdView.loadAd();
			fbAdLoaded = true;

		}
	}

	void showProgressDialog() {
		// The empty title with true and false makes the dialog indeterminate and not cancelable;
		// only hideProgressDialog closes it.
		progressDialog = ProgressDialog.show(this, "", getString(R.string.waiting), true, false);
	}

	void hideProgressDialog() {
		// Does nothing if the dialog was never shown; the reference is kept after it is dismissed.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * getResult blocks until the add-account flow ends; the method returns "" when the bundle or
	 * its account name is null, or when the flow is cancelled or fails.
	 */
	String fetchAccountName() {
		AccountManagerFuture<Bundle> accFut = AccountManager.get(context).addAccount("com.google",
				"oauth2:https://mail.google.com", null, null, this, null, null);
		String accountName = "";
		try {
			Bundle authTokenBundle = accFut.getResult();
			if (authTokenBundle == null || authTokenBundle.getString(AccountManager.KEY_ACCOUNT_NAME) == null)
				return "";

			// Only the name of the account built from the returned name and type is kept.
			accountName = new Account(authTokenBundle.getString(AccountManager.KEY_ACCOUNT_NAME),
					authTokenBundle.getString(AccountManager.KEY_ACCOUNT_TYPE)).name;
			accFut.cancel(true);
		} catch (OperationCanceledException opc) {
			opc.printStackTrace();
		} catch (AuthenticatorException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return accountName;
	}

	/**
	 * Final, so every failure path hides the progress dialog before the message appears.
	 */
	final void onDriveConnectFailed() {
		hideProgressDialog();
		showDriveFailedMessage();
	}

	/**
	 * Subclasses can override this to change how the failure is shown.
	 */
	protected void showDriveFailedMessage() {
		Toast.makeText(context, R.string.connect_to_google_drive_failed, Toast.LENGTH_LONG).show();
	}

	/**
	 * The ad is preloaded before either branch so that it can be ready for the next chooser
	 * dialog.
	 */
	public final void startDriveUpload(int category, DocumentFile backupFile) {
		adManager.loadAd();
		if (!TextUtils.isEmpty(settings.getAccountName())) {
			uploadTask = new DriveUploadTask(this, category, backupFile);
			// An account is already stored, so the task runs without connecting here.
			uploadTask.runTask();
		} else {
			// The task is kept while the account is chosen; disconnectDrive runs it later.
			uploadTask = new DriveUploadTask(this, category, backupFile);
			chooseAccount();
		}
	}

	/**
	 * Create a send Intent for the file and start a chooser for it
	 * 
	 * @param bkFile
	 *            backup file to send
	 */
	public void shareFile(DocumentFile bkFile) {
		// A missing file or URI does nothing at all, and the user gets no message.
		if (bkFile == null || bkFile.getUri() == null)
			return;

		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		sendIntent.setType("application/octet-stream"); // set mail type to
															// octet
															// stream
		sendIntent.putExtra(Intent.EXTRA_STREAM, bkFile.getUri());
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, getText(R.string.app_name)); // mail
																					// subject
		Intent chooser = Intent.createChooser(sendIntent, getText(R.string.button_send));
		// If starting the chooser throws, the user is told that no mail client is available.
		try {
			startActivity(chooser);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.no_mail_client, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every other case, including a cancelled resolution or any other request code, is handled
		// as a Drive connection failure.
		if (requestCode == REQUEST_CODE_RESOLUTION && resultCode == RESULT_OK && driveClient != null) {
			driveClient.connect();
		} else {
			onDriveConnectFailed();
		}
	}

	protected void disconnectDrive(GoogleApiClient apiClient) {
		// driveClient is cleared after it disconnects, so the next connectDrive builds a new
		// client.
		driveClient.disconnect();
		driveClient = null;
		if (uploadTask != null) {
			uploadTask.runTask();
		}
	}

	public final void showChooserDialog(String title, String message, DialogResultCallback listener) {
		showChooserDialog(title, message, listener, null);
	}

	/**
	 * At most one cached native ad is attached, with the Facebook ad tried first; it is then
	 * cleared from the cache so no later dialog shows it again.
	 */
	public final void showChooserDialog(String title, String message, DialogResultCallback listener,
			CancelCallback cancelListener) {
		NativeAdDialog dialog = new NativeAdDialog(this, title, message, listener, cancelListener);
		if (adManager.getFbAd() != null) {
			dialog.addFbNativeAd(adManager.getFbAd());
			adManager.clearFbAd();
		} else if (adManager.getAdmobAd() != null) {
			dialog.addAdmobAd(adManager.getAdmobAd());
			adManager.clearAdmobAd();
		}

		dialog.show();
	}

	protected final void deleteBackupFiles(List<String> filePaths) {
		// Paths that BackupUtils cannot resolve are skipped. The delete results are not checked,
		// so the completion dialog also appears after partial failures.
		for (int i = 0; i < filePaths.size(); i++) {
			DocumentFile bkFile = BackupUtils.getDocumentFile(this, filePaths.get(i));
			if (bkFile != null) {
				bkFile.delete();
			}
		}
		// The string resource id is also the managed dialog id, so Activity.showDialog passes it
		// to onCreateDialog.
		showDialog(R.string.delete_backup_completed);
	}

	protected final void initAds() {
		// Below API 11 the mode is always 0; both cases then load the same banner.
		if (Build.VERSION.SDK_INT < 11)
			adMode = 0;
		switch (adMode) {
		case 0:
			loadBannerAd();
			break;
		case 1:
			loadBannerAd();
			break;
		default:
			break;
		}
	}

	/**
	 * This only asks NativeAdCache to load an ad; nothing is shown here.
	 */
	public final void showInterstitialAd() {
		adManager.loadAd();
	}

	protected final void chooseAccount() {
		// A stored name connects directly. Otherwise, several Google accounts open a picker,
		// exactly one connects without asking, and none starts AccountAddThread.
		if (TextUtils.isEmpty(settings.getAccountName())) {
			AccountManager accountManager = AccountManager.get(this);
			Account[] accounts = accountManager.getAccountsByType("com.google");
			if (accounts.length > 0) {
				if (accounts.length > 1) {
					String accountNames[] = new String[accounts.length];
					for (int i = 0; i < accounts.length; i++) {
						accountNames[i] = accounts[i].name;
					}
					AlertDialog accountDialog = new AlertDialog.Builder(this).setTitle(R.string.choose_one_account)
							.setItems(accountNames, new AccountChoiceListener(this, accounts))
							.setOnCancelListener(new AccountChoiceCancelListener(this)).create();
					accountDialog.show();
				} else {
					connectDrive(accounts[0].name);
				}
			} else {
				new AccountAddThread(this).start();
			}
		} else {
			connectDrive(settings.getAccountName());
		}
	}

	public final void clearResolvingFlag() {
		resolving = false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// set theme
		if (AppPreferences.getInstance(this).isDarkTheme()) {
			setTheme(R.style.AppBaseThemeDark);
		}

		super.onCreate(savedInstanceState);
		context = getApplicationContext();

		// get adManager singleton
		adManager = NativeAdCache.getInstance(context);

		// register receivers
		themeReceiver = new ChangeThemeReceiver(this);
		
		IntentFilter theFilter = new IntentFilter();
		theFilter.addAction("action_change_theme");
		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		registerReceiver(themeReceiver, theFilter);

		// settings
		settings = AppPreferences.getInstance(context);

		isActive = true;
		// Gives 0 or 1 with equal chance, which initAds reads later.
		adMode = new Random().nextInt(2);
		adManager.loadAd();
	}

	@Override
	public void onDestroy() {
		// Ad views are destroyed and cleared before super.onDestroy, so nothing refers to a
		// destroyed view.
		if (adView != null) {
			adView.destroy();
			adView = null;
		}
		
		if (fbAdView != null){
			fbAdView.destroy();
			fbAdView = null;
		}

		super.onDestroy();
		hideProgressDialog();
		unregisterReceiver(themeReceiver);
		destroyTime = System.currentTimeMillis();
		isActive = false;
		if (driveClient != null) {
			// The Drive client is disconnected but not cleared here.
			driveClient.disconnect();
		}
	}

	@Override
	public void onPause() {
		// Only a visible banner is paused; onResume resumes it under the same visibility check.
		if (adView != null && adView.getVisibility() == View.VISIBLE) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		if (adView != null && adView.getVisibility() == View.VISIBLE) {
			adView.resume();
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		adView = (AdView) findViewById(R.id.adView);
		fbAdContainer = (RelativeLayout) findViewById(R.id.fbAdView);
	}

	public class ChangeThemeReceiver extends BroadcastReceiver {
		final MultiAdviewActionBarActivity activity;

		public ChangeThemeReceiver(MultiAdviewActionBarActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// recreate() exists only from API 11 on, so older devices finish the activity instead.
			if (Build.VERSION.SDK_INT < 11) {
				activity.finish();
			} else {
				activity.recreate();
			}
		}
	}
}
