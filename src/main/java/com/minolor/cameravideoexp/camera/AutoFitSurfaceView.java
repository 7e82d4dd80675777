/*
 * Wraps an old-API Camera in a SurfaceView. The constructor reads the preview size once, and the
 * holder's callbacks attach the camera's preview to the surface, restart it on every change and
 * stop it when the surface goes away. Each camera call swallows runtime failures, so a released or
 * failing camera never throws out of a callback.
 */
package com.minolor.cameravideoexp.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Shows the camera's preview and measures itself to the ratio of the camera's preview size,
 * inside the space it is given.
 */
public class AutoFitSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	private final Camera mCamera;
	/**
	 * Read once, so a camera released later is not asked again while measuring.
	 */
	private int mRatioWidth = 0;
	private int mRatioHeight = 0;

	public AutoFitSurfaceView(Context context, Camera camera) {
		super(context);
		mCamera = camera;
		try {
			// When getParameters throws, both ratio fields stay 0 and onMeasure falls back to the
			// plain resolved size.
			Camera.Size size = camera.getParameters().getPreviewSize();
			mRatioWidth = size.width;
			mRatioHeight = size.height;
		} catch (RuntimeException e) { }
		getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		startPreview(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (holder.getSurface() == null)
			return;
		try {
			// Stops the running preview so startPreview can attach the changed surface and start
			// again.
			mCamera.stopPreview();
		} catch (RuntimeException e) { }
		startPreview(holder);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		try {
			mCamera.stopPreview();
		} catch (RuntimeException e) { }
	}

	private void startPreview(SurfaceHolder holder) {
		try {
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
		} catch (IOException | RuntimeException e) { }
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		if (mRatioWidth == 0 || mRatioHeight == 0) {
			setMeasuredDimension(width, height);
		} else if (width < height * mRatioWidth / mRatioHeight) {
			setMeasuredDimension(width, width * mRatioHeight / mRatioWidth);
		} else {
			setMeasuredDimension(height * mRatioWidth / mRatioHeight, height);
		}
	}
}
