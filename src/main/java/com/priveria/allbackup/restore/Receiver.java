/*
 * Every branch reads AppPreferences first. After boot it records the install time, posts at most
 * one overdue-backup reminder and always reschedules auto backup. The package and connectivity
 * branches reschedule only when AutoBackupSettings.autoBackupEnabled is true and may start
 * BackgroundService with a "packageName" or "network_connected" extra.
 */
package com.priveria.allbackup.restore;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.app.NotificationCompat;

/**
 * This receiver handles Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_MY_PACKAGE_REPLACED,
 * Intent.ACTION_PACKAGE_ADDED and ConnectivityManager.CONNECTIVITY_ACTION. It reschedules
 * auto backup, shows backup reminders after boot and starts the background service.
 */
public class Receiver extends BroadcastReceiver {
	/**
	 * A tap opens main. The fixed id R.string.backup_alert means each reminder replaces the one
	 * before it.
	 */
	public static void showNotification(Context context, String content) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent i = new Intent(context, main.class);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, i, 0);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setContentIntent(contentIntent);
		builder.setContentTitle(context.getString(R.string.app_name));
		builder.setContentText(content);
		builder.setSmallIcon(R.drawable.icon);
		builder.setWhen(System.currentTimeMillis());
		Notification n = builder.build();
		// Assigning the field replaces every other flag with FLAG_AUTO_CANCEL.
		n.flags = Notification.FLAG_AUTO_CANCEL;
		nm.notify(R.string.backup_alert, n);
	}

	@Override
	public void onReceive(Context context, final Intent intent) {
		AppPreferences settings = AppPreferences.getInstance(context);
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			settings.initInstallTime();
			boolean enabled = settings.isRemindBackupEnabled();

			long lastBackupContacts = settings.getLastBackupContacts();
			long lastBackupSms = settings.getLastBackupSms();
			long lastBackupCallLogs = settings.getLastBackupCallLogs();

			// remind when the last backup is older than 15 days
			if (enabled) {
				// 15 days × 86,400,000 ms = 1,296,000,000 ms. The else-if chain posts only the
				// first overdue type, so with contacts 3 days old and SMS 20 days old only the SMS
				// reminder appears.
				if (System.currentTimeMillis() - lastBackupContacts > 1296000000L) {
					showNotification(context, context.getString(R.string.backup_alert_contacts));
				} else if (System.currentTimeMillis() - lastBackupSms > 1296000000L) {
					showNotification(context, context.getString(R.string.backup_alert_sms));
				} else if (System.currentTimeMillis() - lastBackupCallLogs > 1296000000L) {
					showNotification(context, context.getString(R.string.backup_alert_calllogs));
				}
			}

			// On boot, auto backup is rescheduled without checking autoBackupEnabled.
			AutoBackupSettings.scheduleAutoBackup(context);
		} else if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())) {
			if (AutoBackupSettings.autoBackupEnabled)
				AutoBackupSettings.scheduleAutoBackup(context);
		} else if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
			if (AutoBackupSettings.autoBackupEnabled)
				AutoBackupSettings.scheduleAutoBackup(context);

			// The intent data is a package: URI, so its scheme-specific part is the installed
			// package name.
			String packageName = intent.getData().getSchemeSpecificPart();
			if (packageName == null || packageName.length() == 0) {
				// they passed a bad uri. Just abort.
				return;
			}

			if (settings.isAppAutoBackup()) {
				context.startService(new Intent(context, BackgroundService.class).putExtra("packageName", packageName));
			}
		} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			if (AutoBackupSettings.autoBackupEnabled)
				AutoBackupSettings.scheduleAutoBackup(context);

			// The service starts only when an auto upload option is on and BackupUtils reports a
			// network connection.
			if ((settings.isAutoUploadToDrive() || settings.isAutoUploadToGmail())
					&& BackupUtils.isNetworkConnected(context)) {
				context.startService(new Intent(context, BackgroundService.class).putExtra("network_connected", true));
			}
		}
	}
}
