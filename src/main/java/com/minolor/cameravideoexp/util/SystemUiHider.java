package com.minolor.cameravideoexp.util;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

/**
 * Hides and shows the system UI (status and navigation bars) of one activity, through its anchor
 * view and its window, and tells the listener each time the visibility changes.
 */
public class SystemUiHider {

	private static final int HIDDEN_FLAGS = View.SYSTEM_UI_FLAG_FULLSCREEN
			| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE;

	private final Activity mActivity;
	private final View mAnchorView;
	/**
	 * Kept as the activity passes them.
	 */
	private final int mFlags;
	private boolean mVisible = true;
	private OnVisibilityChangeListener mOnVisibilityChangeListener;

	private SystemUiHider(Activity activity, View anchorView, int flags) {
		mActivity = activity;
		mAnchorView = anchorView;
		mFlags = flags;
	}

	public static SystemUiHider getInstance(Activity activity, View anchorView, int flags) {
		return new SystemUiHider(activity, anchorView, flags);
	}

	/**
	 * Follows the system too: when it brings the bars back by itself (a touch clears the hidden
	 * navigation), the state and the listener follow.
	 */
	public void setup() {
		mAnchorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			@Override
			public void onSystemUiVisibilityChange(int visibility) {
				if (!mVisible && (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
					setVisible(true);
				}
			}
		});
	}

	public void setOnVisibilityChangeListener(OnVisibilityChangeListener listener) {
		mOnVisibilityChangeListener = listener;
	}

	public void hide() {
		mAnchorView.setSystemUiVisibility(HIDDEN_FLAGS);
		mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setVisible(false);
	}

	private void show() {
		mAnchorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setVisible(true);
	}

	public void toggle() {
		if (mVisible) {
			hide();
		} else {
			show();
		}
	}

	private void setVisible(boolean visible) {
		mVisible = visible;
		if (mOnVisibilityChangeListener != null) {
			mOnVisibilityChangeListener.onVisibilityChange(visible);
		}
	}

	public static interface OnVisibilityChangeListener {
		public void onVisibilityChange(boolean visible);
	}
}
