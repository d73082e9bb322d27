/*
 * Placeholder bitmap that also holds a weak reference to its load task, so a view can be asked
 * which task is filling it without keeping that task alive.
 */
package com.priveria.allbackup.app;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

final class TaskDrawable extends BitmapDrawable {
	private final WeakReference<BitmapLoadTask> taskRef;

	public TaskDrawable(Resources res, Bitmap bitmap, BitmapLoadTask task) {
		super(res, bitmap);
		taskRef = new WeakReference<BitmapLoadTask>(task);
	}

	public final BitmapLoadTask getTask() {
		return taskRef.get();
	}
}
