/*
 * Opaque dark grey placeholder set on an ImageView while its thumbnail loads; it keeps a weak link
 * to the loading task so the view can find that task.
 */
package com.minolor.cameravideoexp.imageworker;

import android.graphics.drawable.ColorDrawable;

import java.lang.ref.WeakReference;

public class AsyncThumbDrawable extends ColorDrawable {

	private final WeakReference<AsyncSetThumbTask> bitmapWorkerTaskReference;

	public AsyncThumbDrawable(AsyncSetThumbTask	workerTask) {
		super(0xFF333333);
		bitmapWorkerTaskReference = 
				new WeakReference<AsyncSetThumbTask>(workerTask);
	}
	
	public AsyncSetThumbTask getBitmapWorkerTask() {
		return bitmapWorkerTaskReference.get();
	}
}
