/*
 * Base for the camera managers. getInstance stores the activity and preferences in static fields,
 * loads the saved video size, recording time and log settings, and caches the log event strings.
 * It then returns the Camera2 or legacy manager by API level. Subclasses implement the recorder
 * lifecycle, while this class supplies output paths under DCIM, free-space checks, log forwarding
 * to an activity that implements OnLogUpdate, and the open-camera callback. Because the activity,
 * preferences and settings are static, every caller shares them, and most helpers need getInstance
 * to have run with a non-null activity first.
 */
package com.minolor.cameravideoexp.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.ViewGroup;

import com.minolor.cameravideoexp.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class CameraFeatControl {
	protected static final int MEDIA_TYPE_IMAGE = 1;
	protected static final int MEDIA_TYPE_VIDEO = 2;
	public static String APP_FOLDER_NAME = "Camera Records";
	/**
	 * 5 × 1024 × 1024 = 5,242,880 bytes; isLowMemory compares free space against it, and the
	 * low-memory toast shows it formatted.
	 */
	private static final long MEMORY_LOW_VALUE = 5 * 1024 * 1024;//Compare to 5MB 
	protected static int mVideoSizeIdx = 0;
	protected static int mRecTimeIdx = 0;
	protected static boolean mShowLog = false;
	private static SharedPreferences prefs;

	private static final String PRF_VIDEO_SIZE_INDEX = "video_size_index";
	private static final String PRF_RECORDING_TIME_INDEX = "recording_time_index";
	private static final String PRF_SHOW_LOG = "show_log";
	private static final String PRF_TEXT_LOG_COLOR = "log_text_color";

	private static FragmentActivity act;
	private OnCameraOpen openCamListener;
	/**
	 * Returns null when activity is null, but still overwrites the stored activity with null. API
	 * 21 and up gets Camera2Mng, older versions CameraMng.
	 */
	public static CameraFeatControl getInstance(FragmentActivity activity, ViewGroup presOrStartLay) {
		CameraFeatControl mngInstance = null;
		act = activity;
		
		if (act != null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(act);
			mVideoSizeIdx = prefs.getInt(PRF_VIDEO_SIZE_INDEX, 0);
			mRecTimeIdx = prefs.getInt(PRF_RECORDING_TIME_INDEX, 0);
			mShowLog = prefs.getBoolean(PRF_SHOW_LOG, false);
			// Log messages index into this resource array (positions 4, 8 and 9 in this class), so
			// its order matters.
			setCameraEvent(act.getResources().getStringArray(R.array.log_events));
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				mngInstance = new Camera2Mng(presOrStartLay);
			} else {
				mngInstance = new CameraMng(presOrStartLay);
			}
		}
		
		return mngInstance;
	}
	
	public static FragmentActivity getActivity() {
		return act;
	}
	
	/**
	 * Save video size to preferences 
	 * @param vSizeIdx 
	 */
	public void saveVideoSize(int vSizeIdx) {
		mVideoSizeIdx = vSizeIdx;
		saveIntToPreferences(PRF_VIDEO_SIZE_INDEX, mVideoSizeIdx);
	}
	
	public static int getVideoSizeIndex() {
		return mVideoSizeIdx;
	}
	
	/**
	 * Save recording time limit 
	 * @param rIndex 
	 */
	public static void setRecTimeIndex(int rIndex) {
		mRecTimeIdx = rIndex;
		saveIntToPreferences(PRF_RECORDING_TIME_INDEX, mRecTimeIdx);
	}
	
	public static int getRecTimeIndex() {
		return mRecTimeIdx;
	}
	
	public static void setShowLog(boolean showLog) {
		mShowLog = showLog;
		saveBooleanToPreferences(PRF_SHOW_LOG, mShowLog);
	}
	
	public static boolean getShowLog() {
		return mShowLog;
	}
	
	public static SharedPreferences getPreferences() {
		return prefs;
	}
	
	public static int getPreferencesLogTextColor(int defColor) {
		// A stored 0 counts as unset: the default is then saved and returned, so a color value of
		// 0 itself is never kept. Needs prefs, which only getInstance sets.
		int prfColor = prefs.getInt(PRF_TEXT_LOG_COLOR, 0);//Default color
		if (prfColor == 0) {
			saveLogTextColor(defColor);
		} else {
			defColor = prfColor;
		}
		return defColor;
	}

	public static void saveLogTextColor(int logTextColor) {
		saveIntToPreferences(PRF_TEXT_LOG_COLOR, logTextColor);
	}
	
	//	#PREFERENCES
	public static void saveIntToPreferences(String valueName, int value) {
		// Writes synchronously with commit; skipped without effect before getInstance has loaded
		// preferences.
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			ed.putInt(valueName, value);
			ed.commit(); 
		}
	}
	
	public static void saveBooleanToPreferences(String valueName, boolean value) {
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			ed.putBoolean(valueName, value);
			ed.commit(); 
		}
	}
	//#END Preferences
