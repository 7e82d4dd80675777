/*
 * Builds human-readable reports and size lists from an open legacy Camera and checks device camera
 * features. getCameraParams reads the camera's Parameters once and appends one labeled section
 * after another to a single string, using getNoDuplicateList and getStringSizesList to turn size
 * lists into numbered, largest-first lines. getVideoDescSizes merges preview and picture sizes
 * into one descending, duplicate-free list, and getVideoSizesNames turns such an array into labels
 * in the same order. The hasCamera helpers ask the PackageManager for device-wide features, not
 * for a particular camera id.
 */
package com.minolor.cameravideoexp.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.os.Build;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraInfoFeat {

	/**
	 * Returns an empty string when cam or ctx is null or the camera yields no Parameters.
	 * Otherwise sections are appended in a fixed order: facing, picture sizes, preview sizes,
	 * frame rates, zoom, flash, white balance, focus, preview format, scene modes. A section whose
	 * query throws gets "N/A" or is left out, and the rest of the report is still built.
	 */
	@SuppressLint("NewApi")
	public static String getCameraParams(Context ctx, Camera cam, int camId) {
	    String mCameraStrParams = "";
		if(cam != null && ctx != null){
	        Camera.Parameters mCameraParams = cam.getParameters();
	        if (mCameraParams == null)
	            return mCameraStrParams;
	        // Camera.CameraInfo and getCameraInfo need API 9, one above FROYO; on older devices,
	        // or if the lookup throws, the report starts without a facing line.
	        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO){
	            try {
	                Camera.CameraInfo info = new Camera.CameraInfo();
	                Camera.getCameraInfo(camId, info);
	            	if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
	                    mCameraStrParams += "Back Camera (" + info.orientation + "\u00b0)\n";
	            	}
	            	else if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT){
	            	    mCameraStrParams += "Front Camera (" + info.orientation + "\u00b0)\n";
	            	}
	            } catch (Exception e){}
	        }

	        Camera.Size mPictSize = mCameraParams.getPictureSize();
	        if (mPictSize != null)
	        	mCameraStrParams += "\nPicture Size: " + mPictSize.width + "x" + mPictSize.height
	                + "\n";
	        List<Camera.Size> mPictureSizes = mCameraParams.getSupportedPictureSizes();
	        // Dedup also turns a null list into an empty one, so the isEmpty check below never
	        // sees null.
	        mPictureSizes = getNoDuplicateList(mPictureSizes);
	        if (mPictureSizes.isEmpty() == false){
	            mCameraStrParams += "Supported Picture Sizes:\n";
                // getStringSizesList sorts this list in place by area, largest first, before
                // numbering it.
                mCameraStrParams += getStringSizesList(mPictureSizes);
	        }
	        Camera.Size mPrevSize = mCameraParams.getPreviewSize();
	        if (mPrevSize != null)
	        	mCameraStrParams += "\nPreview Size: " + mPrevSize.width + "x" + mPrevSize.height
	                + "\n";
	        List<Camera.Size> mPrevSizes = mCameraParams.getSupportedPreviewSizes();
	        mPrevSizes = getNoDuplicateList(mPrevSizes);
	        if (mPrevSizes.isEmpty() == false){
	        	mCameraStrParams += "Supported Preview Sizes:\n";
	            mCameraStrParams += getStringSizesList(mPrevSizes);
	        }
	        List<Integer> mFPSs = mCameraParams.getSupportedPreviewFrameRates();
	        if (mFPSs != null && mFPSs.size() > 0) {
	        	mCameraStrParams += "\nSupported Preview Frame Rates:\n";
	            for (Integer mFPS : mFPSs) {
	                // Numbering uses indexOf, so each entry gets its first position plus one, e.g.
	                // [15, 30] gives "1. 15 FPS" and "2. 30 FPS".
	                mCameraStrParams += (mFPSs.indexOf(mFPS) + 1) + ". " + mFPS + " FPS\n";
	            }
	        }else
	        	mCameraStrParams += "\nPreview Frame Rate setting is not supported\n";
	        try{
	        	mCameraStrParams += "\nZoom: " + mCameraParams.getZoom();
	        } catch (Exception e){
	        	mCameraStrParams += "\nZoom: N/A";
	        }
	        try{
	        	mCameraStrParams += "\nMax Zoom: " + mCameraParams.getMaxZoom() + "\n";
	        } catch (Exception e){
	        	mCameraStrParams += "\nMax Zoom: N/A\n";
	        }
	        // Flash modes are listed only when the device reports the flash feature; this camera's
	        // list can still be null or empty, which gives the "Not supported" line.
	        if (!hasCameraFlash(ctx))
	            mCameraStrParams += "\nFlash not supported\n";
	        else {
		        List<String> mFlashModes = mCameraParams.getSupportedFlashModes();
		        if (mFlashModes != null && mFlashModes.size() > 0) {
		        	mCameraStrParams += "\nFlash Mode: " + mCameraParams.getFlashMode();
		        	mCameraStrParams += "\nSupported Flash Modes:\n";
		            for (String mFlashMode : mFlashModes) {
		                mCameraStrParams += (mFlashModes.indexOf(mFlashMode) + 1) + ". " + mFlashMode
		                		+ "\n";
		            }
		        }else
		        	mCameraStrParams += "\nNot supported Flash Modes\n";
	        }
	        List<String> mWBS = mCameraParams.getSupportedWhiteBalance();
	        // Unlike frame rates, a null white balance list adds no line at all, while an empty
	        // one still prints the header.
	        if (mWBS != null) {
	        	if (mCameraParams.getWhiteBalance() != null)
	        		mCameraStrParams += "\nWhite Balance: " + mCameraParams.getWhiteBalance();
	        	mCameraStrParams += "\nSupported White Balance:\n";
	            for (String mWB : mWBS) {
	                mCameraStrParams += (mWBS.indexOf(mWB) + 1) + ". " + mWB + "\n";
	            }
	        }
	        // Autofocus availability comes from the device feature flag, but the focus mode
	        // printed is this camera's own setting.
	        if (hasCameraAutofocus(ctx)){
	        	mCameraStrParams += "\nAutofocus is available";
	        	mCameraStrParams += "\nFocus mode: " + mCameraParams.getFocusMode() + "\n";
	        }else
	        	mCameraStrParams += "\nAutofocus not available\n";
	        // getImageFormat maps the preview format constant to a name; if the lookup throws, the
	        // line is dropped.
	        try{
	        	mCameraStrParams += "\nPreview format: " +
		        		getImageFormat(mCameraParams.getPreviewFormat());
	        } catch (Exception e){}

	        List<String> mScModes = mCameraParams.getSupportedSceneModes();
	        if (mScModes != null) {
	        	mCameraStrParams += "\n\nScene Mode: " + mCameraParams.getSceneMode();
	        	mCameraStrParams += "\nSupported Scene Modes:\n";
	            for (String mScM : mScModes) {
	            	mCameraStrParams += (mScModes.indexOf(mScM) + 1) + ". " + mScM + "\n";
	            }
	        }else
	        	mCameraStrParams += "\n\nNot supported Scene Modes\n";
		}
        return mCameraStrParams;
    }

	/**
	 * Labels keep the array's order, so an index into the labels also indexes the sizes; a
	 * 1280x720 entry becomes "1280 x 720".
	 */
	public static String[] getVideoSizesNames (Camera.Size[] videoSizes) {
		String[] sizes = new String[videoSizes.length];
		for (int i = 0; i < videoSizes.length; i++) {
			sizes[i] = videoSizes[i].width + " x " + videoSizes[i].height;
		}
		return sizes;
	}

	/**
	 * Preview and picture sizes are combined, sorted largest area first, then deduplicated; dedup
	 * keeps the first copy in list order, so the result stays descending. Expects an open camera
	 * whose two supported-size lists are non-null.
	 */
	@SuppressLint("NewApi")
	public static List<Camera.Size> getVideoDescSizes (Camera cam) {
		Camera.Parameters params = cam.getParameters();
		List<Camera.Size> videoSizes = params.getSupportedPreviewSizes();
		videoSizes.addAll(params.getSupportedPictureSizes());
		Collections.sort(videoSizes, SIZE_DESC_COMPARATOR);
		videoSizes = getNoDuplicateList(videoSizes);
		return videoSizes;
	}

    /**
     * Format constants not listed here fall through to their numeric value as text.
     */
    private static String getImageFormat(int mFormat){
    	String mFormatStr;
    	switch (mFormat) {
            case ImageFormat.JPEG:
            	mFormatStr = "JPEG";
                break;
            case ImageFormat.NV16:
            	mFormatStr = "NV16";
                break;
            case ImageFormat.NV21:
            	mFormatStr = "NV21";
                break;
            case ImageFormat.RGB_565:
            	mFormatStr = "RGB_565";
                break;
            case ImageFormat.YUY2:
            	mFormatStr = "YUY2";
                break;
            case ImageFormat.YV12:
            	mFormatStr = "YV12";
                break;
            case ImageFormat.UNKNOWN:
            	mFormatStr = "Unknown";
                break;
            default:
            	mFormatStr = String.valueOf(mFormat);
            	break;
    	}
    	return mFormatStr;
    }

	/**
	 * Returns {width, height} of the frame getFrameAtTime picks, or {0, 0} when it returns null.
	 */
	@SuppressLint("NewApi")
	public static int[] getVideoFrameSize(String filePath) {
		MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
		metaRetriever.setDataSource(filePath);
		int[] videoSize = new int[]{0,0};
		Bitmap b = metaRetriever.getFrameAtTime();
		if (b != null) {
			videoSize[0] = b.getWidth();
			videoSize[1] = b.getHeight();
		}
		try {
			metaRetriever.release();
		} catch (IOException e) { }
		return videoSize;
	}

	/**
	 * Keeps the first occurrence of each size in input order; Camera.Size equality compares width
	 * and height, so two 640x480 entries collapse into one. A null input yields an empty list.
	 */
	private static List<Camera.Size> getNoDuplicateList(List<Camera.Size> list){
		List<Camera.Size> noDuplicateslist = new ArrayList<Camera.Size>();
		if (list != null){
			for (Camera.Size s : list)
				if (!noDuplicateslist.contains(s))
					noDuplicateslist.add(s);
			return noDuplicateslist;
		}else
			return noDuplicateslist;
	}

	/**
	 * Sorts the caller's list itself, so the caller sees the new order; numbering via indexOf
	 * gives distinct numbers only because callers pass deduplicated lists.
	 */
	private static String getStringSizesList (List<Camera.Size> list){
		String mStrSizesList = "";
		Collections.sort(list,SIZE_DESC_COMPARATOR);
		for (Camera.Size size : list) {
		    mStrSizesList += (list.indexOf(size) + 1) + ". " + size.width + " x "
		            + size.height + "\n";
		}
		return mStrSizesList;
	}

	/**
	 * Orders by pixel area, largest first: 1920x1080 (2073600) against 1280x720 (921600) gives
	 * 921600 - 2073600 < 0, so 1920x1080 comes first. Equal-area sizes such as 640x480 and 480x640
	 * compare as 0 and keep their input order, since Collections.sort is stable.
	 */
	public static final Comparator<Camera.Size> SIZE_DESC_COMPARATOR = new Comparator<Camera.Size>() {
	    public int compare(Camera.Size object1, Camera.Size object2) {
	        return (object2.width * object2.height) - (object1.width * object1.height);
	    }
	};

	/**
	 * These three query device-level PackageManager features; they say nothing about which camera
	 * id has the feature.
	 */
	public static boolean hasCameraAutofocus(Context c) {
	    return c.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS);
	}
	public static boolean hasCameraFlash(Context c) {
	    return c.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
	}
	public static boolean hasCameraFront(Context c) {
	    return c.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
	}
}
