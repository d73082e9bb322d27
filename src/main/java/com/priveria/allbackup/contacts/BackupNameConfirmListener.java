/*
 * Handles the OK button of the backup-name dialog. It removes the dialog and trims the typed name.
 * An empty name only shows a toast. Any other name starts a backup under a name that ends in
 * ".vcf", and the dialog id chosen at construction picks the backup mode.
 */
package com.priveria.allbackup.contacts;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.priveria.allbackup.restore.R;

final class BackupNameConfirmListener implements DialogInterface.OnClickListener {
                 final main owner;
                 final EditText nameInput;
                 final int backupMode;
                 BackupNameConfirmListener(main owner, EditText editFilename, int id) {
                         this.owner = owner;
                         nameInput = editFilename;
                         backupMode = id;
                 }

                 @Override
                 public final void onClick(DialogInterface dialog, int whichButton) {
                        // removeDialog, unlike dismissDialog, discards the managed dialog, so the
                        // next showDialog runs onCreateDialog again and fills in a new timestamped
                        // default name.
                        owner.removeDialog(backupMode);
                    	String filename = nameInput.getEditableText().toString().trim();
                    	if (TextUtils.isEmpty(filename))
                    		Toast.makeText(owner.appContext, R.string.filename_empty, Toast.LENGTH_SHORT).show();
                    	else {
                    		if (filename.endsWith(".vcf")) {
                    			// Only a dialog opened from mBackupButton2 limits the
                    			// backup to contacts with a phone number.
                    			main.startBackup(owner, filename, backupMode == R.id.mBackupButton2);
                            } else {
                                // Example: "contacts_a" becomes "contacts_a.vcf". The check is
                                // case-sensitive, so "x.VCF" becomes "x.VCF.vcf".
                                main.startBackup(owner, filename + ".vcf", backupMode == R.id.mBackupButton2);
                            }
                       }
                 }
         }
