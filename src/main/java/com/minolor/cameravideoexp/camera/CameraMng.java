package com.minolor.cameravideoexp.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

/**
 * Owns a single Camera and its MediaRecorder. Camera errors arrive through onError.
 */
public class CameraMng extends CameraFeatControl implements Camera.ErrorCallback {

	private static final boolean DEBUG = false;
	private static final String TAG = "Camera_Manager";

	private MediaRecorder mMediaRecorder;
	private String mVideoFilePath;
	private AutoFitSurfaceView mSurfaceView;
	private Camera.Size[] videoSizes = new Camera.Size[0];
	private Camera.Size mVideoSize;
	/**
	 * Used as-is when setCamId finds no back camera (the first camera is opened then) or runs
	 * below API 9.
	 */
	private int currentCameraId = 0;
	private Camera mCamera;

    /**
     * Does nothing when frame is null. The camera must be opened before the preview view is
     * created, because AutoFitSurfaceView takes the Camera.
     */
    public CameraMng(ViewGroup frame) {
        // Create an instance of Camera
    	if(frame != null){
    		setCamId();
	        mCamera = getCameraInstance();
	        if (mCamera != null){
	        	mCamera.setErrorCallback(this);
		        // Create our Preview view and set it as the content of our activity.
		        mSurfaceView = new AutoFitSurfaceView(getActivity(), mCamera);
		        try{
			        frame.removeAllViews();
			        frame.addView(mSurfaceView);
			        frame.setVisibility(View.VISIBLE);
	    			logUpdate(getCameraEvents()[0]);
		        }catch(RuntimeException e){ }
	        }
    	}
    }

