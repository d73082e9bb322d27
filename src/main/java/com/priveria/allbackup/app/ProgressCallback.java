/*
 * Receives a message for each step of a job and one final completion call.
 */
package com.priveria.allbackup.app;

public interface ProgressCallback {
	public void onComplete();
	public void onProgress(String message);
}
