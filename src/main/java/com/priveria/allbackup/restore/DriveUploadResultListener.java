/*
 * Runs when the upload-finished dialog reports back, and shows the application's after-work
 * interstitial only when the flag is false; a true flag does nothing.
 */
package com.priveria.allbackup.restore;

import com.priveria.allbackup.restore.ads.DialogResultCallback;

final class DriveUploadResultListener
  implements DialogResultCallback
{
  final DriveUploadTask task;

  DriveUploadResultListener(DriveUploadTask task)
  {
    this.task = task;
  }

  @Override
  public final void onResult(boolean show)
  {
    if (show)
      return;
    ((CrashApplication)this.task.activity.getApplication()).showAfterWorkInterstitial(null);
  }
}
