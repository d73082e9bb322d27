/*
 * Base fragment that loads icons asynchronously into image views. display() gives each view a
 * placeholder that refers weakly to its load task, so a reused view keeps a running task for the
 * same path or cancels it and starts another. Subclasses supply loadDrawable; finished bitmaps
 * enter a kilobyte-sized LRU cache and move to a soft-reference map when they leave it. onCreate
 * must run before display, because it sets the default icon and creates the cache.
 */
package com.priveria.allbackup.app;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.priveria.allbackup.restore.R;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public abstract class ImageLoaderFragment extends Fragment {
	protected PackageManager packageManager;
	protected HashMap<String, SoftReference<Bitmap>> softCache = new HashMap<String, SoftReference<Bitmap>>();
	protected LruCache<String, Bitmap> memoryCache = null;
	private Bitmap defaultIcon;

	static BitmapLoadTask getTask(ImageView view) {
		if (view != null) {
			Drawable object = view.getDrawable();
			if (object instanceof TaskDrawable) {
				return ((TaskDrawable) object).getTask();
			}
		}
		return null;
	}

	public abstract Drawable loadDrawable(String path);

	public final void display(String path, ImageView view) {
		boolean createTask = true;
		BitmapLoadTask task = getTask(view);
		if (task != null) {
			boolean sameImage = false;
			String tfile = task.path;
			if (tfile != null) {
				sameImage = tfile.equals(path);
				// a task for another image is cancelled and replaced
				if (!sameImage) {
					task.cancel(true);
				} else {
					createTask = false;
				}
			}
		}
		
		if (createTask) {
			task = new BitmapLoadTask(this, view);
			TaskDrawable taskDrawable = new TaskDrawable(getResources(), defaultIcon, task);
			view.setImageDrawable(taskDrawable);
			task.execute(path);
		}
	}

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		packageManager = getActivity().getPackageManager();
		defaultIcon = ((BitmapDrawable) getResources().getDrawable(R.drawable.app)).getBitmap();
		
    	// The cache gets one eighth of the heap limit in KB, capped at 10240 KB; e.g. a 64 MB heap
    	// gives 65536 / 8 = 8192 KB.
    	int kb = (int)(Runtime.getRuntime().maxMemory()/1024);
    	int maxMem = kb / 8;
    	if (maxMem > 10*1024)
    		maxMem = 10*1024;
		memoryCache = new BitmapLruCache(this, maxMem);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		memoryCache.evictAll();
	}
}
