package com.minolor.cameravideoexp.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that measures itself to the ratio set, inside the space it is given. While no ratio
 * is set it measures as VideoView does.
 */
public class AutoFitVideoView extends VideoView {

	private int mRatioWidth = 0;
	private int mRatioHeight = 0;

	public AutoFitVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAspectRatio(int width, int height) {
		mRatioWidth = width;
		mRatioHeight = height;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mRatioWidth <= 0 || mRatioHeight <= 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		if (width < height * mRatioWidth / mRatioHeight) {
			setMeasuredDimension(width, width * mRatioHeight / mRatioWidth);
		} else {
			setMeasuredDimension(height * mRatioWidth / mRatioHeight, height);
		}
	}
}
