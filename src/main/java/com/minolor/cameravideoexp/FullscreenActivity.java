/*
 * Hosts the camera preview and recording controls, lets the screen turn on and show over the lock
 * screen, and shows a log panel and a slide-in settings panel. onCreate finds the views and wires
 * their listeners. onStart builds the camera manager through setCameraMngAndUi and loads saved
 * preferences into the controls, while onPause or onStop release the capture button and the
 * manager. The manager reports back through onLog and onSetVideoSizes, and each settings change is
 * written back through CameraFeatControl's static setters. A permission request ends in
 * onRequestPermissionsResult, which reruns setCameraMngAndUi only when every requested permission
 * is granted.
 */
package com.minolor.cameravideoexp;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.minolor.cameravideoexp.camera.CameraFeatControl;
import com.minolor.cameravideoexp.camera.LayoutAnimation;
import com.minolor.cameravideoexp.dialogs.ConfirmationDialog;
import com.minolor.cameravideoexp.dialogs.ErrorDialog;
import com.minolor.cameravideoexp.dialogs.MoreDialog;
import com.minolor.cameravideoexp.dialogs.VideoFilesDialog;
import com.minolor.cameravideoexp.imageworker.CacheImageWorker;
import com.minolor.cameravideoexp.pickc.ColorPickerDialog;
import com.minolor.cameravideoexp.pickc.OnColorSelectListener;
import com.minolor.cameravideoexp.util.SystemUiHider;

/**
 * An example full-screen activity that shows and hides the system UI (i.e.
 * status bar and navigation/system bar) with user interaction.
 * <p/>
 * It need
 * <ul>
 * <li>{@link android.Manifest.permission#CAMERA} for Camera video</li>
 * <li>{@link android.Manifest.permission#RECORD_AUDIO} for Audio Recorder</li>
 * <li>{@link android.Manifest.permission#WRITE_EXTERNAL_STORAGE} for Data store</li>
 * </ul>
 *
 */
@SuppressLint("NewApi")
public class FullscreenActivity extends FragmentActivity implements CameraFeatControl.OnLogUpdate, ActivityCompat.OnRequestPermissionsResultCallback {
    private static final String TAG = "Fullscreen_Camera_Activity";
    private final static boolean DEBUG = false;

    /**
     * Fragment tag shared by the confirmation and error dialogs of the permission flow.
     */
    public final static String FRAGMENT_DIALOG = "dialog";
    /**
     * Request code that onRequestPermissionsResult matches to tell its own permission results
     * apart.
     */
    public static final int REQUEST_VIDEO_PERMISSIONS = 1;

    /**
     * The length of this array is compared with grantResults, so a result array of any other size
     * counts as a failed request.
     */
    public static final String[] VIDEO_PERMISSIONS =
            {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};


    /**
     * Whether the system UI should be hidden shortly after start.
     */
    private static final boolean HIDE_ON_START = false;

    /**
     * Whether a click on the log layout toggles the system UI.
     */
    private static final boolean TOGGLE_ON_CLICK = true;

    /**
     * Flags passed to {@link SystemUiHider#getInstance}.
     */
    private static final int HIDER_FLAGS = 1;

    /**
     * Whether the system UI should be auto-hidden after user interaction.
     */
    private static final boolean AUTO_HIDE = false;

    /**
     * If {@link #AUTO_HIDE} is set, the number of milliseconds to wait after
     * user interaction before hiding the system UI.
     */
    private static final int AUTO_HIDE_DELAY_MILLIS = 3000;

    /**
     * Current camera management component
     */
    private CameraFeatControl cameraManager;

    private CheckBox showLogCheck;
    private ImageButton setLogTextColor;
    private Spinner recTimeSpinner;
    private Spinner videoOutSizeSpinner;
    private ViewGroup videoFrame;
    private EditText logView;
    private EditText infoView;
    private TextView recordsTimerView;
    private StartStopButton captureButton;
    /**
     * True while the settings panel is open; the info button and a click on the log layout both
     * flip it and must keep it in step with the panel's visibility.
     */
    private boolean isShowingInfo = false;

    /**
     * Static, so one handler and its pending hide callbacks are shared by every instance of this
     * activity.
     */
    private static final Handler mHideHandler = new Handler();
    /**
     * Static, so the chosen color outlives an instance; setCameraMngAndUi replaces it from
     * preferences and the color picker replaces it on selection.
     */
    private static int mLogTextColor = Color.parseColor("#164F4F");
    /**
     * The instance of the {@link SystemUiHider} for this activity.
     */
    private SystemUiHider mSystemUiHider;

