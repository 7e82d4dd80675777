/*
 * Slides a view horizontally across its parent to show or hide it, keeping a trigger control
 * disabled until the slide ends. start clears any attached animation, disables the control and
 * hands off to layoutStartAnimation, which builds a 660 ms TranslateAnimation and re-enables the
 * control in its end listener. Showing moves in from the parent's right edge with deceleration;
 * hiding moves out past that edge with acceleration and then makes the view invisible.
 */
package com.minolor.cameravideoexp.camera;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;

public class LayoutAnimation {
	private LayoutAnimation(){}
	/********************************************LayoutVisibility*******************************************/
	public static void start (Context mContext, boolean showHide, View actionButton, View anim){
		// Drops any slide still attached so the new one starts from its own offsets.
		anim.clearAnimation();
		// Stays disabled until the end listener runs, so the control can't start a second slide
		// midway.
		actionButton.setEnabled(false);
		layoutStartAnimation(mContext, showHide, actionButton, anim);
	}
	private static void layoutStartAnimation (Context mContext, boolean showHide, final View actionButton,
			final View anim){
		// Made visible before moving so a hidden view can be seen sliding in; the hide path sets
		// it invisible only after its slide ends.
		anim.setVisibility(View.VISIBLE);
		// Slide distance comes from the parent's current width, so the parent must be a laid-out
		// View; with width 1080, show runs from 1080 to 0 and hide from 0 to 1130.
		View layoutView = (View) anim.getParent();
		TranslateAnimation transAnim;
		Animation.AnimationListener listener = null;

		int interpolatorIndex;
		if(showHide){//show animation
			transAnim = new TranslateAnimation(layoutView.getWidth(), 0, 0, 0);
			interpolatorIndex = 1;
			listener = new Animation.AnimationListener(){
			        public void onAnimationEnd(Animation animation){
			        	actionButton.setEnabled(true);
					}
			        @Override
					public void onAnimationStart(Animation animation) {}
					@Override
					public void onAnimationRepeat(Animation animation) {}
			    };
		}else{//hide animation
			transAnim = new TranslateAnimation(0, layoutView.getWidth() + 50, 0, 0);
			interpolatorIndex = 0;
			listener = new Animation.AnimationListener(){
			        public void onAnimationStart(Animation animation){}
			        public void onAnimationEnd(Animation animation){
							anim.setVisibility(View.INVISIBLE);
							actionButton.setEnabled(true);
					}
			         @Override
			         public void onAnimationRepeat(Animation animation) {}
		    };
		}
		transAnim.setAnimationListener(listener);
		transAnim.setDuration(660);
		transAnim.setRepeatCount(0);
		transAnim.setRepeatMode(Animation.RESTART);
		transAnim.setDetachWallpaper(false);

		// interpolatorIndex picks the easing: 1 (show) loads decelerate, 0 (hide) loads
		// accelerate.
		switch(interpolatorIndex){
		case 2:
			transAnim.setInterpolator(AnimationUtils.loadInterpolator(mContext,
					android.R.anim.accelerate_decelerate_interpolator));
			break;
		case 0:
			transAnim.setInterpolator(AnimationUtils.loadInterpolator(mContext,
					android.R.anim.accelerate_interpolator));
			break;
		case 3:
			transAnim.setInterpolator(AnimationUtils.loadInterpolator(mContext,
					android.R.anim.anticipate_interpolator));
			break;
		case 5:
			transAnim.setInterpolator(AnimationUtils.loadInterpolator(mContext,
					android.R.anim.anticipate_overshoot_interpolator));
			break;
		case 6:
			transAnim.setInterpolator(AnimationUtils.loadInterpolator(mContext,
					android.R.anim.bounce_interpolator));
			break;
		case 1:
			transAnim.setInterpolator(AnimationUtils.loadInterpolator(mContext,
					android.R.anim.decelerate_interpolator));
			break;
		case 4:
			transAnim.setInterpolator(AnimationUtils.loadInterpolator(mContext,
					android.R.anim.overshoot_interpolator));
			break;
		}
		anim.setAnimation(transAnim);
		transAnim.start();
	}
}
