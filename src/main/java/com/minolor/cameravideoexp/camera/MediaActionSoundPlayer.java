package com.minolor.cameravideoexp.camera;

import android.annotation.SuppressLint;
import android.media.MediaActionSound;

/**
 * Loads MediaActionSound's FOCUS_COMPLETE, START_VIDEO_RECORDING and STOP_VIDEO_RECORDING once up
 * front so the first play does not wait.
 */
@SuppressLint("NewApi")
public class MediaActionSoundPlayer extends MediaActionSound {

	public MediaActionSoundPlayer() {
		this.load(START_VIDEO_RECORDING);
		this.load(STOP_VIDEO_RECORDING);
		this.load(FOCUS_COMPLETE);
	}

	@SuppressLint("NewApi")
	public synchronized void playSound(int soundId) {
		switch(soundId){
			case FOCUS_COMPLETE:
				this.play(FOCUS_COMPLETE);
				break;
			case START_VIDEO_RECORDING:
				this.play(START_VIDEO_RECORDING);
				break;
			case STOP_VIDEO_RECORDING:
				this.play(STOP_VIDEO_RECORDING);
				break;
		}
	}
}
