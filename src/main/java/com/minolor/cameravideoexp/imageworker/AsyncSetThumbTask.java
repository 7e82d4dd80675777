/*
 * Builds a video thumbnail off the UI thread and hands it to an ImageView. doInBackground takes
 * the path, creates a small thumbnail, shrinks it to CacheImageWorker.maxBitmapSize wide and
 * caches it. onPostExecute then shows it only if the view's placeholder still points to this task.
 */
package com.minolor.cameravideoexp.imageworker;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class AsyncSetThumbTask extends AsyncTask<String, Void, Bitmap> {

	/**
	 * Weak, so a pending task does not keep a discarded view alive.
	 */
	private WeakReference<ImageView> imageViewReference;
	private boolean transition = true;
	public String data = "";

	public AsyncSetThumbTask(ImageView imageView, boolean trans) {
		imageViewReference = new WeakReference<ImageView>(imageView);
		transition = trans;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		// Stored so that cancelPotentialWork can compare it with a newly requested path.
		data = params[0];
		Bitmap bmp = null;
		try {
			bmp = ThumbnailUtils.createVideoThumbnail(data,
					MediaStore.Video.Thumbnails.MINI_KIND);
			if (bmp != null) {
				if (CacheImageWorker.maxBitmapSize < bmp.getWidth()) {
					bmp = CacheImageWorker.getScaledBitmap(
							CacheImageWorker.maxBitmapSize, bmp);
				}
				CacheImageWorker.addBitmapToMemoryCache(
						String.valueOf(data.hashCode()), bmp);
			}

		} catch (Exception e) {
		}
		return bmp;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (isCancelled()) {
			bitmap = null;
		}

		if (imageViewReference != null && bitmap != null) {
			final ImageView imageView = imageViewReference.get();
			final AsyncSetThumbTask bitmapWorkerTask = CacheImageWorker
					.getBitmapWorkerTask(imageView);
			// A recycled view may now hold another task's placeholder, and drawing here would show
			// the wrong thumbnail.
			if (this == bitmapWorkerTask && imageView != null) {
				CacheImageWorker.setImageBitmap(imageView, bitmap, transition);
			}
		}
	}

}
