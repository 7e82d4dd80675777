package com.minolor.cameravideoexp.camera;

import android.annotation.SuppressLint;
import android.media.MediaActionSound;

/**
 * The three ids mirror MediaActionSound's FOCUS_COMPLETE, START_VIDEO_RECORDING and
 * STOP_VIDEO_RECORDING. They are loaded once up front so the first play does not wait.
 */
@SuppressLint("NewApi")
public class MediaActionSoundPlayer extends MediaActionSound {
	private static final int START_VIDEO_RECORDING = 2;
	private static final int STOP_VIDEO_RECORDING = 3;
	private static final int FOCUS_COMPLETE = 1;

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