/**
 * Create a File for saving an image or video 
 * @param type
 * @return
 */
	public static Uri getOutputMediaFileUri(int type){
	      return Uri.fromFile(new File(getOutMediaFilePath(type)));
	}

	/** 
	 * Create a File for saving an image or video
	 * @param type
	 * @return
	 */
	
	@SuppressLint("SimpleDateFormat")
	protected static String getOutMediaFilePath(int type){
	    // To be safe, you should check that the SDCard is mounted
	    // using Environment.getExternalStorageState() before doing this.

		String mediaFilePath = "";
	    File mediaStorageDir = getVideoDir();
	    
	    // Create the storage directory if it does not exist
	    if (! mediaStorageDir.exists()){
	        mediaStorageDir.mkdirs();
	    }

	    // Create a media file name
	    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	    // Names use the yyyyMMdd_HHmmss pattern with a VID_ or IMG_ prefix; any type other than
	    // video or image yields an empty string.
	    if (type == MEDIA_TYPE_VIDEO) {
	        mediaFilePath = mediaStorageDir.getPath() + File.separator +
	        "VID_"+ timeStamp + ".mp4";
	    } else if(type == MEDIA_TYPE_IMAGE) {
	        mediaFilePath = mediaStorageDir.getPath() + File.separator +
	        "IMG_"+ timeStamp + ".jpg";
	    }
	    return mediaFilePath;
	}
	
	@SuppressLint("SimpleDateFormat")
	public static String getCurrentDate() {
		return  new SimpleDateFormat(
				"yyyy.MM.dd (HH:mm:ss)").format(new Date());
	}
	
	@SuppressLint("SimpleDateFormat")
	public static String getCurrentTime() {
		return  new SimpleDateFormat(
				"(HH:mm:ss)").format(new Date());
	}
	
	@SuppressLint("DefaultLocale")
	public static String formatDuration(long millis) {
		// Whole seconds split into hours, minutes and seconds, e.g. 3,725,000 ms → 3725 s →
		// 1:02:05. Hours are not wrapped, so 90,000,000 ms gives 25:00:00.
		long secs = millis / 1000;
		return String.format("%d:%02d:%02d", secs/3600,
				secs%3600/60, secs%60);
	}

	public static File getVideoDir() {
		return new File(Environment
			.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), 
				APP_FOLDER_NAME);
	}
	
	/**
 *  
 * @return free space in bytes 
 */
	private long getFreeSpace() {
		File file = Environment.getExternalStorageDirectory();
		long freeSpaceB = 0;
		// From Gingerbread on, File.getFreeSpace is used. Older versions multiply available blocks
		// by block size, casting to long first so the product can't overflow int.
		if (CameraFeatControl.hasGingerbread()) {
			freeSpaceB = file.getFreeSpace();
		} else {
			StatFs stat = new StatFs(file.getAbsolutePath());
			
			freeSpaceB = (long) stat.getAvailableBlocks() * stat.getBlockSize();
		} 
		return freeSpaceB;
	}
	
	public static String getSizeFormat(Context c, long size) {
		String sizeStr = "";
		if (c != null) {
			// Commas become dots, so a locale that formats 1,5 MB shows 1.5 MB; a null context
			// gives an empty string.
			sizeStr = Formatter.formatFileSize(
					c, size).replaceAll(",", ".");
		}
		return sizeStr;
	}
	
	public void logFreeMemory() {
		// Event string 9 followed by the formatted free space on external storage.
		logUpdate(CameraFeatControl.getCameraEvents()[9] + " " 
				+ getSizeFormat(CameraFeatControl.getActivity(),
						getFreeSpace()));
	}
	
	public boolean isLowMemory() {
		return (getFreeSpace() < MEMORY_LOW_VALUE);
	}
	
	public static String getLocalLowMemoryValue() {
		return getSizeFormat(CameraFeatControl.getActivity(),
				MEMORY_LOW_VALUE);
	}

	public static interface OnLogUpdate {
		public void onLog(String text);
		public void onSetVideoSizes(String[] resolutions);
	} 
	
	public void logUpdate(String logInfo) {
		// Logs reach the activity only if it implements OnLogUpdate and is not finishing;
		// otherwise they are dropped.
		if (getActivity() != null && 
				getActivity() instanceof OnLogUpdate
				&& !getActivity().isFinishing()) {
			((OnLogUpdate) getActivity())
			.onLog(logInfo);
		}
	}
	
	public void setSizesSpinner(String[] resolutions) {
		if (getActivity() != null && 
				getActivity() instanceof OnLogUpdate
				&& !getActivity().isFinishing()) {
			((OnLogUpdate) getActivity()).onSetVideoSizes(resolutions);
		}
	}
	
	public static String[] getCameraEvents() {
		return cameraEventsArr;
	}
	
	/**
	 * Updating a list of log information. Delete a file if it is empty.
	 */
	public void checkSavedFile(String mOutputFilePath) {
		// A zero-length file is deleted, and event 8 is logged only if the delete succeeds. A
		// non-empty file goes to the media scanner and is logged with the time, event 4 and its
		// path. Missing files and null or empty paths are ignored.
		if (mOutputFilePath != null && !TextUtils.isEmpty(mOutputFilePath)) {
			File f = new File(mOutputFilePath);
			if (f.exists()) {
				if (f.length() == 0) {
					if (f.delete()) {
						logUpdate(getCameraEvents()[8]);
					}
				} else {
					scanFiles(mOutputFilePath);
					logUpdate(getCurrentTime() + " "+
							getCameraEvents()[4] + " "
							+ mOutputFilePath);
				}
			}
		}
	}
	
	 /**
		 * Method that notify system about saved files.
		 * @param paths - file paths.
		 */
		private void scanFiles(String paths) {
			if (getActivity() != null && paths != null) {
				// Scanning makes the new file known to the media store; the completion callback
				// does nothing.
				MediaScannerConnection.scanFile(getActivity().getApplicationContext(),
						new String[] { paths }, null,
						new MediaScannerConnection.OnScanCompletedListener() {
							public void onScanCompleted(String path, Uri uri) {
							}
						});
			}
		}
		
		private static void setCameraEvent(String[] cameraEvents) {
			cameraEventsArr = cameraEvents;
		}
		
		private static String[] cameraEventsArr;//Log string events
		public void setOpenCameraListener(OnCameraOpen listener) {
			this.openCamListener = listener;
		}
		
		/**
		 * Subclasses call this when the camera has opened; the one registered listener, which
		 * StartStopButton.init sets to itself, gets onOpen.
		 */
		public void setCameraOpened() {
			if (openCamListener != null) {
				openCamListener.onOpen();
			}
		}
		
		public static boolean hasGingerbread() {
			return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
		}
		
		public static interface OnCameraOpen {
			public void onOpen();
		}
		
		public abstract void release();
		
		public abstract void stop();
		
		public abstract String getInfo();
		
		public abstract void releaseMediaRecorder();
		
		public abstract boolean start();
		
		public abstract boolean prepareVideoRecorder();
}
