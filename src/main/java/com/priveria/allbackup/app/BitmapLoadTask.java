/*
 * Loads an icon drawable off the UI thread through the owner's loadDrawable and shows it in an
 * image view that it holds only weakly. On completion the drawable is applied and cached only if
 * the task was not cancelled and the view's placeholder still refers to this task.
 */
package com.priveria.allbackup.app;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.priveria.allbackup.BaseAsyncTask;

import java.lang.ref.WeakReference;

final class BitmapLoadTask extends BaseAsyncTask {
    private final WeakReference<ImageView> imageRef;
    final ImageLoaderFragment owner;
    String path;

	public BitmapLoadTask(ImageLoaderFragment imageLoaderFragment, ImageView view) {
		super();
		owner = imageLoaderFragment;
		imageRef = new WeakReference<ImageView>(view);
	}

    @Override
	protected final Object doInBackground(Object... params) {
		// The path is kept so display() can tell whether this task already targets the same image,
		// and it serves as the cache key.
		path = (String)params[0];
		return owner.loadDrawable(path);
	}

    @Override
	protected final void onPostExecute(Object result) {
		Drawable drawable = (Drawable) result;
		if (isCancelled())
			drawable = null;

		if (imageRef != null && drawable != null) {
			ImageView imageView = imageRef.get();
			BitmapLoadTask task = ImageLoaderFragment.getTask(imageView);
			// A recycled view may now hold another task's placeholder, and applying this result
			// would show the wrong icon there.
			if (this == task && imageView != null) {
				imageView.setImageDrawable(drawable);
				
				synchronized (owner.memoryCache) {
					if (drawable instanceof BitmapDrawable) {
						owner.memoryCache.put(path, (( BitmapDrawable) drawable).getBitmap());
					} 
				}
			}
		}
	}
}
