/*
 * Runs one app backup on a worker thread for the given package and target document. If the backup
 * succeeds and app-backup notifications are on, it posts a notification naming the app by its
 * label. It then asks the service to stop if idle, whatever the outcome of the backup or the
 * notification.
 */
package com.priveria.allbackup.restore;

import android.content.pm.PackageManager;
import android.support.v4.provider.DocumentFile;

import com.priveria.allbackup.R;

final class AppArchiveThread extends Thread
{

    AppArchiveThread(BackgroundService backgroundService, String packageName, DocumentFile file)
    {
        super();
        service = backgroundService;
        this.packageName = packageName;
        documentFile = file;
    }

    public final void run()
    {
        // The && short-circuits, so the settings check and label lookup happen only after
        // runAppBackup returns true.
        if (BackgroundService.runAppBackup(service, service.context, packageName, documentFile) && service.settings.isAppAutoBackupNotify())
            try
            {
                // Looking up the label can throw if the package is gone. The exception is caught
                // so stopIfIdle below still runs.
                PackageManager packageManager = service.context.getPackageManager();
                String label = packageManager.getPackageInfo(packageName, 0).applicationInfo.loadLabel(packageManager).toString();
                BackgroundService.showAppBackupNotification(service.context, service.context.getString(R.string.app_is_archived, new Object[] {
                    label
                }));
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }
        BackgroundService.stopIfIdle(service);
    }

    final String packageName;
    final BackgroundService service;
    final DocumentFile documentFile;
}