    /**
     * Only finds views and attaches listeners; the camera manager is built later in onStart, so
     * camera-dependent listeners null-check cameraManager.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen);
        //work from 8.1 API
        if (FullscreenActivity.hasOMR1()) {
            setTurnScreenOn(true);
            setShowWhenLocked(true);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
        // Adds the keyguard window flags to this activity's window and, on old releases, creates
        // the keyguard lock that onResume and onPause use.
        KeyGuardLockManager.registerInstance(this);
        //init Cache Image management
        CacheImageWorker.getInstance(getApplicationContext());
        //check status of storage
        if (!StartStopButton.isReadWrite())
            Toast.makeText(this, R.string.storage_na, Toast.LENGTH_LONG).show();
        /** The view to show current log */
        LinearLayout logLayout = findViewById(R.id.logSettingsLayout);
        /** base layout for the layout with buttons. it can be hidden in full screen mode */
        final View controlsView = findViewById(R.id.fullscreen_content_controls);
        /** layout for showing settings */
        final LinearLayout settingLayout = findViewById(R.id.cam_settings_layout);
        // isShowingInfo starts false, so the panel starts invisible and the info button opens it
        // first.
        settingLayout.setVisibility(isShowingInfo ? View.VISIBLE : View.INVISIBLE);

        logView = findViewById(R.id.log_content);
        logView.setCursorVisible(false);
        // The log starts with the current date, and onLog appends each later entry below it.
        logView.setText(CameraFeatControl.getCurrentDate());
        infoView = findViewById(R.id.cam_info_content);
        infoView.setCursorVisible(false);
        recordsTimerView = findViewById(R.id.textViewTime);
        // Left without an adapter or listener here; onSetVideoSizes fills it once the camera
        // manager reports its sizes.
        videoOutSizeSpinner = findViewById(R.id.video_out_size_spinner);
        // init settings info
        showLogCheck = findViewById(R.id.checkBoxShowLog);
        // Attached before setCameraMngAndUi loads the saved state, so loading a different state
        // fires this listener, which writes the same value back.
        showLogCheck.setOnCheckedChangeListener(showLogCheckListener);
        setLogTextColor = findViewById(R.id.selectTextColorButton);
        setLogTextColor.setOnClickListener(mChangeColorClickListener);
        // time duration intervals of recording files
        recTimeSpinner = findViewById(R.id.rec_time_spinner);
        // setCameraMngAndUi later selects the saved index, which fires this listener and reapplies
        // that same interval to the button.
        recTimeSpinner.setOnItemSelectedListener(recTimeSpinnerListener);
        videoFrame = findViewById(R.id.videoView);
        captureButton = findViewById(R.id.startStopButton);
        final Button showFilesButton = findViewById(R.id.show_files_button);
        showFilesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is told whether recording is under way when it opens.
                VideoFilesDialog videoFilesDialog = new VideoFilesDialog(FullscreenActivity.this, captureButton.isRecording());
                videoFilesDialog.show();
            }
        });

        final Button infoButton = findViewById(R.id.info_button);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing starts the hide animation and then makes the panel invisible; opening
                // refreshes the info text first so the panel never shows stale data.
                if (isShowingInfo) {
                    isShowingInfo = false;
                    LayoutAnimation.start(view.getContext(), false, view, settingLayout);
                    settingLayout.setVisibility(View.INVISIBLE);
                } else {
                    isShowingInfo = true;
                    showInfo();
                    LayoutAnimation.start(view.getContext(), true, view, settingLayout);
                }
            }
        });
        //open Dialog with about info
        final Button moreButton = findViewById(R.id.more_button);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MoreDialog moreDlg = new MoreDialog(FullscreenActivity.this, captureButton.isRecording());
                moreDlg.show();
            }
        });

        // TOGGLE_ON_CLICK is a constant true, so this block always runs and mSystemUiHider is
        // always set, which mHideRunnable relies on.
        if (TOGGLE_ON_CLICK) {
            // Set up an instance of SystemUiHider to control the system UI for
            // this activity.
            mSystemUiHider = SystemUiHider.getInstance(this, logLayout, HIDER_FLAGS);
            mSystemUiHider.setup();
            mSystemUiHider.setOnVisibilityChangeListener(new SystemUiHider.OnVisibilityChangeListener() {
                // Cached values.
                int mControlsHeight;
                int mShortAnimTime;

                @Override
                @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
                public void onVisibilityChange(boolean visible) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                        // If the ViewPropertyAnimator API is available
                        // (Honeycomb MR2 and later), use it to animate the
                        // in-layout UI controls at the bottom of the
                        // screen.
                        if (mControlsHeight == 0) {
                            mControlsHeight = controlsView.getHeight();
                        }
                        if (mShortAnimTime == 0) {
                            mShortAnimTime = getResources().getInteger(
                                    android.R.integer.config_shortAnimTime);
                        }
                        // Hiding slides the controls down by their own height, off the bottom
                        // edge; showing moves them back to offset 0.
                        controlsView.animate()
                                .translationY(visible ? 0 : mControlsHeight)
                                .setDuration(mShortAnimTime);
                    } else {
                        // If the ViewPropertyAnimator APIs aren't
                        // available, simply show or hide the in-layout UI
                        // controls.
                        controlsView.setVisibility(visible ? View.VISIBLE : View.GONE);
                    }
                }
            });

            // Set up the user interaction to manually show or hide the system UI.
            logLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Besides toggling the system UI, a click also closes the settings panel if it
                    // is open, so the panel does not stay over the changed layout.
                    mSystemUiHider.toggle();
                    if (isShowingInfo) {
                        isShowingInfo = false;
                        LayoutAnimation.start(FullscreenActivity.this, false, infoButton, settingLayout);
                        settingLayout.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    @Override
    protected void onStart() {
        // Runs on every start because onStop releases the manager, so a fresh one is needed each
        // time the activity becomes visible.
        super.onStart();
        //set up all components
        setCameraMngAndUi();
    }

    private void setCameraMngAndUi() {
        // A null manager means the camera could not be set up; the user sees a toast and the
        // activity closes.
        cameraManager = CameraFeatControl.getInstance(this, videoFrame);
        if (cameraManager == null) {
            Toast.makeText(this, "Camera Manager is invalid!", Toast.LENGTH_LONG).show();
            finish();
        } else {
            //set up button...
            captureButton.init(recordsTimerView, cameraManager);
            captureButton.setRecordInterval(CameraFeatControl.getRecTimeIndex());
            StartStopButton.keepScreenOnOff(this, false);

            //load preferences value to the UI controls
            recTimeSpinner.setSelection(CameraFeatControl.getRecTimeIndex());
            showLogCheck.setChecked(CameraFeatControl.getShowLog());
            logView.setVisibility(CameraFeatControl.getShowLog() ? View.VISIBLE : View.GONE);
            // The current color is passed in, and the result replaces it.
            mLogTextColor = CameraFeatControl.getPreferencesLogTextColor(mLogTextColor);
            setColorDrawable(mLogTextColor);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with reenableKeyguard in onPause; both only act below API 13, where a keyguard
        // lock exists.
        KeyGuardLockManager.disableKeyguard();
    }

    @Override
    protected void onPause() {
        // When finishing, release happens here and onStop skips it; otherwise onStop does it, so
        // each stop cycle releases only once.
        if (isFinishing())
            release();
        super.onPause();
        KeyGuardLockManager.reenableKeyguard();
    }

    @Override
    protected void onStop() {
        if (!isFinishing())
            release();
        super.onStop();
    }

    private void release() {
        // Both guards cover a failed start, where cameraManager is null and finish() has been
        // called.
        if (captureButton != null)
            captureButton.setStopReleaseHandler();
        if (cameraManager != null)
            cameraManager.release();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is delegated to StartStopButton.getResult, whatever its request code.
        StartStopButton.getResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Touch listener for in-layout UI controls; it does not consume the event.
     */
    final View.OnTouchListener mDelayHideTouchListener = new View.OnTouchListener() {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            return false;
        }
    };

    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            // Relies on mSystemUiHider, which the TOGGLE_ON_CLICK block in onCreate always sets.
            mSystemUiHider.hide();
        }
    };

    /**
     * Schedules a call to hide() in [delay] milliseconds, canceling any
     * previously scheduled calls.
     */
    private void delayedHide(int delayMillis) {
        // Removing first keeps at most one pending hide, so the delay counts from the latest call.
        mHideHandler.removeCallbacks(mHideRunnable);
        mHideHandler.postDelayed(mHideRunnable, delayMillis);
    }

    /**
     * Select RecTimeSpinner listener
     */
    private final AdapterView.OnItemSelectedListener recTimeSpinnerListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int itemIndex, long l) {
            // The index is saved to preferences and then applied to the button, which may still be
            // null if the spinner fires before onCreate assigns it.
            CameraFeatControl.setRecTimeIndex(itemIndex);
            if (captureButton != null)
                captureButton.setRecordInterval(itemIndex);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
            //nothing to do, just use defaults
        }
    };

    /**
     * Attached in onSetVideoSizes only after the adapter is set; its position indexes the size
     * list passed there.
     */
    private final AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            if (cameraManager != null)
                cameraManager.saveVideoSize(pos);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            //nothing to do, just use defaults
        }
    };

    /**
     * Save Show Log state
     */
    private final CompoundButton.OnCheckedChangeListener showLogCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The choice is saved first, then the log view is shown or removed from layout to
            // match.
            CameraFeatControl.setShowLog(isChecked);
            if (logView != null)
                logView.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        }
    };

    /**
     * Save and change text color
     */
    private final View.OnClickListener mChangeColorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The dialog opens on the current color and reports the choice to
            // mColorSelectListener.
            new ColorPickerDialog(FullscreenActivity.this, mLogTextColor, mColorSelectListener, R.string.select_color).show();
        }
    };

    private final OnColorSelectListener mColorSelectListener = new OnColorSelectListener() {
        @Override
        public void colorSelect(int color) {
            // The color is stored in the static field, saved to preferences, then applied to both
            // the button swatch and the log text.
            mLogTextColor = color;
            CameraFeatControl.saveLogTextColor(mLogTextColor);
            setColorDrawable(mLogTextColor);
        }
    };

    /**
     * show Record Info
     */
    private void showInfo() {
        // The text is read from the manager each time the panel opens, so it reflects the
        // manager's current state.
        if (cameraManager != null && infoView != null) {
            infoView.setText(cameraManager.getInfo());
        }
    }

    @Override
    public void onLog(final String log) {
        if (logView != null)
            logView.post(new Runnable() {
                @Override
                public void run() {
                    // Each entry goes on its own bullet line, and moving the cursor to the end
                    // scrolls the view to the newest entry.
                    logView.append("\n \u2022 " + log);
                    logView.setSelection(logView.getText().length());
                }
            });
    }

    @Override
    public void onSetVideoSizes(String[] videoSizesStr) {
        // A new adapter replaces any earlier one, the saved size index is selected, and only then
        // is the listener attached.
        if (videoOutSizeSpinner != null) {
            ArrayAdapter<CharSequence> adapter =
                    new ArrayAdapter<CharSequence>(this,
                            android.R.layout.simple_spinner_item, videoSizesStr);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            videoOutSizeSpinner.setAdapter(adapter);
            videoOutSizeSpinner.setSelection(CameraFeatControl.getVideoSizeIndex());
            videoOutSizeSpinner.setOnItemSelectedListener(spinnerListener);
        }
    }

    /**
     * set up circle drawable with custom color
     */
    private void setColorDrawable(int color) {
        if (setLogTextColor != null && logView != null) {
            // Converts 7 density-independent pixels to pixels, e.g. density 2.0 gives (int)(7 *
            // 2.0) = 14, used as the circle size for the swatch drawn in the chosen color.
            final float scale = getResources().getDisplayMetrics().density;
            int rb = (int) (7 * scale);
            setLogTextColor.setImageBitmap(StartStopButton.getCircleBitmap(rb, color));
            logView.setTextColor(color);
        }
    }

    @SuppressLint("NewApi")
    private boolean shouldShowRequestPermissionRationale(String[] permissions) {
        for (String permission : permissions) {
            if (shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }

    @SuppressLint("NewApi")
    public void requestVideoPermissions() {
        // If any permission needs a rationale the confirmation dialog is shown instead of the
        // system prompt; otherwise all three are requested at once.
        if (shouldShowRequestPermissionRationale(VIDEO_PERMISSIONS)) {
            new ConfirmationDialog().show(getSupportFragmentManager(), FRAGMENT_DIALOG);
        } else {
            requestPermissions(VIDEO_PERMISSIONS, REQUEST_VIDEO_PERMISSIONS);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_VIDEO_PERMISSIONS) {
            // A result array of another size, such as an empty one from an interrupted request, is
            // treated as a failure.
            if (grantResults.length == VIDEO_PERMISSIONS.length) {
                boolean res = true;
                // The first denied permission shows the error dialog and ends the loop, so at most
                // one dialog appears per result.
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        ErrorDialog.newInstance(getString(R.string.permission_request))
                                .show(getSupportFragmentManager(), FRAGMENT_DIALOG);
                        res = false;
                        break;
                    }
                }
                if (res) {
                    // Only when every permission is granted is the camera manager built again and
                    // the UI reloaded.
                    setCameraMngAndUi();
                }
            } else {
                ErrorDialog.newInstance(getString(R.string.permission_request))
                        .show(getSupportFragmentManager(), FRAGMENT_DIALOG);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * True on API 27 (Android 8.1) and later, where the activity has its own turn-screen-on and
     * show-when-locked methods.
     */
    public static boolean hasOMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1;
    }
}
