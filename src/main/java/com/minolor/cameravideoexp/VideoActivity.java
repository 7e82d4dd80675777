/*
 * Plays the video whose URI arrives as the intent data, with media controls. The activity closes
 * when there is no URI, when playback completes, or when audio focus is lost for good. The
 * playback position is saved on rotation and applied in onPrepared. A restored nonzero position
 * leaves the video paused; only a start from 0 requests audio focus and plays.
 */
package com.minolor.cameravideoexp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;

import com.minolor.cameravideoexp.camera.AutoFitVideoView;

public class VideoActivity extends Activity implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, AudioManager.OnAudioFocusChangeListener {

	private static final String KEY_POS = "Position";
	private AutoFitVideoView mVideoView;
	/**
	 * Milliseconds restored from saved state; 0 means a fresh start.
	 */
	private int position = 0;
	private AudioManager audioManager;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videoview);
		mVideoView = findViewById(R.id.video_view);
		
		setUri(getIntentData(getIntent()));

		MediaController mediaControls = new MediaController(this);
		mVideoView.setMediaController(mediaControls);

		mVideoView.setOnPreparedListener(this);
		mVideoView.setOnCompletionListener(this);
		mVideoView.requestFocus();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// The position is read before pausing so the bundle holds where playback actually was.
		savedInstanceState.putInt(KEY_POS, mVideoView.getCurrentPosition());
		mVideoView.pause();
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Kept in the field as well, so onPrepared can seek there and decide to stay paused.
		position = savedInstanceState.getInt(KEY_POS);
		mVideoView.seekTo(position);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Focus is given back whenever the activity leaves the foreground; removeAudioFocus does
		// nothing if focus was never requested.
		removeAudioFocus();
	}
	
	private Uri getIntentData(Intent intent) {
		Uri mData = null;
		if (intent != null) {
			mData = intent.getData();
		}
		return mData;
	}

	/**
	 * A missing URI closes the activity, including when onNewIntent brings an intent without data.
	 */
	private void setUri(Uri mData) {
		if (mData != null) {
			mVideoView.setVideoPath(mData.toString());
		} else {
			finish();
		}
	}
	
	@Override
	protected void onNewIntent(Intent mIntent) {
		super.onNewIntent(mIntent);
		setUri(getIntentData(mIntent));
	}
	
	@Override
	public void onPrepared(MediaPlayer mp) {
		mVideoView.setAspectRatio(mp.getVideoWidth(), mp.getVideoHeight());
		mVideoView.seekTo(position);
		if (position == 0) {
			if (requestAudioFocus()) {
				mVideoView.start();
			}	
		} else {
			mVideoView.pause();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		finish();
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		switch (focusChange) {
		case AudioManager.AUDIOFOCUS_GAIN:
			if (!mVideoView.isPlaying()) {
				mVideoView.start();
			}
			break;
		case AudioManager.AUDIOFOCUS_LOSS:
			if (mVideoView.isPlaying()) {
				mVideoView.stopPlayback();
			}
			finish();
			break;
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			if (mVideoView.isPlaying()) {
				mVideoView.pause();
			}
			break;
		// Ducking is handled like a transient loss: playback pauses rather than lowering its
		// volume.
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
			if (mVideoView.isPlaying()) {
				mVideoView.pause();
			}
			break;
		}
	}
	
	private boolean requestAudioFocus() {
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Requests lasting focus on the music stream; onPrepared starts playback only if this is
		// granted.
		int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
	}
	
	private boolean removeAudioFocus() {
		return audioManager != null
				&& AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager
						.abandonAudioFocus(this);
	}

}
