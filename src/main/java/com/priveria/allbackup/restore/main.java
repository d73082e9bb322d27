/*
 * Main screen activity whose buttons and menu items open the backup screens for apps, contacts,
 * SMS, call logs, bookmarks, calendar and cloud, or launch companion apps and fall back to their
 * market pages. Call-log and calendar screens open at once when either read or write access is
 * held; otherwise both are requested, and onRequestPermissionsResult opens the screen when the
 * first one is granted. Each onResume asks once for storage write access, shows used and free
 * space and checks the stored update JSON. fetchUpdateInfo downloads that JSON, and onCreate
 * starts an UpdateFetchThread when the last check is over 24 h old or lies in the future. Back
 * presses go through an exit interstitial or a confirm dialog.
 */
package com.priveria.allbackup.restore;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.support.v4.content.PermissionChecker;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.priveria.allbackup.app.AppsMain;
import com.priveria.allbackup.app.ShellRunner;
import com.priveria.allbackup.bookmarks.BookmarkActivity;
import com.priveria.allbackup.calendar.CalendarActivity;
import com.priveria.allbackup.cloudup.CloudActivity;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.flurry.android.FlurryAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class main extends MultiAdviewActionBarActivity implements View.OnClickListener {


    /**
     * Singleton preferences read and written for the theme, install time, update JSON and the
     * check, remind and menu-click timestamps.
     */
    private AppPreferences settings;
    /**
     * True from onCreate until onDestroy.
     */
    boolean isActive = false;
    /**
     * Permission that onRequestPermissionsResult matches against; every check or request method
     * overwrites it, including hasPermission, so the last call before a result wins.
     */
    private String pendingPermission;
    /**
     * Set once a storage request has been dispatched from onResume, so later resumes of the same
     * instance skip asking.
     */
    private boolean storageRequested;
    /**
     * Application context captured in onCreate; the permission helpers and openMarketPage
     * dereference it, so they must not run before onCreate.
     */
    Context appContext;

    int retryCount;

    /**
     * Returns true only when a runtime request was actually issued (API 23 or later and not yet
     * granted); false means the caller may go ahead, either because access is held or because the
     * platform grants it at install.
     */
    protected boolean requestPermission(String permission) {
        pendingPermission = permission;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        } else {
            if (PermissionChecker.checkSelfPermission(appContext, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{permission},
                        PERMISSION_REQUEST_SD_CARD);
                return true;
            } else {
                return false;
            }
        }
    }


    public boolean hasPermission(String permission) {
        // Above API 23 permission have to be requested at runtime, so if
        // we lower API, we can expect they are both granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else {
            pendingPermission = permission;
            return (PermissionChecker.checkSelfPermission(appContext, permission)
                    == PackageManager.PERMISSION_GRANTED);
        }
    }

    /**
     * Same check-then-request logic as requestPermission; onResume uses its return value to decide
     * whether the one-time storage request has gone out.
     */
    protected boolean ensureStoragePermission(String permission) {
        pendingPermission = permission;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        } else {
            if (PermissionChecker.checkSelfPermission(appContext, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{permission},
                        PERMISSION_REQUEST_SD_CARD);
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Unlike the single-permission helpers, on API 23 or later this always issues the request
     * without checking first, and records only the first name, so the result is matched on
     * permissions[0]. An empty argument list throws on the first line.
     */
    protected boolean requestPermissionsIfNeeded(String... permissions) {
        pendingPermission = permissions[0];
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        } else {
            requestPermissions(permissions,
                    PERMISSION_REQUEST_SD_CARD);
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only a result whose first permission matches the last one recorded in pendingPermission
        // is considered: a granted call-log or calendar request opens its screen.
        if ((PERMISSION_REQUEST_SD_CARD == requestCode) &&
                (permissions != null) &&
                (permissions.length > 0) &&
                (permissions[0].equals(pendingPermission))
                && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Example: the calendar button requests READ_CALENDAR and WRITE_CALENDAR, so
            // pendingPermission is READ_CALENDAR; a result whose first entry is READ_CALENDAR with
            // grantResults[0] granted opens CalendarActivity. Only the first grant is looked at,
            // and a granted storage request matches but opens nothing.
            if (Manifest.permission.READ_CALL_LOG.equals(permissions[0]))
                startActivity(new Intent(this, com.priveria.allbackup.calllogs.main.class));
            else if (Manifest.permission.READ_CALENDAR.equals(permissions[0]))
                startActivity(new Intent(this, CalendarActivity.class));
        }
    }


    /**
     * One request code is shared by every request made here; results are told apart by the
     * permission name, not by the code.
     */
    public static final int PERMISSION_REQUEST_SD_CARD = 131344;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        settings = AppPreferences.getInstance(this);
        // From API 21 the bars are coloured; with the dark theme the flag added just above is
        // cleared again, so the colours are not applied and the bars keep the theme's look.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (settings.isDarkTheme()) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            } else {
                window.setStatusBarColor(getResources().getColor(R.color.main_green_dark));
                window.setNavigationBarColor(getResources().getColor(R.color.main_green));
            }


        }

        isActive = true;
        // Must be set before anything that checks permissions or opens the market page.
        appContext = this.getApplicationContext();
        setContentView(R.layout.main);

        View backupBtn = findViewById(R.id.backupAppBtn);
        View restoreBtn = findViewById(R.id.backupContactBtn);
        View restoreSmsBtn = findViewById(R.id.backupSmsBtn);
        View restoreLogBtn = findViewById(R.id.backupCallLogBtn);
        View restoreBookmarkBtn = findViewById(R.id.backupBookmarkBtn);
        View restorCalenderBtn = findViewById(R.id.backupCalendarBtn);
        View boosterBtn = findViewById(R.id.boosterBtnn);
        boosterBtn.setVisibility(View.VISIBLE);
        View removeAdsBtn = findViewById(R.id.removeAdsBtn);
        View applock;
        // Below API 16 the app-lock button is always hidden.
        if (Build.VERSION.SDK_INT < 16) {
            applock = findViewById(R.id.appLockBtn);
            boosterBtn.setVisibility(View.VISIBLE);
            applock.setVisibility(View.GONE);
        } else {
            applock = findViewById(R.id.appLockBtn);
            boolean isPackageExiste = isPackageInstalled("com.example.allbackup.restore");
            boolean isPackageExiste2 = isPackageInstalled("com.example.allcallrecorder");
            // When both packages or neither are installed, neither branch runs and the app-lock
            // button keeps the visibility set in the layout.
            if (((isPackageExiste) && !(isPackageExiste2))) {
                boosterBtn.setVisibility(View.VISIBLE);
                applock.setVisibility(View.VISIBLE);
            } else if (!(isPackageExiste) && (isPackageExiste2)) {
                boosterBtn.setVisibility(View.VISIBLE);
                applock.setVisibility(View.GONE);
            }
        }
        // Found here because onResume writes into these views, and it always runs after onCreate.
        usedTextView = (TextView) findViewById(R.id.usedText);
        freeTextView = (TextView) findViewById(R.id.freeText);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        backupBtn.setOnClickListener(this);
        restoreBtn.setOnClickListener(this);
        restoreSmsBtn.setOnClickListener(this);
        restoreLogBtn.setOnClickListener(this);
        restoreBookmarkBtn.setOnClickListener(this);
        restorCalenderBtn.setOnClickListener(this);
        boosterBtn.setOnClickListener(this);
        removeAdsBtn.setOnClickListener(this);
        applock.setOnClickListener(this);

        initAds();

        BackupUtils.getStorageVolumes(appContext);

        // The load thread receives this activity as its owner.
        MainLoadThread sLoadThread = new MainLoadThread(main.this);
        sLoadThread.start();

        long timeChanged = settings.getInstallTimeOrZero();
        
        // True only when the stored install time is exactly 0: for example 0 gives true, -1 gives
        // false and any positive time gives false. It is read before initInstallTime runs, so that
        // call cannot change what is seen here.
        boolean needToSchedule = timeChanged < 0 ? false : (timeChanged == 0 ? true : false);
        
        settings.initInstallTime();
        
        AutoBackupSettings.scheduleAutoBackup(this);
        
        // A fetch is started when more than 86,400,000 ms (24 h) have passed since the last
        // successful check, or when the stored time lies in the future after a clock change.
        // Example: last check at 10:00 and now 10:01 the next day starts a fetch; 09:59 does not.
        long updateCheckTime = settings.getLastCheckUpdateTime();
        if ((System.currentTimeMillis() - updateCheckTime > 86400000)
                || System.currentTimeMillis() < updateCheckTime) {
            new UpdateFetchThread(this).start();
        }
        // Preloads the ad so onBackPressed has an interstitial ready to show.
        loadExitInterstitial();
    }

    /**
     * The lock password is kept under "openpassword" in the "mypref" file. The default "a" has
     * length 1, so with no password set, or any stored value not exactly 4 characters long,
     * AddAppPassword opens; a 4-character value opens ChangePassword.
     */
    public void startMain() {
        sharedpreferences = getSharedPreferences(mypreference, Context.MODE_PRIVATE);
        String otpw = sharedpreferences.getString("openpassword", "a");
        if (otpw.length() == 4) {
            Intent adpasswordprotection = new Intent(this, ChangePassword.class);
            startActivity(adpasswordprotection);
        } else {
            Intent adpasswordprotection = new Intent(this, AddAppPassword.class);
            startActivity(adpasswordprotection);
        }
    }

    /**
     * Assigned only in startMain, so it is null until the booster button has been pressed once.
     */
    SharedPreferences sharedpreferences;
    public static final String mypreference = "mypref";

    /**
     * Maps both view ids from onClick and menu ids from onOptionsItemSelected to the screen or
     * action they open.
     */
    private void showMenuAction(int id) {

        switch (id) {


            case R.id.backupContactBtn:
                startActivity(new Intent(this,
                        com.priveria.allbackup.contacts.main.class));
                break;
            case R.id.backupSmsBtn:
                startActivity(new Intent(this,
                        com.priveria.allbackup.sms.main.class));
                break;
            case R.id.backupAppBtn:

                startActivity(new Intent(this,
                        AppsMain.class));
                break;
            case R.id.backupCallLogBtn:
                // The write check runs last, so pendingPermission ends up as WRITE_CALL_LOG until
                // requestPermissionsIfNeeded resets it to READ_CALL_LOG, the first name in its
                // request.
                boolean canReadCallLog = hasPermission(Manifest.permission.READ_CALL_LOG);
                boolean canWriteCallLog = hasPermission(Manifest.permission.WRITE_CALL_LOG);
                if (canReadCallLog || canWriteCallLog) {
                    startActivity(new Intent(this,
                            com.priveria.allbackup.calllogs.main.class));
                } else {
                    requestPermissionsIfNeeded(Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG);
                }
                break;
            case R.id.backupBookmarkBtn:
                startActivity(new Intent(this,
                        BookmarkActivity.class));
                break;
            case R.id.backupCalendarBtn:
                boolean canReadCalendar = hasPermission(Manifest.permission.READ_CALENDAR);
                boolean canWriteCalendar = hasPermission(Manifest.permission.WRITE_CALENDAR);
                if (canReadCalendar || canWriteCalendar) {
                    startActivity(new Intent(this,
                            CalendarActivity.class));
                } else {
                    requestPermissionsIfNeeded(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
                }
                break;
            case R.id.boosterBtnn:
                startMain();
                break;
            // Launches the companion app when it has a launch intent; otherwise, or on any
            // exception while launching, it opens the market page.
            case R.id.appLockBtn:
                PackageManager pm = getPackageManager();
                String PRO_APP_URI = "market://details?id=" + "com.example.allcallrecorder" + "&referrer=utm_source%3D" + "AllBackupRestore" + "%26utm_medium%3Dmenu";
                try {
                    Intent openPackage = pm.getLaunchIntentForPackage("com.example.allcallrecorder");
                    if (openPackage != null) {
                        startActivity(openPackage);
                    } else {
                        openMarketPage(PRO_APP_URI);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    openMarketPage(PRO_APP_URI);
                }
                break;
            case R.id.removeAdsBtn:

                openProApp();
                break;
            // The cloud entries are reached only through onOptionsItemSelected, which forwards
            // these menu ids here.
            case R.id.menu_dropbox:
                startActivity(new Intent(this, CloudActivity.class));
                break;
            case R.id.menu_drive:
                startActivity(new Intent(this, ListDriveFileActivity.class));
                break;
        }
    }

    /**
     * Type 1 replaces the default text with the server's message. Type 0 gives a cancelable dialog
     * with a "not now" button; any other type is not cancelable and offers only the update button.
     * On API 14 or later the key listener consumes the search key so it cannot act on the dialog.
     */
    private void showUpdateDialog(UpdateInfo info) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (!(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                                && keyCode == KeyEvent.KEYCODE_SEARCH) {
                            return true;
                        }
                        return false;
                    }
                });
        builder.setTitle(R.string.new_version_found);
        builder.setMessage(R.string.update_remind);
        if (info.type == 1) {
            builder.setMessage(info.message);
        }
        builder.setPositiveButton(R.string.update, new OnUpdateListener(info));
        builder.setCancelable(info.type != 0 ? false : true);
        if (info.type == 0) {
            builder.setNegativeButton(R.string.not_now, null);
        }
        builder.show();
    }


    /**
     * getPackageInfo throws NameNotFoundException for a missing package, which leaves state false;
     * the exception is only logged.
     */
    private boolean isPackageInstalled(String packageName) {
        PackageManager pm = getPackageManager();
        boolean state = false;
        try {

            pm.getPackageInfo(packageName, 0);
            state = true;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return state;
    }

    // copies the bundled busybox binary into the files dir and makes it executable
    void installBusybox() {
        // Copying and chmod happen only when the file is absent, so an existing file is left
        // untouched.
        File busybox = new File(getFilesDir() + "/busybox");
        if (!busybox.exists()) {
            BackupUtils.copyAsset(this, "busybox");
            ShellRunner.run(new String[]{"chmod 755 " + busybox.getAbsolutePath()});
        }
    }

    /**
     * Takes a full market URI, not a bare package id. If the Play Store package is among the
     * activities that can view it, the intent is pinned to that component and given NEW_TASK;
     * otherwise the system picks the handler. Any failure, such as no handler at all, is logged
     * and swallowed.
     */
    final void openMarketPage(String packageName) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(packageName));
            PackageManager manager = appContext.getPackageManager();
            List<ResolveInfo> infos = new ArrayList<ResolveInfo>();
            infos = manager.queryIntentActivities(intent, 0);
            for (int i = 0; i < infos.size(); i++) {
                String pkgName = infos.get(i).activityInfo.packageName;
                if (pkgName.equals("com.android.vending")) {
                    ComponentName name = new ComponentName("com.android.vending", infos.get(i).activityInfo.name);
                    intent.setComponent(name);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    break;
                }
            }
            main.this.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pending messages with code 1 are dropped so the handler does not act on this activity after
     * it is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        isActive = false;
        uiHandler.removeMessages(1);
    }

    /**
     * Analytics session starts and ends are paired with onStart and onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    /**
     * Dialog ids are string resource ids. For the about dialog, the hard-coded string is shown
     * only if the installed package info cannot be read.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        AlertDialog.Builder builder = null;

        switch (id) {
            case R.string.menu_welcome:
                builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.menu_welcome);
                builder.setMessage(R.string.welcome);
                builder.setCancelable(true);
                builder.setPositiveButton(getString(R.string.settings),
                        new OnSettingsListener());
                builder.setNegativeButton(getString(R.string.not_now), null);
                dialog = builder.create();
                break;
            case R.string.menu_about:
                builder = new AlertDialog.Builder(this);
                builder.setIcon(R.drawable.icon);
                builder.setTitle(R.string.menu_about);
                String version = "1.7.11";
                try {
                    PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    version = packageInfo.versionName;
                } catch (NameNotFoundException e) {
                    e.printStackTrace();
                }
                builder.setMessage(getString(R.string.about_content, version));
                builder.setCancelable(true);
                dialog = builder.create();
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * Always returns true, so the menu is always shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.list_options_menu, menu);

        // reset a click time that lies in the future
        if (System.currentTimeMillis() < settings.getLastMoreMenuClickTime()) {
            settings.setLastMoreMenuClickTime(System.currentTimeMillis());
        } else {
            if (System.currentTimeMillis() - settings.getLastMoreMenuClickTime() > 259200000) {
                MenuItem lastMore = menu.findItem(R.id.menu_more);

            }
        }

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Choosing the more item stores the click time, which restarts the 72 h interval checked in
     * onCreateOptionsMenu, and then opens Settings; every selection returns true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        switch (item.getItemId()) {
            case R.id.menu_more:
                settings.setLastMoreMenuClickTime(System.currentTimeMillis());
                Intent preferencesActivity = new Intent(this, Settings.class);
                startActivity(preferencesActivity);
                break;
            case R.id.menu_drive:
                showMenuAction(R.id.menu_drive);
                break;
            case R.id.menu_dropbox:
                showMenuAction(R.id.menu_dropbox);
                break;


        }

        return true;
    }

    /**
     * Reads the update JSON saved by fetchUpdateInfo and shows the dialog when its versionCode is
     * higher than the installed one. Type 1 reminds on every call, which happens on every
     * onResume, and never updates the remind time. Other types remind at most once per 24 h, or
     * again when the stored time lies in the future. Returns false for empty JSON, a parse error
     * or no newer version.
     */
    private boolean checkForUpdate() {
        boolean hasUpdate = false;
        try {
            // Compared below with the versionCode from the stored JSON; an update is offered only
            // when the server's value is strictly higher.
            int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            String json = settings.getUpdateJson();
            if (!TextUtils.isEmpty(json)) {
                JSONObject obj = new JSONObject(json);
                UpdateInfo info = new UpdateInfo(obj);
                long lastRemind = settings.getLastRemindUpgradeTime();
                // Example: installed 40, server 41, type 0, last remind 30 h ago: 30 h exceeds 24
                // h, so the remind time is set to now and the dialog shows; a second resume within
                // 24 h shows nothing.
                if (info.versionCode > versionCode) {
                    if (info.type == 1
                            || System.currentTimeMillis() - lastRemind > 86400000
                            || System.currentTimeMillis() < lastRemind) {

                        if (info.type != 1) {
                            settings.setLastRemindUpgradeTime(System.currentTimeMillis());
                        }
                        hasUpdate = true;
                        showUpdateDialog(info);
                    }
                }
            }
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return hasUpdate;
    }

    /**
     * Looked up in onCreate and rewritten on every onResume with the latest storage figures.
     */
    private TextView usedTextView;
    private TextView freeTextView;
    private ProgressBar progressBar;

    @Override
    public void onResume() {
        super.onResume();
        // Asked once per screen: the permission dialog pauses and resumes this screen, so asking
        // on every resume would prompt again and again after a denial.
        boolean isImages = !storageRequested && ensureStoragePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (isImages)
            storageRequested = true;
        // First pass: the total size of primary external storage, counted only when it is mounted;
        // otherwise the total stays 0.
        long sdTotal = 0;
        long sdAvail = 0;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath());
            long blockSize = sf.getBlockSize();
            long blockCount = sf.getBlockCount();
            long availCount = sf.getAvailableBlocks();
            sdTotal = blockSize * blockCount;
        }
        // Second pass: free space is read only when a nonzero total was found, so an unmounted
        // card reports 0 total and 0 free.
        sdAvail = 0;
        if (sdTotal > 0) {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                File sdcardDir = Environment.getExternalStorageDirectory();
                StatFs sf = new StatFs(sdcardDir.getPath());
                long blockSize = sf.getBlockSize();
                long blockCount = sf.getBlockCount();
                long availCount = sf.getAvailableBlocks();
                sdAvail = availCount * blockSize;
            }
        }

        // use the backup storage volume when the backup root lies on it
        String storageRoot = BackupUtils.getFilePath(BackupUtils.getBackupRoot(appContext));
        // When the backup root path begins with that volume's path, both figures are replaced by
        // the volume's own; if StatFs fails, the primary-storage figures from above are kept.
        if (BackupUtils.storageRoot != null && storageRoot.startsWith(BackupUtils.storageRoot)) {
            try {
                StatFs stat = new StatFs(BackupUtils.storageRoot);
                long blockSize = stat.getBlockSize();
                long totalBlocks = stat.getBlockCount();
                long availableBlocks = stat.getAvailableBlocks();
                sdTotal = totalBlocks * blockSize;
                sdAvail = availableBlocks * blockSize;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (sdTotal > 0) {
            usedTextView.setText(Html
                    .fromHtml(getString(R.string.sdcard_used, BackupUtils.formatSize(sdTotal
                            - sdAvail))));
            freeTextView.setText(Html
                    .fromHtml(getString(R.string.sdcard_free, BackupUtils.formatSize(sdAvail))));
            // Multiplying before dividing keeps the percentage exact in long arithmetic: 64 GB
            // total with 16 GB free gives 100 * 48 / 64 = 75.
            progressBar.setProgress((int) (100 * (sdTotal - sdAvail) / sdTotal));
        }

        // A zero total, from an unmounted card or an empty stat, shows the no-card text and an
        // empty bar.
        if (sdTotal == 0) {
            usedTextView.setText(R.string.no_sdcard);
            progressBar.setProgress(0);
        }

        // Runs on every resume, which is why type-1 updates reappear each time the screen returns.
        checkForUpdate();
    }


    /**
     * Retry handler bound to this activity; onDestroy removes its code 1 messages.
     */
    Handler uiHandler = new MainRetryHandler(this);


    /**
     * Set when back shows the exit interstitial, so only a dismissal that follows a back press
     * finishes the activity.
     */
    boolean exitPending;

    /**
     * Shows the exit confirmation dialog, and OK finishes the activity.
     */
    void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.exit);
        builder.setPositiveButton(R.string.button_ok,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        main.this.finish();
                    }
                });
        builder.setNegativeButton(R.string.button_cancel, null);
        // The message view exists only after show(), so the text size is changed afterwards, and
        // the null check covers a layout without that view.
        Dialog progressDialog = builder.show();
        TextView message = (TextView) progressDialog.findViewById(android.R.id.message);
        if (message != null) {
            message.setTextSize(20);
        }
    }

    /**
     * Same launch-or-market pattern as the app-lock button: a launch intent opens the installed
     * app; no intent or any exception opens the market page.
     */
    private void openProApp() {
        PackageManager pm = getPackageManager();

        String PRO_APP_URI = "market://details?id="
                + "com.example.allbackup.restorepro" + "&referrer=utm_source%3D" + "SuperBackup" + "%26utm_medium%3Dmainpage";
        try {
            Intent openPackage = pm.getLaunchIntentForPackage("com.example.allbackup.restorepro");
            if (openPackage != null) {
                startActivity(openPackage);
            } else {
                openMarketPage(PRO_APP_URI);
            }
        } catch (Exception e) {
            e.printStackTrace();
            openMarketPage(PRO_APP_URI);
        }
    }

    /**
     * Of the listener's callbacks, only the dismissal acts: it finishes the activity when
     * exitPending is set.
     */
    void loadExitInterstitial() {
        ((CrashApplication)getApplication()).loadInterstitialAd(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }
            @Override
            public void onInterstitialDismissed(Ad ad) {
                if (exitPending) {
                    main.this.finish();
                }
            }
            @Override
            public void onError(Ad ad, AdError adError) {
            }
            @Override
            public void onAdLoaded(Ad ad) {
            }
            @Override
            public void onAdClicked(Ad ad) {
            }
            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
    }

    /**
     * When the application reports it showed the interstitial, finishing waits for its dismissal;
     * otherwise the exit confirmation is shown.
     */
    @Override
    public void onBackPressed() {
        if (((CrashApplication)getApplication()).showExitInterstitial()) {
            exitPending = true;
        } else {
            showExitDialog();
        }
    }

    /**
     * The remove-ads button goes straight to openProApp; every other id is handed to
     * showMenuAction.
     */
    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.removeAdsBtn) {
            openProApp();
        } else {
            showMenuAction(id);

        }
    }


    /**
     * Blocking network I/O, so it must run off the main thread. A plain GET with 15 s connect and
     * 25 s read timeouts; only a 200 response stores the JSON and the check time, so a failure or
     * another status leaves both unchanged and the next onCreate tries again.
     */
    public final void fetchUpdateInfo() {
        HttpsURLConnection conn = null;
        BufferedReader reader = null;
        try {

            URL url = new URL(settings.getUpdateUrl());
            conn = (HttpsURLConnection) url.openConnection();
            conn.setDoOutput(false);
            conn.setDoInput(true);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Accept", "*/*");
            conn.setRequestProperty("Connection", "close");
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(25000);

            if (conn.getResponseCode() == 200) {
                reader = new BufferedReader(new InputStreamReader(
                        conn.getInputStream()));
                String line = null;
                boolean canRead = false;
                StringBuffer sb = new StringBuffer();
                // keep only the lines between <body> and </body>
                while ((line = reader.readLine()) != null) {
                    // The tags must fill a whole line (case ignored). Without a <body> line an
                    // empty string is stored, and checkForUpdate treats that as no update. Kept
                    // lines are joined without separators.
                    if (line.equalsIgnoreCase("<body>")) {
                        canRead = true;
                    } else if (line.equalsIgnoreCase("</body>")) {
                        break;
                    } else {
                        if (canRead) {
                            sb.append(line);
                        }
                    }
                }
                // The stored text replaces the previous JSON even when it is empty, which clears
                // any pending update offer.
                settings.setUpdateJson(sb.toString());
                reader.close();
                settings.setLastCheckUpdateTime(System.currentTimeMillis());
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing again in finally covers the exception paths; a second close after the one
            // above is harmless for a BufferedReader.
            try {
                if (reader != null) reader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (conn != null) conn.disconnect();
        }
    }

    /**
     * Opens the update URL from the server's JSON in a viewer; parse errors or a missing handler
     * are logged and the dialog is still dismissed.
     */
    class OnUpdateListener implements android.content.DialogInterface.OnClickListener {

        UpdateInfo info;

        public OnUpdateListener(UpdateInfo info) {
            this.info = info;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (info == null)
                return;
            try {
                Uri uri = Uri.parse(info.url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog.dismiss();
        }

    }

    /**
     * Positive button of the welcome dialog: opens Settings and closes the dialog.
     */
    class OnSettingsListener implements android.content.DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            Intent preferencesActivity = new Intent(main.this, Settings.class);
            startActivity(preferencesActivity);
            dialog.dismiss();
        }
    }
}
