package com.priveria.allbackup.restore;

import com.priveria.allbackup.restore.ads.DialogResultCallback;

final class DriveUploadResultListener
  implements DialogResultCallback
{
  final DriveUploadTask task;

  DriveUploadResultListener(DriveUploadTask paramDriveUploadTask)
  {
    this.task = paramDriveUploadTask;
  }

  @Override
  public final void onResult(boolean paramBoolean)
  {
    // A true result ends here; otherwise the application is asked for its after-work interstitial.
    if (paramBoolean)
      return;
    ((CrashApplication)this.task.activity.getApplication()).showAfterWorkInterstitial(null);
  }
}
