/*
 * Keeps decoded thumbnails in a process-wide LRU memory cache and drives their loading into
 * ImageViews. loadThumbnail serves a cached bitmap at once; on a miss it cancels any other task on
 * the view, sets an AsyncThumbDrawable placeholder and runs AsyncSetThumbTask, which later fills
 * the cache and calls setImageBitmap. The cache, maxBitmapSize and the singleton are static state
 * shared by every caller. getInstance must run first: until then the cache methods do nothing and
 * maxBitmapSize stays 72.
 */
package com.minolor.cameravideoexp.imageworker;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.widget.ImageView;

public class CacheImageWorker {

	private static final String TAG = "MemoryCache ImageWorker";
	private static LruCache<String, Bitmap> mMemoryCache;
	public static final boolean DEBUG = false;
	public static final int FADE_IN_TIME = 150; 
	public static int maxBitmapSize = 72;
	public static final int MAX_SIZE = 72;
	private static CacheImageWorker instance;

	public static  CacheImageWorker getInstance(Context c){
		if(instance == null){
			instance = new CacheImageWorker(c);
		}
		return instance;
	}
	
	private CacheImageWorker(Context c) {
		final int memClass = ((ActivityManager) c
				.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		// One eighth of the app's memory class in bytes, e.g. a 64 MB class gives 64*1024*1024/8 =
		// 8 MB.
		final int cacheSize = 1024 * 1024 * memClass / 8;
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@SuppressLint("NewApi")
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				int mCount = 0;
				try {
					if (hasHoneycombMr1()) {
						mCount = bitmap.getByteCount();
					}else {
					mCount= bitmap.getRowBytes()*bitmap.getHeight();
					}
				} catch (Exception e) {
				}
				return mCount;
			}
		};
		float scale = c.getResources().getDisplayMetrics().density;
		// 72 density-independent pixels converted to real pixels, e.g. density 2.0 gives 144.
		maxBitmapSize = (int) (MAX_SIZE * scale);

	}

	public static void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// An existing entry for the key is kept, not replaced.
		if (mMemoryCache != null
				&& CacheImageWorker.getBitmapFromMemCache(key) == null) {
			mMemoryCache.put(key, bitmap);

		}
	}

	public static Bitmap getBitmapFromMemCache(String key) {
		Bitmap bitmap = null;
		if (mMemoryCache != null && !TextUtils.isEmpty(key)) {
			bitmap = mMemoryCache.get(key);
		}
		return bitmap;
	}

	public static void loadThumbnail(String path, ImageView imageView,
			boolean animate) {
		if (path != null && imageView != null) {
			// Keys are the path's hash as text, the same key AsyncSetThumbTask stores under.
			final String imageKey = String.valueOf(path.hashCode());
			final Bitmap bitmap = CacheImageWorker
					.getBitmapFromMemCache(imageKey);
			if (bitmap != null) {
				CacheImageWorker.setImageBitmap(imageView, bitmap, false);
			} else {
				if (cancelPotentialWork(path, imageView)) {
					AsyncSetThumbTask task = new AsyncSetThumbTask(imageView,
							true);
					AsyncThumbDrawable asyncDrawable = new AsyncThumbDrawable(
							task);
					// The placeholder goes on before the task starts so that onPostExecute and
					// cancelPotentialWork can find the task through the view.
					imageView.setImageDrawable(asyncDrawable);
					// The serial executor builds thumbnails one at a time in request order.
					task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, path);

				}
			}
		}
	}

	/**
	 * Returns false, leaving the view's pending task running, when that task's data is the same
	 * String object as data; otherwise cancels that task and returns true.
	 */
	private static boolean cancelPotentialWork(String data, ImageView imageView) {
		final AsyncSetThumbTask bitmapWorkerTask = getBitmapResWorkerTask(imageView);

		if (bitmapWorkerTask != null) {
			final String bitmapData = bitmapWorkerTask.data;
			if (bitmapData != (data)) {
				bitmapWorkerTask.cancel(true);
			} else {
				return false;
			}
		}
		return true;
	}

	public static AsyncSetThumbTask getBitmapResWorkerTask(ImageView imageView) {
		if (imageView != null) {
			final Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncThumbDrawable) {
				final AsyncThumbDrawable asyncDrawable = (AsyncThumbDrawable) drawable;
				return asyncDrawable.getBitmapWorkerTask();
			}
		}
		return null;
	}

	public static void setImageBitmap(ImageView imageView, Bitmap bitmap, boolean transition) {
		if (imageView != null && bitmap != null) {
			if (transition) {
				Drawable begDrawable = new ColorDrawable(
						Color.TRANSPARENT);
				Drawable finalDrawable = new BitmapDrawable(imageView
						.getContext().getResources(), bitmap);
				final TransitionDrawable td = new TransitionDrawable(
						new Drawable[] { begDrawable, finalDrawable });
				imageView.setImageDrawable(td);
				td.startTransition(FADE_IN_TIME);
			} else {
				imageView.setImageBitmap(bitmap);
			}
		}

	}

	public static boolean hasHoneycombMr1() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
	}

	public static AsyncSetThumbTask getBitmapWorkerTask(ImageView imageView) {
		if (imageView != null) {
			final Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncThumbDrawable) {
				final AsyncThumbDrawable asyncDrawable = (AsyncThumbDrawable) drawable;
				return asyncDrawable.getBitmapWorkerTask();
			}
		}
		return null;
	}

	public static Bitmap getScaledBitmap(int resWidth, Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		} else {
			int bitmapHeight = bitmap.getHeight() * resWidth
					/ bitmap.getWidth();
			return Bitmap.createScaledBitmap(bitmap, resWidth, bitmapHeight,
					true);
		}
	}
	
	
}
