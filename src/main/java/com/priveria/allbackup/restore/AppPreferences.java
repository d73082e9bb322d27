/*
 * Wraps the app's default SharedPreferences as one shared instance per process, with a typed
 * getter or setter for each key: backup switches, last-backup times and counts, auto-backup file
 * names, Drive folder ids, and ad and update timing. Getters read straight from the preferences
 * with a fixed default per key. Most setters write through one shared Editor and commit at once,
 * so the value is on disk when the call returns. Some keys have two readers with different
 * defaults, such as InstallTime and the last-backup times, so a caller chooses whether an unset
 * value means now, zero or its own fallback.
 */
package com.priveria.allbackup.restore;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public final class AppPreferences {
  /**
   * Created on the first getInstance call and then kept for the rest of the process.
   */
  private static AppPreferences instance = null;

  private Context context;

  private SharedPreferences preferences;

  private SharedPreferences.Editor editor;

  /**
   * The first context passed is the one kept; the default preferences file is opened once, and one
   * Editor is made for all later writes.
   */
  private AppPreferences(Context context) {
    this.context = context;
    this.preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
    this.editor = this.preferences.edit();
  }

  /**
   * Synchronized so two threads cannot both see null and build two instances; contexts passed
   * after the first call are ignored.
   */
  public static synchronized AppPreferences getInstance(Context context) {
    if (instance == null)
      instance = new AppPreferences(context);
    return instance;
  }

  /**
   * String getters here return an empty string when the key has never been written.
   */
  public final String getLastAutoBackupCallLogsFile() {
    return this.preferences.getString("last_auto_backup_calllogs_file", "");
  }

  public final String getLastAutoBackupCalendarsFile() {
    return this.preferences.getString("last_auto_backup_calendars_file", "");
  }

  public final boolean isAutoUploadToGmail() {
    return this.preferences.getBoolean("auto_upload_to_gmail", false);
  }

  public final boolean isAutoUploadToDrive() {
    return this.preferences.getBoolean("auto_upload_to_drive", false);
  }

  public final boolean isDeleteFileAfterUpload() {
    return this.preferences.getBoolean("delete_file_after_upload", false);
  }

  /**
   * Unlike most switches here, backup reminders, app auto backup, the two remind prompts and the
   * post-schedule notice default to true when never set.
   */
  public final boolean isRemindBackupEnabled() {
    return this.preferences.getBoolean("remind_backup_enable", true);
  }

  /**
   * The four per-type backup switches are stored as strings, not booleans, and read back as "0"
   * when unset.
   */
  public final String getCallLogBackupEnable() {
    return this.preferences.getString("calllog_backup_enable", "0");
  }

  public final String getCalendarsBackupEnable() {
    return this.preferences.getString("calendars_backup_enable", "0");
  }

  public final String getSmsBackupEnable() {
    return this.preferences.getString("sms_backup_enable", "0");
  }

  public final String getContactsBackupEnable() {
    return this.preferences.getString("contacts_backup_enable", "0");
  }

  public final boolean isAppAutoBackup() {
    return this.preferences.getBoolean("app_auto_backup", true);
  }

  public final boolean isAppAutoBackupNotify() {
    return this.preferences.getBoolean("app_auto_backup_notify", false);
  }

  public final boolean isUploadOnlyViaWifi() {
    return this.preferences.getBoolean("upload_only_via_wifi", false);
  }

  public final String getDefaultSmsAppPackageName() {
    return this.preferences.getString("default_sms_app_packagename", "");
  }

  /**
   * Defaults to 0, so before setLastInterstitialAdShowTime has run the last show time reads as 0.
   */
  public final long getLastInterstitialAdShowTime() {
    return this.preferences.getLong("LastInterstitialAdShowTime", 0L);
  }

  /**
   * Returns the text last stored by setUpdateJson, or empty until then.
   */
  public final String getUpdateJson() {
    return this.preferences.getString("update_json", "");
  }

  /**
   * Where the update info is fetched from; the default is the address the app was written with.
   */
  public final String getUpdateUrl() {
    return this.preferences.getString("update_url", "https://googledrive.com/host/YOUR_FOLDER_ID/");
  }

  public final boolean isShowDefaultSmsRemind() {
    return this.preferences.getBoolean("show_default_sms_remind", true);
  }

  public final boolean isShowUploadRemind() {
    return this.preferences.getBoolean("show_upload_remind", true);
  }

  public final boolean isNotifyAfterScheduleBackup() {
    return this.preferences.getBoolean("notify_after_schedule_backup", true);
  }

  public final boolean isDarkTheme() {
    return this.preferences.getBoolean("darkTheme", false);
  }

  public final boolean isPasswordProtection() {
    return this.preferences.getBoolean("password_protection", false);
  }

  /**
   * When InstallTime is unset this returns the current clock time, so an app with no recorded
   * install looks just installed; getInstallTimeOrZero returns 0 instead.
   */
  public final long getInstallTime() {
    return this.preferences.getLong("InstallTime", System.currentTimeMillis());
  }

  /**
   * The caller supplies the default, which is returned until a folder is saved with
   * setBackupFolder.
   */
  public final String getBackupFolder(String defaultValue) {
    return this.preferences.getString("backup_folder", defaultValue);
  }

  /**
   * commit writes synchronously and its boolean result is dropped, so a failed write is not
   * reported to the caller.
   */
  public final void setLastBackupSmsCount(int value) {
    this.editor.putInt("last_backup_sms_count", value).commit();
  }

  public final void setInstallTime(long value) {
    this.editor.putLong("InstallTime", value).commit();
  }

  /**
   * The key joins the saved account name, the folder name and a suffix, so each account keeps its
   * own id per folder; for account acct and folder SMS the key is acct_SMS_drive_id. With no
   * account name saved, the key starts with the underscore.
   */
  public final void setDriveId(String folderName, String driveId) {
    this.editor.putString(getAccountName() + "_" + folderName + "_drive_id", driveId).commit();
  }

  public final void setAutoUploadToGmail(boolean value) {
    this.editor.putBoolean("auto_upload_to_gmail", value).commit();
  }

  /**
   * Reads the same key as getInstallTime but with 0 as its default, which is also the value
   * initInstallTime tests for.
   */
  public final long getInstallTimeOrZero() {
    return this.preferences.getLong("InstallTime", 0L);
  }

  public final void setLastBackupContactsCount(int value) {
    this.editor.putInt("last_backup_contacts_count", value).commit();
  }

  public final void setLastMoreMenuClickTime(long value) {
    this.editor.putLong("LastMoreMenuClickTime", value).commit();
  }

  public final void setBackupFolder(String value) {
    this.editor.putString("backup_folder", value).commit();
  }

  public final void setAutoUploadToDrive(boolean value) {
    this.editor.putBoolean("auto_upload_to_drive", value).commit();
  }

  /**
   * Writes the current time only when InstallTime is missing or 0, so repeated calls keep the
   * first recorded value.
   */
  public final void initInstallTime() {
    if (this.preferences.getLong("InstallTime", 0L) == 0L)
      this.editor.putLong("InstallTime", System.currentTimeMillis()).commit();
  }

  public final void setLastBackupCallLogsCount(int value) {
    this.editor.putInt("last_backup_calllogs_count", value).commit();
  }

  public final void setLastCheckUpdateTime(long value) {
    this.editor.putLong("LastCheckUpdateTime", value).commit();
  }

  public final void setAccountAuthToken(String value) {
    this.editor.putString("account_auth_token", value).commit();
  }

  public final void setShowDefaultSmsRemind(boolean value) {
    this.editor.putBoolean("show_default_sms_remind", value).commit();
  }

  public final long getLastMoreMenuClickTime() {
    return this.preferences.getLong("LastMoreMenuClickTime", 0L);
  }

  public final void setLastBackupCalendarsCount(int value) {
    this.editor.putInt("last_backup_calendars_count", value).commit();
  }

  public final void setLastRemindUpgradeTime(long value) {
    this.editor.putLong("LastRemindUpgradeTime", value).commit();
  }

  /**
   * Changing the account name changes the keys used by setDriveId and getDriveId, so ids saved
   * under the previous account are no longer found.
   */
  public final void setAccountName(String value) {
    this.editor.putString("account_name", value).commit();
  }

  public final void setShowUploadRemind(boolean value) {
      Log.e("dzpref","dzpref");
    this.editor.putBoolean("show_upload_remind", value).commit();
  }

  public final long getLastCheckUpdateTime() {
    return this.preferences.getLong("LastCheckUpdateTime", 0L);
  }

  public final void setLastBackupBookmarksCount(int value) {
    this.editor.putInt("last_backup_bookmarks_count", value).commit();
  }

  public final void setLastBackupBookmarks(long value) {
    this.editor.putLong("last_backup_bookmarks", value).commit();
  }

  public final void setLastAutoBackupSmsFile(String value) {
    this.editor.putString("last_auto_backup_sms_file", value).commit();
  }

  /**
   * Stored as a string and parsed with new Integer, so an unset key gives 0 and a non-numeric
   * value throws NumberFormatException.
   */
  public final int getMaxBackupFiles() {
    return new Integer(this.preferences.getString("max_backup_files", "0")).intValue();
  }

  public final void setLastContactsCount(int value) {
    this.editor.putInt("last_contacts_count", value).commit();
  }

  public final void setLastBackupCalendars(long value) {
    this.editor.putLong("last_backup_calendars", value).commit();
  }

  public final void setLastAutoBackupContactsFile(String value) {
    this.editor.putString("last_auto_backup_contacts_file", value).commit();
  }

  /**
   * Parsed the same way as getMaxBackupFiles, from its own key.
   */
  public final int getMaxBackupFilesApk() {
    return new Integer(this.preferences.getString("max_backup_files_apk", "0")).intValue();
  }

  /**
   * The OrDefault readers return the caller's default when the key is unset, while plain getters
   * such as getLastBackupCalendars return 0 for the same key.
   */
  public final long getLastBackupCalendarsOrDefault(long defaultValue) {
    return this.preferences.getLong("last_backup_calendars", defaultValue);
  }

  public final void setApkSortType(int value) {
    this.editor.putInt("apk_sort_type", value).commit();
  }

  public final void setLastAutoBackupCallLogsFile(String value) {
    this.editor.putString("last_auto_backup_calllogs_file", value).commit();
  }

  public final long getLastRemindUpgradeTime() {
    return this.preferences.getLong("LastRemindUpgradeTime", 0L);
  }

  public final void setAppSortType(int value) {
    this.editor.putInt("app_sort_type", value).commit();
  }

  public final void setLastBackupSms(long value) {
    this.editor.putLong("last_backup_sms", value).commit();
  }

  public final void setLastAutoBackupCalendarsFile(String value) {
    this.editor.putString("last_auto_backup_calendars_file", value).commit();
  }

  /**
   * Counts default to 0 when unset and are written by the matching setters with putInt.
   */
  public final int getLastBackupSmsCount() {
    return this.preferences.getInt("last_backup_sms_count", 0);
  }

  public final long getLastBackupSmsOrDefault(long defaultValue) {
    return this.preferences.getLong("last_backup_sms", defaultValue);
  }

  public final void setDefaultSmsAppPackageName(String value) {
    this.editor.putString("default_sms_app_packagename", value).commit();
  }

  public final int getLastBackupContactsCount() {
    return this.preferences.getInt("last_backup_contacts_count", 0);
  }

  /**
   * Returns an empty string when no id has been stored for this account and folder pair.
   */
  public final String getDriveId(String folderName) {
    return this.preferences.getString(getAccountName() + "_" + folderName + "_drive_id", "");
  }

  public final void setLastBackupCallLogs(long value) {
    this.editor.putLong("last_backup_calllogs", value).commit();
  }

  public final int getLastBackupCallLogsCount() {
    return this.preferences.getInt("last_backup_calllogs_count", 0);
  }

  public final long getLastBackupCallLogsOrDefault(long defaultValue) {
    return this.preferences.getLong("last_backup_calllogs", defaultValue);
  }

  /**
   * Unlike the other setters, this opens a fresh Editor from the preferences instead of using the
   * shared one; the write is still committed at once.
   */
  public final void setUpdateJson(String value) {
    this.preferences.edit().putString("update_json", value).commit();
  }

  public final int getLastBackupCalendarsCount() {
    return this.preferences.getInt("last_backup_calendars_count", 0);
  }

  /**
   * backup_folder_uri, root_folder_uri and backup_folder are three separate keys, and setting one
   * leaves the others unchanged.
   */
  public final String getBackupFolderUri(String defaultValue) {
    return this.preferences.getString("backup_folder_uri", defaultValue);
  }

  public final void setLastBackupContacts(long value) {
    this.editor.putLong("last_backup_contacts", value).commit();
  }

  public final int getLastBackupBookmarksCount() {
    return this.preferences.getInt("last_backup_bookmarks_count", 0);
  }

  public final long getLastBackupContactsOrDefault(long defaultValue) {
    return this.preferences.getLong("last_backup_contacts", defaultValue);
  }

  public final void setBackupFolderUri(String value) {
    this.editor.putString("backup_folder_uri", value).commit();
  }

  /**
   * Bookmarks have no OrDefault reader, so an unset time always reads as 0.
   */
  public final long getLastBackupBookmarks() {
    return this.preferences.getLong("last_backup_bookmarks", 0L);
  }

  public final String getRootFolderUri(String defaultValue) {
    return this.preferences.getString("root_folder_uri", defaultValue);
  }

  public final void setLastRemindBackupContactsTime(long value) {
    this.editor.putLong("last_remind_backup_contacts_time", value).commit();
  }

  public final long getLastBackupCalendars() {
    return this.preferences.getLong("last_backup_calendars", 0L);
  }

  public final void setLastInterstitialAdShowTime(long value) {
    this.editor.putLong("LastInterstitialAdShowTime", value).commit();
  }

  public final void setRootFolderUri(String value) {
    this.editor.putString("root_folder_uri", value).commit();
  }

  public final long getLastBackupSms() {
    return this.preferences.getLong("last_backup_sms", 0L);
  }

  public final long getLastBackupCallLogs() {
    return this.preferences.getLong("last_backup_calllogs", 0L);
  }

  public final long getLastBackupContacts() {
    return this.preferences.getLong("last_backup_contacts", 0L);
  }

  public final long getLastRemindBackupContactsTime() {
    return this.preferences.getLong("last_remind_backup_contacts_time", 0L);
  }

  public final int getLastContactsCount() {
    return this.preferences.getInt("last_contacts_count", 0);
  }

  /**
   * Sort types read as 0 until setApkSortType or setAppSortType stores a value.
   */
  public final int getApkSortType() {
    return this.preferences.getInt("apk_sort_type", 0);
  }

  public final int getAppSortType() {
    return this.preferences.getInt("app_sort_type", 0);
  }

  public final String getAccountAuthToken() {
    return this.preferences.getString("account_auth_token", "");
  }

  public final String getAccountName() {
    return this.preferences.getString("account_name", "");
  }

  public final String getLastAutoBackupSmsFile() {
    return this.preferences.getString("last_auto_backup_sms_file", "");
  }

  public final String getLastAutoBackupContactsFile() {
    return this.preferences.getString("last_auto_backup_contacts_file", "");
  }
}
