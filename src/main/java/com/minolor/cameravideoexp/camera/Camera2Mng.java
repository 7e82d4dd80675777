/*
 * Manages camera2 recording. The constructor checks permissions, picks a camera, fills the size
 * spinner, puts a TextureView in the frame and then opens the camera asynchronously. onOpened and
 * onSurfaceTextureAvailable may arrive in either order; both call startPreview, which builds the
 * preview session only once the device and the preview surface both exist. prepareVideoRecorder
 * swaps in one session that feeds both the preview and the recorder's surface, and stop releases
 * the recorder and returns to a preview-only session.
 */
package com.minolor.cameravideoexp.camera;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.MediaActionSound;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.Range;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.minolor.cameravideoexp.FullscreenActivity;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Owns the back camera through android.hardware.camera2 and records with MediaRecorder from a
 * surface. The preview is a TextureView in the frame; while recording, the recorder's surface
 * joins the preview in one capture session.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class Camera2Mng extends CameraFeatControl implements TextureView.SurfaceTextureListener {

	/**
	 * Names of CONTROL_AF_MODE_OFF to CONTROL_AF_MODE_EDOF, as CameraInfoFeat shows focus modes.
	 */
	private static final String[] FOCUS_MODES = {"off", "auto", "macro", "continuous-video",
			"continuous-picture", "edof"};

	/**
	 * Holds a recorder only between prepareVideoRecorder and releaseMediaRecorder; start and stop
	 * act on whatever is held here.
	 */
	private MediaRecorder mMediaRecorder;
	private String mVideoFilePath;
	/**
	 * Empty rather than null, so sorting, the spinner and getInfo still work when the camera
	 * reports no stream map.
	 */
	private Size[] videoSizes = new Size[0];
	/**
	 * Stays null until setVideoSize finds the saved index inside videoSizes; while it is null,
	 * neither the preview buffer nor the recorder is given a size.
	 */
	private Size mVideoSize;
	private String currentCameraId;
	private CameraCharacteristics mCharacteristics;
	private CameraDevice mCameraDevice;
	/**
	 * Set only in onConfigured, so a session that is still configuring is not held here.
	 */
	private CameraCaptureSession mSession;
	private Surface mPreviewSurface;
	private MediaActionSoundPlayer mSoundPlayer;
	/**
	 * Built without a looper argument, so camera and session callbacks arrive on the looper of the
	 * thread that runs the constructor.
	 */
	private final Handler mHandler = new Handler();

	/**
	 * Does nothing when frame is null. Without the video permissions it asks for them and opens
	 * nothing; the activity makes a new manager once they are granted.
	 */
	public Camera2Mng(ViewGroup frame) {
		if (frame != null) {
			if (!hasVideoPermissions()) {
				((FullscreenActivity) getActivity()).requestVideoPermissions();
				return;
			}
			CameraManager manager = (CameraManager) getActivity().getSystemService(Context.CAMERA_SERVICE);
			try {
				// Runs first so that mCharacteristics is set before setSizesNames reads the stream
				// map.
				setCamId(manager);
				// With no cameras at all the id stays null, and the constructor logs and returns
				// before touching the frame.
				if (currentCameraId == null) {
					logUpdate(getCameraEvents()[2]);
					return;
				}
				setSizesNames();
				mSoundPlayer = new MediaActionSoundPlayer();
				TextureView textureView = new TextureView(getActivity());
				textureView.setSurfaceTextureListener(this);
				// Clears whatever was in the frame, so this TextureView is its only child.
				frame.removeAllViews();
				frame.addView(textureView);
				frame.setVisibility(View.VISIBLE);
				logUpdate(getCameraEvents()[0]);
				// Opening is asynchronous; the result reaches mStateCallback later, on mHandler.
				manager.openCamera(currentCameraId, mStateCallback, mHandler);
			} catch (CameraAccessException | RuntimeException e) {
				logUpdate(getCameraEvents()[5] + " " + e.getLocalizedMessage());
			}
		}
	}

	private static boolean hasVideoPermissions() {
		// Every listed permission must be granted; an empty list counts as granted.
		for (String permission : FullscreenActivity.VIDEO_PERMISSIONS) {
			if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED)
				return false;
		}
		return true;
	}

	/**
	 * Takes the first back camera, or the first camera when none faces back.
	 */
	private void setCamId(CameraManager manager) throws CameraAccessException {
		String[] ids = manager.getCameraIdList();
		for (String id : ids) {
			CameraCharacteristics characteristics = manager.getCameraCharacteristics(id);
			Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
			// Ids without LENS_FACING are skipped in this pass but can still be taken as ids[0]
			// below.
			if (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK) {
				currentCameraId = id;
				mCharacteristics = characteristics;
				return;
			}
		}
		if (ids.length > 0) {
			currentCameraId = ids[0];
			mCharacteristics = manager.getCameraCharacteristics(ids[0]);
		}
	}

	/**
	 * The sizes MediaRecorder can record at, largest area first, as "W x H" names.
	 */
	private void setSizesNames() {
		StreamConfigurationMap map = mCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
		Size[] sizes = map != null ? map.getOutputSizes(MediaRecorder.class) : null;
		if (sizes != null)
			videoSizes = sizes;
		// Sorts by area, largest first. From 1280x720, 1920x1080 and 640x480, the areas are
		// 921600, 2073600 and 307200, so the order becomes 1920x1080, 1280x720, 640x480, and
		// spinner index i means videoSizes[i].
		Arrays.sort(videoSizes, new Comparator<Size>() {
			public int compare(Size size1, Size size2) {
				return size2.getWidth() * size2.getHeight() - size1.getWidth() * size1.getHeight();
			}
		});
		String[] names = new String[videoSizes.length];
		for (int i = 0; i < videoSizes.length; i++) {
			names[i] = videoSizes[i].getWidth() + " x " + videoSizes[i].getHeight();
		}
		setSizesSpinner(names);
		// The size is picked after sorting, so the saved index counts into the largest-first
		// order.
		setVideoSize();
	}

	private final CameraDevice.StateCallback mStateCallback = new CameraDevice.StateCallback() {
		@Override
		public void onOpened(CameraDevice camera) {
			// Stored before startPreview so that its null check sees the device.
			mCameraDevice = camera;
			logUpdate(getCameraEvents()[1] + " ID " + currentCameraId);
			setCameraOpened();
			// If the texture is not available yet, this does nothing, and
			// onSurfaceTextureAvailable starts the preview later.
			startPreview();
		}

		@Override
		public void onDisconnected(CameraDevice camera) {
			// A disconnect is handled as error code 0: the device is closed and the code is
			// logged.
			onError(camera, 0);
		}

		@Override
		public void onError(CameraDevice camera, int error) {
			camera.close();
			// Cleared so that startPreview and prepareVideoRecorder refuse a closed device.
			mCameraDevice = null;
			logUpdate(getCameraEvents()[5] + " " + error);
		}
	};

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		// Sizes the texture's buffers to the chosen recording size; the view's own width and
		// height are not used.
		if (mVideoSize != null)
			surface.setDefaultBufferSize(mVideoSize.getWidth(), mVideoSize.getHeight());
		mPreviewSurface = new Surface(surface);
		startPreview();
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) { }

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		closeSession();
		mPreviewSurface = null;
		// Returning true lets the TextureView release the SurfaceTexture itself.
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) { }

	/**
	 * Shows the preview once both the camera and the preview surface are there.
	 */
	private void startPreview() {
		if (mCameraDevice != null && mPreviewSurface != null) {
			try {
				createSession(CameraDevice.TEMPLATE_PREVIEW, mPreviewSurface);
			} catch (CameraAccessException | RuntimeException e) {
				logUpdate(getCameraEvents()[5] + " " + e.getLocalizedMessage());
			}
		}
	}

	/**
	 * A new session that repeats a request of the template to every surface.
	 */
	private void createSession(int template, Surface... surfaces) throws CameraAccessException {
		// Keeps at most one session: the old one is closed before the new request is built.
		closeSession();
		final CaptureRequest.Builder builder = mCameraDevice.createCaptureRequest(template);
		for (Surface surface : surfaces) {
			builder.addTarget(surface);
		}
		// The same surfaces serve as the session's outputs and as the request's targets.
		mCameraDevice.createCaptureSession(Arrays.asList(surfaces), new CameraCaptureSession.StateCallback() {
			@Override
			public void onConfigured(CameraCaptureSession session) {
				mSession = session;
				try {
					// A failure to start the repeating request is swallowed, with nothing logged.
					session.setRepeatingRequest(builder.build(), null, mHandler);
				} catch (CameraAccessException | RuntimeException e) { }
			}

			@Override
			public void onConfigureFailed(CameraCaptureSession session) {
				logUpdate(getCameraEvents()[5]);
			}
		}, mHandler);
	}

	private void closeSession() {
		if (mSession != null) {
			mSession.close();
			mSession = null;
		}
	}

	@Override
	public boolean prepareVideoRecorder() {
		// Both the device and the preview surface are needed, because the recording session
		// carries the preview as well.
		if (mCameraDevice == null || mPreviewSurface == null)
			return false;
		mMediaRecorder = new MediaRecorder();
		try {
			// MediaRecorder takes sources, then format, then output file and encoders, then
			// prepare.
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mVideoFilePath = getOutMediaFilePath(MEDIA_TYPE_VIDEO);
			mMediaRecorder.setOutputFile(mVideoFilePath);
			// Records at 10 Mbit/s and 30 frames per second, whatever size is chosen.
			mMediaRecorder.setVideoEncodingBitRate(10000000);
			mMediaRecorder.setVideoFrameRate(30);
			if (mVideoSize != null)
				mMediaRecorder.setVideoSize(mVideoSize.getWidth(), mVideoSize.getHeight());
			mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			// The sensor orientation becomes the file's rotation hint, so players show the video
			// upright.
			Integer orientation = mCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
			if (orientation != null)
				mMediaRecorder.setOrientationHint(orientation);
			// prepare must come before getSurface, whose surface the recording session needs.
			mMediaRecorder.prepare();
			// Replaces the preview session; the preview keeps running through the same TextureView
			// surface.
			createSession(CameraDevice.TEMPLATE_RECORD, mPreviewSurface, mMediaRecorder.getSurface());
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public boolean start() {
		// Only a prepared recorder can start; without prepareVideoRecorder this returns false.
		if (mMediaRecorder != null) {
			try {
				mMediaRecorder.start();
				logUpdate(getCameraEvents()[3] + " " + getCurrentTime());
				mSoundPlayer.playSound(MediaActionSound.START_VIDEO_RECORDING);
				return true;
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}

	@Override
	public void stop() {
		try {
			// stop throws when nothing was recorded. The recorder is released either way.
			mMediaRecorder.stop();
		} catch (Exception e) { }
		releaseMediaRecorder();
		// Goes back to a preview-only session after the recorder is freed; createSession closes
		// the recording session first.
		startPreview();
		mSoundPlayer.playSound(MediaActionSound.STOP_VIDEO_RECORDING);
		setCameraOpened();
	}

	@Override
	public void releaseMediaRecorder() {
		if (mMediaRecorder != null) {
			// reset before release frees the recorder from whatever state it is in.
			mMediaRecorder.reset();
			mMediaRecorder.release();
			mMediaRecorder = null;
		}
		// The file path is checked before it is cleared.
		checkSavedFile(mVideoFilePath);
		mVideoFilePath = null;
	}

	@Override
	public void release() {
		// Frees the recorder first, then the session, then the device, so no surface stays fed by
		// a closed device.
		releaseMediaRecorder();
		closeSession();
		if (mCameraDevice != null) {
			mCameraDevice.close();
			mCameraDevice = null;
		}
		if (mSoundPlayer != null)
			mSoundPlayer.release();
		logUpdate(getCameraEvents()[7]);
	}

	@Override
	public void saveVideoSize(int sizeIndex) {
		super.saveVideoSize(sizeIndex);
		// Updates mVideoSize at once, so the next prepareVideoRecorder records at the new size.
		// The preview buffer is sized only when the texture becomes available.
		setVideoSize();
	}

	private void setVideoSize() {
		// The bound check prevents an out-of-range index when the size list is shorter than the
		// saved index.
		if (videoSizes.length > mVideoSizeIdx)
			mVideoSize = videoSizes[mVideoSizeIdx];
	}

	@Override
	public String getInfo() {
		String info = "";
		if (mCharacteristics == null)
			return info;
		Integer facing = mCharacteristics.get(CameraCharacteristics.LENS_FACING);
		// A front camera with orientation 90 gives "Front Camera (90°)"; any other or missing
		// facing reads as back.
		info += (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT ? "Front Camera (" : "Back Camera (") + mCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION) + "\u00b0)\n";
		info += "\nSupported Video Sizes:\n";
		for (int i = 0; i < videoSizes.length; i++) {
			info += (i + 1) + ". " + videoSizes[i].getWidth() + " x " + videoSizes[i].getHeight() + "\n";
		}
		Range<Integer>[] fpsRanges = mCharacteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
		if (fpsRanges != null && fpsRanges.length > 0) {
			info += "\nSupported Frame Rate Ranges:\n";
			for (int i = 0; i < fpsRanges.length; i++) {
				info += (i + 1) + ". " + fpsRanges[i] + " FPS\n";
			}
		} else
			info += "\nFrame Rate Ranges are not available\n";
		Boolean flash = mCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
		info += (flash != null && flash) ? "\nFlash is available\n" : "\nFlash not supported\n";
		int[] focusModes = mCharacteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
		if (focusModes != null && focusModes.length > 0) {
			info += "\nSupported Focus Modes:\n";
			for (int i = 0; i < focusModes.length; i++) {
				// Mode values index FOCUS_MODES, so 3 prints "continuous-video"; a value of 6 or
				// more prints the number itself.
				info += (i + 1) + ". " + (focusModes[i] < FOCUS_MODES.length ? FOCUS_MODES[focusModes[i]] : focusModes[i]) + "\n";
			}
		} else
			info += "\nAutofocus not available\n";
		return info;
	}
}
