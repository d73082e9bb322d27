/*
 * On the main thread, applies RestoreTask's messages to its progress dialog, and only while the
 * owning fragment is created. Message 102 dismisses the dialog; 0 and 1 advance the progress, and
 * 1 also shows the label it carries.
 */
package com.priveria.allbackup.app;

import android.os.Handler;
import android.os.Message;

import com.priveria.allbackup.restore.R;

final class RestoreHandler extends Handler {
    final RestoreTask task;

    RestoreHandler(RestoreTask restoreTask) {
		super();
		this.task = restoreTask;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		
		if (task.owner.created) {
			if (msg.what == 102) {
				if (task.progressDialog != null) {
					try {
						task.progressDialog.dismiss();
						task.progressDialog = null;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if (msg.what == 0) {
				// Capping done at total keeps extra messages from pushing the progress past its
				// maximum.
				if (task.done < task.total) {
					task.done++;
					task.progressDialog.incrementProgressBy(1);
				}					
			} else if (msg.what == 1) {
				if (task.done < task.total) {
					task.done++;
					task.progressDialog.setMessage(task.owner.getString(R.string.apk_restoring, (String)msg.obj));
					task.progressDialog.incrementProgressBy(1);
				}
			}
		}
	}
}
