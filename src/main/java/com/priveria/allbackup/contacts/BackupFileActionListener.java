package com.priveria.allbackup.contacts;

import android.content.DialogInterface;
import android.support.v4.provider.DocumentFile;

final class BackupFileActionListener implements DialogInterface.OnClickListener {
                 final main activity;
                 final DocumentFile file;
                 BackupFileActionListener(main a, DocumentFile file) {
                         activity = a;
                         this.file = file;
                 }

				 @Override
                 public final void onClick(DialogInterface dialog, int which) {
                         // Item 0 (Drive) requires an existing file and then calls
                         // startDriveUpload(1, file). Item 1 passes the file straight to shareFile
                         // without a check.
                         if (which == 0) {
                        	 if (file != null && file.exists())
                        		 activity.startDriveUpload(1, file);
                         } else if (which == 1) {
                        	 activity.shareFile(file);
                         }
                 }
         }
