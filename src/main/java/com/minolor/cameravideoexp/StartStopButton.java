/*
 * Toggles video recording from a single image button, showing a white camera shape when idle and a
 * white square while recording. init must run first: it creates the RecordsHandler that drives the
 * timer view, registers the button as the camera-open listener, and installs the click handler
 * that starts or stops the CameraFeatControl. A stop disables the button until onOpen re-enables
 * it. Static helpers also launch the system video capture activity and keep the URI it returns.
 * The drawn icons are cached in static fields shared by every instance.
 */
package com.minolor.cameravideoexp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.minolor.cameravideoexp.camera.CameraFeatControl;

import java.io.File;

public class StartStopButton extends ImageButton implements CameraFeatControl.OnCameraOpen {
	public static final int REQUEST_VIDEO_CAPTURE = 100;
	/**
	 * Created in init and cleared by setStopReleaseHandler; setStartState and setStopState call
	 * into it.
	 */
	private RecordsHandler recTimerHandler;
	
	/**
	 * Static, so the URI from the last accepted capture result outlives any instance; getResult
	 * sets it and getVideoUri reads it.
	 */
	private static Uri videoUri;
	private boolean isRecording = false;

	/**
	 * Built lazily on first use and then reused by all instances, so the size chosen at that
	 * moment stays fixed.
	 */
	public static Bitmap cameraIconBitmap;
	public static Bitmap cameraStopBitmap;

	public StartStopButton(Context context) {
		super(context);
	}

