/*
 * Memory cache of icon bitmaps measured in kilobytes; every bitmap that leaves it, by eviction,
 * replacement or evictAll, moves to the owner's soft-reference map.
 */
package com.priveria.allbackup.app;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import java.lang.ref.SoftReference;

final class BitmapLruCache extends LruCache<String, Bitmap> {
    final ImageLoaderFragment owner;

	BitmapLruCache(ImageLoaderFragment imageLoaderFragment, int maxMem) {
		super(maxMem);
		owner = imageLoaderFragment;
	}

	@Override
	protected final void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
		owner.softCache.put(key, new SoftReference<Bitmap>(oldValue));
		super.entryRemoved(evicted, key, oldValue, newValue);
	}

	@Override
	protected final int sizeOf(String key, Bitmap value) {
		// Row bytes times height is the bitmap's size in bytes, converted to KB; e.g. 192 × 48 =
		// 9216 bytes, which gives 9.
		return value.getRowBytes() * value.getHeight() / 1024;
	}
}
