/*
 * Told, when the done button is pressed, whether the dialog had an ad.
 */
package com.priveria.allbackup.restore.ads;

public interface DialogResultCallback {
  void onResult(boolean show);
}
