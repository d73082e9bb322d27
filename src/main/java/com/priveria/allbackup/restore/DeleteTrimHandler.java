/*
 * On message 102, deletes entries from the front of the list returned by listAutoBackups until no
 * more than keepCount remain, then quits the looper of the thread it runs on. With keepCount 3 and
 * five backups, the first two are deleted; a keepCount of zero or less deletes nothing.
 */
package com.priveria.allbackup.restore;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.provider.DocumentFile;

import java.util.List;

final class DeleteTrimHandler extends Handler {
    final BackupScheduleThread owner;
    final int keepCount;

    DeleteTrimHandler(BackupScheduleThread backupScheduleThread, int keepCount) {
        owner = backupScheduleThread;
        this.keepCount = keepCount;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 102:
                // drop the oldest backups while more than keepCount exist
                if (keepCount > 0) {
                    List<DocumentFile> backupDirs = BackgroundService.listAutoBackups(owner.service, 1);
                    while (backupDirs.size() > keepCount) {
                        backupDirs.remove(0).delete();
                    }
                }
                // Quitting here ends the owning thread's message loop after one trim, even when
                // nothing was deleted; other message codes are ignored and do not quit it.
                Looper.myLooper().quit();
                break;
        }
    }
}