	public StartStopButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public StartStopButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * A stop switches to the idle state before telling the manager to stop. A start shows the
	 * recording state only after both prepareVideoRecorder and start succeed.
	 */
	public void init(TextView timerView, final CameraFeatControl cameraManager) {
		recTimerHandler = new RecordsHandler(timerView, cameraManager, this);
		
		cameraManager.setOpenCameraListener(this);
		
		setImageBitmap(setCameraIcon());
		
		setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The storage and free-space check runs only before a start. When it fails, a toast
				// is shown and nothing else happens; a stop always goes ahead.
				if (isRecording || isExternalStorageAvailable(cameraManager)) {
					if (isRecording) {
						// Disabled so another tap can't arrive while the camera stops; onOpen
						// turns it back on once the manager reports the camera open.
						setEnabled(false);
						setStopState();
						cameraManager.stop();
						keepScreenOnOff(CameraFeatControl.getActivity(), false);
					} else {
						if (cameraManager.prepareVideoRecorder()) {
							if (cameraManager.start()) {
								setStartState();
								cameraManager.logFreeMemory();
								keepScreenOnOff(CameraFeatControl.getActivity(), true);
							}
						} else {
							// A failed prepare releases the recorder here; a failed start leaves
							// the button in its idle state with nothing released.
							cameraManager.releaseMediaRecorder();
						}
					}	
				}
			}
		});
	}
	// Keeps the screen on (disables sleep mode) while recording
	public static void keepScreenOnOff(Activity act, boolean state) {
		if (act != null) {
				if (state) {
						act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				} else {
						act.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			}
	}
	
	/**
	 * Returns true only when storage is mounted read-write and free space is at least the
	 * manager's low-memory threshold. Each failing case shows its own long toast.
	 */
	private boolean isExternalStorageAvailable(CameraFeatControl manager) {
		boolean result = false;
		if (!isReadWrite()) {
			Toast.makeText(getContext(), R.string.storage_na, Toast.LENGTH_LONG).show();
		} else if (manager.isLowMemory()) {
			Toast.makeText(getContext(), getContext().getText(
					R.string.storage_low_memory) + " " + CameraFeatControl.getLocalLowMemoryValue() + "!", Toast.LENGTH_LONG).show();
		} else {
			result = true;
		}
		return result;
	}
	
	public static void recordingAlert(Activity act) {
		if (act != null) {
			Toast.makeText(act, R.string.recording_on_alert, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Launches a camera app to record video; with a null file, no output location is passed to
	 * that app. Quality extra 1 asks for high quality. The activity starts only if some app
	 * resolves the intent, and its result comes back under REQUEST_VIDEO_CAPTURE.
	 */
	public void dispatchTakeVideoIntent(Activity act, File file) {
	    Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
	    
	    if (file != null) {
	    	Uri videoUri = Uri.fromFile(file);
	    	takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
	    } 
	    takeVideoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
	    if (takeVideoIntent.resolveActivity(getContext().getPackageManager()) != null) {
	        act.startActivityForResult(takeVideoIntent, REQUEST_VIDEO_CAPTURE);
	    }
	}

	/**
	 * Meant to be fed from an activity's onActivityResult. It acts only on this class's request
	 * code with RESULT_OK and non-null data, then shows and stores the returned URI.
	 */
	public static void getResult (Context c, int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_VIDEO_CAPTURE && resultCode == Activity.RESULT_OK) {
	        if (data != null) {
	            Toast.makeText(c, "Video saved to:\n" +
	            		data.getData(), Toast.LENGTH_LONG).show();
	            videoUri = data.getData();
	        }
		}
	}
	
	/**
	 * Resets the button to idle and drops the handler; a second call does nothing because the
	 * handler is then null.
	 */
	public void setStopReleaseHandler(){		
		if (recTimerHandler != null) {
			setStopState();
			recTimerHandler = null;
		}
	}


	private void setStartState() {
		isRecording = true;
		recTimerHandler.start();
		setContentDescription(getResources().getText(R.string.stop));
		setImageBitmap(setStopIcon());
	}
	
	public void setStopState() {
		isRecording = false;
		recTimerHandler.stop();
    setContentDescription(getResources().getText(R.string.start));
		setImageBitmap(setCameraIcon());
	}
	
	/**
	 * Sizes the icon at a quarter of the view width. Before layout the width is 0, so 36 dp is
	 * used instead, e.g. 36 × density 2.0 = 72 px.
	 */
	private Bitmap setCameraIcon() {
		if (cameraIconBitmap == null) {
			int iconSize = (int)(getWidth() * 0.25);
			if (iconSize == 0) {
				iconSize = (int) (36 * getResources().getDisplayMetrics().density);
			}
			cameraIconBitmap = getCameraIconBitmap(iconSize, Color.WHITE);
		}
		return cameraIconBitmap;
	}
	
	/**
	 * Same sizing as the camera icon but with an 18 dp fallback, so before layout the square is
	 * half the camera icon's size.
	 */
	private Bitmap setStopIcon() {
		if (cameraStopBitmap == null) {
			int iconSize = (int)(getWidth() * 0.25);
			if (iconSize == 0) {
				iconSize = (int) (18 * getResources().getDisplayMetrics().density);
			}
			cameraStopBitmap = getRectBitmap(iconSize, Color.WHITE);
		}
		return cameraStopBitmap;
	}
	
	public static Uri getVideoUri() {
		return videoUri;
	}
	
	/**
	 * Draws one filled polygon: a body from x 0 to 0.75·size between y 0.25·size and 0.75·size,
	 * plus a wedge on the right that widens to the full band. For size 36, yCircle is 108/8 = 13
	 * in integer math, so the wedge runs from (27,13)–(27,23) out to (36,9)–(36,27). Returns null
	 * for size 0.
	 */
	public static Bitmap getCameraIconBitmap(int size, int color) {
		Bitmap cameraBitmap = null;
		
		if (size != 0) {

			cameraBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
			Canvas mCanvas = new Canvas(cameraBitmap);

			Paint mLinePaint = getPaint(color);
			Path path = new Path();
			
			float sizePercentLesser = size * 0.25f; 
			float sizePercentBigger = size * 0.75f; 
			float yCircle = size * 3 / 8;
			
			path.moveTo(0, sizePercentLesser);
			path.lineTo(sizePercentBigger, sizePercentLesser);
			path.lineTo(sizePercentBigger, yCircle);
			path.lineTo(size, sizePercentLesser);
			path.lineTo(size, sizePercentBigger);
			path.lineTo(sizePercentBigger, size - yCircle);
			path.lineTo(sizePercentBigger, size - sizePercentLesser);
			path.lineTo(0, size - sizePercentLesser);
			path.close();
			
			mCanvas.drawPath(path, mLinePaint);
		} 
		return cameraBitmap;
	}
	
	/**
	 * The bitmap is 2·radius square with the circle centred in it; null for radius 0.
	 */
	public static Bitmap getCircleBitmap(int radius, int color) {
		Bitmap circleBitmap = null;
		if (radius != 0) {
			circleBitmap = Bitmap.createBitmap(radius * 2, radius * 2, Bitmap.Config.ARGB_8888);

			Canvas mCanvas = new Canvas(circleBitmap);
			Paint mLinePaint = getPaint(color);
			
			mCanvas.drawCircle(radius, radius, radius, mLinePaint);
		}
		return circleBitmap;
	}
 
	public static Bitmap getRectBitmap(int size, int color) {
		Bitmap recBitmap = null;
		if (size != 0) {
			recBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

			Canvas mCanvas = new Canvas(recBitmap);
			Paint mLinePaint = getPaint(color);
			mCanvas.drawRect(0, 0, size, size, mLinePaint);
		}
		return recBitmap;
	}
	
	private static Paint getPaint(int color) {
		Paint p = new Paint();		
		
		p.setAntiAlias(true);
		p.setColor(color);
		p.setStyle(Paint.Style.FILL);
		return p;
	}
	
	/**
	 * Maps interval n to (n+1)·300: 0 gives 300, 2 gives 900. Does nothing before init or after
	 * setStopReleaseHandler.
	 */
	public void setRecordInterval(int interval) {
		if (recTimerHandler != null) {
			recTimerHandler.setFileDuration((interval + 1) * 300);
		}
	}

	/**
	 * True only for MEDIA_MOUNTED; a read-only mount or any other state returns false.
	 */
	public static boolean isReadWrite() {
		boolean mExternalStorageAvailable = false;
		boolean mExternalStorageWriteable = false;
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// Can read and write the media
			mExternalStorageAvailable = mExternalStorageWriteable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// Can only read the media
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		} else {
			// Can't read or write
			mExternalStorageAvailable = mExternalStorageWriteable = false;

		}
		return mExternalStorageAvailable && mExternalStorageWriteable;
	}
	
	@Override
	public void onOpen() {
		// Re-enables the button 750 ms after the camera reports open, undoing the
		// setEnabled(false) in the stop path.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				setEnabled(true);
			}
		}, 750L);
	}
	
	public boolean isRecording() {
		return isRecording;
	}
}
