/*
 * Preference screen for the daily auto backup, plus the static code that schedules it. A change to
 * any key ending in _backup_enable reschedules the one alarm. Switching drive or mail upload on
 * without a saved account or token opens an account choice: the drive path returns through its
 * dialogs, DriveAccountAddThread and DriveAccountHandler into setDriveAccount, while the mail path
 * runs GmailLoginTask with selectedAccount. fetchAccountName and requestToken block on the account
 * manager, so they must run off the main thread.
 */
package com.priveria.allbackup.restore;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.text.TextUtils;

import java.util.Calendar;

/**
 * Auto backup screen: which categories are backed up each day, and whether the backups are
 * uploaded to the drive or mailed to the account's own address. Its static members keep the
 * alarm that starts BackgroundService with the extra "backup_alarm".
 */
public class AutoBackupSettings extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener,
        Preference.OnPreferenceClickListener {

    /** True while any category is on; read at the process's start and on every scheduling. */
    static boolean autoBackupEnabled = false;

    /**
     * Both are looked up from the XML in onCreate; the helper listeners untick them when a choice
     * is cancelled or fails.
     */
    CheckBoxPreference driveUploadCheckBox;
    CheckBoxPreference gmailUploadCheckBox;
    AccountPreference accountPreference;
    /**
     * Account for the next GmailLoginTask, set by GmailAccountChoiceListener or onPreferenceClick
     * before the task starts and read by requestToken.
     */
    Account selectedAccount;
    /**
     * Constructed with the activity on the main thread, so the messages DriveAccountAddThread
     * posts are handled there.
     */
    Handler handler = new DriveAccountHandler(this);
    private AppPreferences prefs;

    /**
     * Any value but the string "0" counts as on, null included; the three methods below follow the
     * same rule.
     */
    static boolean isSmsBackupEnabled(Context context) {
        return !"0".equals(AppPreferences.getInstance(context).getSmsBackupEnable());
    }

    static boolean isContactsBackupEnabled(Context context) {
        return !"0".equals(AppPreferences.getInstance(context).getContactsBackupEnable());
    }

    static boolean isCallLogBackupEnabled(Context context) {
        return !"0".equals(AppPreferences.getInstance(context).getCallLogBackupEnable());
    }

    static boolean isCalendarBackupEnabled(Context context) {
        return !"0".equals(AppPreferences.getInstance(context).getCalendarsBackupEnable());
    }

    /** Reads the four category settings into autoBackupEnabled. */
    static void readAutoBackupEnabled(Context context) {
        autoBackupEnabled = isSmsBackupEnabled(context) || isContactsBackupEnabled(context)
                || isCallLogBackupEnabled(context) || isCalendarBackupEnabled(context);
    }

    /**
     * Sets the alarm for the next 2:00 while any category is on, else cancels it. Setting it again
     * replaces the pending one, so calling this on every start keeps one daily alarm.
     */
    public static void scheduleAutoBackup(Context context) {
        // The static flag is refreshed first, so a change just written is seen here.
        readAutoBackupEnabled(context);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The same request code and intent on every call make FLAG_UPDATE_CURRENT return one
        // PendingIntent, which set replaces and cancel removes; the extra does not affect that
        // match.
        PendingIntent operation = PendingIntent.getService(context, 0,
                new Intent(context, BackgroundService.class).putExtra("backup_alarm", true), PendingIntent.FLAG_UPDATE_CURRENT);
        if (autoBackupEnabled) {
            Calendar next = Calendar.getInstance();
            next.set(Calendar.HOUR_OF_DAY, 2);
            next.set(Calendar.MINUTE, 0);
            next.set(Calendar.SECOND, 0);
            next.set(Calendar.MILLISECOND, 0);
            // For example, at 01:30 the alarm is set for today at 02:00, while at exactly 02:00 or
            // at 14:00 the equal-or-earlier test moves it to 02:00 tomorrow.
            if (next.getTimeInMillis() <= System.currentTimeMillis())
                next.add(Calendar.DAY_OF_MONTH, 1);
            // A one-shot alarm that wakes the device; nothing repeats, so each run needs
            // scheduleNextBackup for the following day.
            alarmManager.set(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), operation);
        } else {
            alarmManager.cancel(operation);
        }
    }

    /** Called after a scheduled backup: the alarm for the next day. */
    static void scheduleNextBackup(Context context) {
        // A run that starts at 02:00 finds today's 02:00 already reached, so the next alarm falls
        // on the following day.
        scheduleAutoBackup(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate for it to apply.
        if (AppPreferences.getInstance(this).isDarkTheme())
            setTheme(R.style.AppBaseThemeDark);
        super.onCreate(savedInstanceState);
        prefs = AppPreferences.getInstance(this);
        addPreferencesFromResource(R.xml.auto_backup_pref);
        // These keys must name CheckBoxPreferences in R.xml.auto_backup_pref, or the casts fail.
        driveUploadCheckBox = (CheckBoxPreference) findPreference("auto_upload_to_drive");
        gmailUploadCheckBox = (CheckBoxPreference) findPreference("auto_upload_to_gmail");
        accountPreference = new AccountPreference(this);
        accountPreference.setTitle(R.string.pref_gmail_account_title);
        accountPreference.setLoading(false);
        accountPreference.setOnPreferenceClickListener(this);
        // Added in code after the XML items, so the account row comes last.
        getPreferenceScreen().addPreference(accountPreference);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while the screen is in front; changes made while it is paused do not
        // reschedule the alarm from here.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.endsWith("_backup_enable")) {
            scheduleAutoBackup(this);
        } else if (key.equals("auto_upload_to_drive") && sharedPreferences.getBoolean(key, false)
                && TextUtils.isEmpty(prefs.getAccountName())) {
            chooseDriveAccount();
        } else if (key.equals("auto_upload_to_gmail") && sharedPreferences.getBoolean(key, false)
                && TextUtils.isEmpty(prefs.getAccountAuthToken())) {
            chooseGmailAccount();
        }
    }

    /** Tapping the account signs in to it again for a fresh token. */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Without a saved name there is nothing to sign in again, so the mail picker opens
        // instead.
        if (TextUtils.isEmpty(prefs.getAccountName())) {
            chooseGmailAccount();
        } else {
            selectedAccount = new Account(prefs.getAccountName(), "com.google");
            accountPreference.setLoading(true);
            // The row shows the sign-in text and is disabled while the task runs.
            accountPreference.setReady(false);
            // Passes true, where a pick from the mail dialog passes false.
            new GmailLoginTask(this).executeTask(new Boolean[]{Boolean.valueOf(true)});
        }
        return true;
    }

    private void chooseDriveAccount() {
        Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
        // Several accounts need a choice, a single one is taken without asking, and none starts
        // the add-account flow on a worker thread.
        if (accounts.length > 1) {
            new AlertDialog.Builder(this).setTitle(R.string.choose_one_account)
                    .setItems(accountNames(accounts), new DriveAccountChoiceListener(this, accounts))
                    .setOnCancelListener(new DriveAccountCancelListener(this)).show();
        } else if (accounts.length == 1) {
            setDriveAccount(accounts[0].name);
        } else {
            new DriveAccountAddThread(this).start();
        }
    }

    private void chooseGmailAccount() {
        Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
        // Unlike the drive path, the mail picker always opens, even with one account or none; with
        // none its list is empty and only cancel leads out.
        new AlertDialog.Builder(this).setTitle(R.string.choose_one_account)
                .setItems(accountNames(accounts), new GmailAccountChoiceListener(this, accounts))
                .setOnCancelListener(new GmailAccountCancelListener(this)).show();
    }

    private static String[] accountNames(Account[] accounts) {
        String[] names = new String[accounts.length];
        // Names keep the accounts' order, so dialog row i stands for accounts[i].
        for (int i = 0; i < accounts.length; i++)
            names[i] = accounts[i].name;
        return names;
    }

    /** The drive upload goes to this account. */
    final void setDriveAccount(String accountName) {
        // The name is saved before the box is ticked, so a change event raised by the checkbox
        // finds a name and does not reopen the choice.
        prefs.setAccountName(accountName);
        prefs.setAutoUploadToDrive(true);
        driveUploadCheckBox.setChecked(true);
        accountPreference.setLoading(false);
    }

    /** The outcome of the Gmail sign-in: the mail upload stays on only with a token. */
    final void setGmailLoginResult(boolean loggedIn) {
        // False unticks the box, and the change listener acts only on a switch to on, so no new
        // choice opens.
        gmailUploadCheckBox.setChecked(loggedIn);
        prefs.setAutoUploadToGmail(loggedIn);
        accountPreference.setLoading(false);
    }

    /** Blocking: adds a Google account through the account manager; "" when none was added. */
    final String fetchAccountName() {
        try {
            // The mail scope is passed as the token type; getResult blocks until the flow ends,
            // and a cancel or any failure returns an empty name.
            AccountManagerFuture<Bundle> future = AccountManager.get(this).addAccount("com.google",
                    "oauth2:https://mail.google.com", null, null, this, null, null);
            Bundle result = future.getResult();
            if (result != null && result.getString(AccountManager.KEY_ACCOUNT_NAME) != null)
                return result.getString(AccountManager.KEY_ACCOUNT_NAME);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    final void clearToken() {
        // The saved token is read for invalidation before the saved copy is cleared; otherwise the
        // account manager could not be told which token to drop.
        AccountManager.get(this).invalidateAuthToken("com.google", prefs.getAccountAuthToken());
        prefs.setAccountAuthToken("");
    }

    /** Blocking: asks for the mail token of the selected account and keeps it with the account. */
    final Boolean requestToken() {
        try {
            Bundle result = AccountManager.get(this).getAuthToken(selectedAccount, "oauth2:https://mail.google.com",
                    null, this, null, null).getResult();
            String token = result.getString(AccountManager.KEY_AUTHTOKEN);
            if (!TextUtils.isEmpty(token)) {
                // Name and token are saved together, and only on success; a failure leaves the
                // earlier values as they were.
                prefs.setAccountName(selectedAccount.name);
                prefs.setAccountAuthToken(token);
                return Boolean.TRUE;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Boolean.FALSE;
    }

    /** Shows the upload account, or the sign-in in progress. */
    static final class AccountPreference extends Preference {
        AccountPreference(Context context) {
            super(context);
        }

        void setLoading(boolean loading) {
            // When not loading, the row shows the saved account name, read afresh on each call.
            setSummary(loading ? getContext().getString(R.string.oauth2_to_gmail)
                    : AppPreferences.getInstance(getContext()).getAccountName());
        }

        void setReady(boolean ready) {
            setEnabled(ready);
        }
    }
}