    /** Check if this device has a camera */
    private static boolean checkCameraHardware(Context context) {
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)){
            // this device has a camera
            return true;
        } else {
            // no camera on this device
            return false;
        }
    }

    /** A safe way to get an instance of the Camera object. */
    @SuppressLint("NewApi")
	private Camera getCameraInstance(){
        Camera c = null;
		boolean hasCamera = checkCameraHardware(getActivity());
		if (hasCamera){
	        try {
	        	if(hasGingerbread()){
	                // Camera.open(id) is used only when hasGingerbread() is true. Otherwise the
	                // no-argument open() is used.
	                c = Camera.open(currentCameraId); // attempt to get a Camera instance
		            if (c != null){
		            	setSizesNames(c);
		            	logUpdate(getCameraEvents()[1] + " ID " + currentCameraId);
		            	setCameraOpened();
	        		}
	        		else
	        			logUpdate(getCameraEvents()[2]);
	        	}else{
	                c = Camera.open(); // attempt to get a Camera instance
	        		if (c != null){
	        			setSizesNames(c);
	        			logUpdate(getCameraEvents()[1]);
	        			setCameraOpened();
	        		}
	        		else
	        			logUpdate(getCameraEvents()[2]);
	        	}
	        }
	        catch (RuntimeException e){
	        	// A RuntimeException with no message is not logged, and null is returned.
	        	if (e != null && e.getLocalizedMessage() != null)
	        		logUpdate(getCameraEvents()[5] + " " + e.getLocalizedMessage());
	        }
		}
        return c; // returns null if camera is unavailable
    }

    private void setSizesNames(Camera c){
    	// The zero-length array only supplies the element type, so toArray allocates a sized array
    	// when sizes exist.
    	videoSizes = CameraInfoFeat.getVideoDescSizes(c).toArray(videoSizes);
		setSizesSpinner(CameraInfoFeat.getVideoSizesNames(videoSizes));
		// Runs after videoSizes is refilled so that mVideoSizeIdx indexes the current list.
		setVideoSize();
    }

	@Override
    public void releaseMediaRecorder(){
        // reset must come before release. lock then takes the camera back after
        // prepareVideoRecorder unlocked it. With no camera, the null dereference is caught as a
        // RuntimeException.
        if (mMediaRecorder != null) {
        	mMediaRecorder.reset();
	        mMediaRecorder.release();
	        mMediaRecorder = null;
        }
        try{
        	mCamera.lock();           // lock camera for later use
        }catch(RuntimeException e){ }
        // The file path is checked before it is cleared.
        checkSavedFile(mVideoFilePath);
        mVideoFilePath = null;
    }

    @Override
    public void release() {
        // The recorder holds the unlocked camera, so it is released before the camera itself.
        releaseMediaRecorder();       // if you are using MediaRecorder, release it first
        cameraRelease();              // release the Camera
        logUpdate(getCameraEvents()[7]);
    }

    private void cameraRelease(){
        if (mCamera != null){
            mCamera.release();        // release the Camera for other applications
            mCamera = null;
        }
    }

	@Override
	public boolean start(){
		if(mMediaRecorder != null){
			boolean success = true;
			try{
				mMediaRecorder.start();
				logUpdate(getCameraEvents()[3] + " " + getCurrentTime());
			}catch(Exception e){
				success = false;
			}
			return success;
		}else
			return false;
	}

	@Override
	public void stop(){
		try{
			// stop can throw, for example when nothing was recorded. The recorder is released
			// either way.
			mMediaRecorder.stop();
		}catch(Exception e){ }
		releaseMediaRecorder();
		setCameraOpened();
	}

	@SuppressLint("NewApi")
	private void setCamId(){
		int currentApiVersion = Build.VERSION.SDK_INT;
		try{
			// Keeps the last back-facing camera found, because later indexes overwrite earlier
			// ones.
			if (currentApiVersion > Build.VERSION_CODES.FROYO){
				int numberOfCameras = Camera.getNumberOfCameras();
				Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
				for (int i = 0; i < numberOfCameras; i++) {
					Camera.getCameraInfo(i, cameraInfo);
					if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
						currentCameraId = i;
					}
				}
			}
		}catch (Exception e){ }
	}

	@Override
	public boolean prepareVideoRecorder(){
		boolean isReadyToRecord = false;
		if(mCamera != null){
			mMediaRecorder = new MediaRecorder();
			// Step 1: Unlock and set camera to MediaRecorder
			try {
				// MediaRecorder needs its configuration in this order: camera, then sources, then
				// profile, then output file, then prepare. A failed unlock stops preparation at
				// once.
				mCamera.unlock();
				mMediaRecorder.setCamera(mCamera);
			} catch (RuntimeException e) {
				return false;
			}

			// Step 2: Set sound and video source
			try{
				mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			}catch (Exception e){ }
			try{
				mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			}catch (Exception e){ }

			// Step 3: Set a CamcorderProfile (requires API Level 8 or higher)
			try{
				mMediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH));
				// Video size and frame rate are set after setProfile so they override the
				// profile's values.
				if(mVideoSize != null)
					mMediaRecorder.setVideoSize(mVideoSize.width, mVideoSize.height);
				mMediaRecorder.setVideoFrameRate(30);
			}catch (Exception e){ }

			// Step 4: Set output file
			mVideoFilePath = getOutMediaFilePath(MEDIA_TYPE_VIDEO);
			try{
				mMediaRecorder.setOutputFile(mVideoFilePath);
			}catch(Exception e){ }

			// Step 5: Set the preview output
			mMediaRecorder.setPreviewDisplay(mSurfaceView.getHolder().getSurface());

			// Step 6: Prepare configured MediaRecorder
			try{
				mMediaRecorder.prepare();
				isReadyToRecord = true;
			}catch (Exception e){ }
		}
		return isReadyToRecord;
	}

	@Override
	public void saveVideoSize(int sizeIndex){
		super.saveVideoSize(sizeIndex);
		setVideoSize();
	}

	private void setVideoSize(){
		// The bound check prevents an out-of-range index when the size list is shorter than the
		// saved index.
		if(videoSizes != null && videoSizes.length > mVideoSizeIdx)
			mVideoSize = videoSizes[mVideoSizeIdx];
	}

	public int getCamId(){
		return currentCameraId;
	}

	@Override
	public String getInfo(){
		return CameraInfoFeat.getCameraParams(getActivity(), mCamera, currentCameraId);
	}

	@Override
	public void onError(int error, Camera camera){
		String mError = String.valueOf(error);
		if(error == Camera.CAMERA_ERROR_UNKNOWN)
			mError += " (Unknown)";
		else if(error == Camera.CAMERA_ERROR_SERVER_DIED)
			mError += " (Server died)";
		// After an error the camera is released and mCamera becomes null, so later calls see no
		// camera.
		cameraRelease();
		logUpdate(getCameraEvents()[5] + " " + mError);
	}
}
