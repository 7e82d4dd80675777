/*
 * Drives the app end to end on a camera2 camera: opening and the size spinner, a full record and
 * stop checked on disk, automatic parts, saved spinner choices, the info panel, and an activity
 * stop and restart. Recording needs surfaceReady first, since prepareVideoRecorder requires the
 * preview surface.
 */
package com.minolor.cameravideoexp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.MediaActionSound;
import android.preference.PreferenceManager;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaActionSound;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class Camera2MngTest extends AppTestBase {

    private boolean keepsScreenOn() {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    private String timer() {
        return this.<TextView>view(R.id.textViewTime).getText().toString();
    }

    @Test
    public void backCameraOpensIntoThePreviewAndFillsTheSizeSpinnerLargestFirst() {
        // Saved index 2 picks the third of the sorted sizes, 640 x 480. The spinner selection and
        // later the recorder width confirm it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("video_size_index", 2).commit();
        start();
        assertTrue(this.<ViewGroup>view(R.id.videoView).getChildAt(0) instanceof TextureView);
        assertTrue(log(), log().matches("(?s).*Preview is ready.*Camera opened ID 0.*"));
        Spinner sizes = view(R.id.video_out_size_spinner);
        assertEquals("1920 x 1080", sizes.getItemAtPosition(0));
        assertEquals("1280 x 720", sizes.getItemAtPosition(1));
        assertEquals("640 x 480", sizes.getItemAtPosition(2));
        assertEquals(2, sizes.getSelectedItemPosition());

        surfaceReady();
        tapRecord();
        assertEquals(640, recorder().getVideoWidth());
        // The second tap stops recording and leaves the camera open for the disconnect below.
        tapRecord();

        // A disconnect goes to onError, which closes and clears the device, so
        // prepareVideoRecorder then returns false.
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).triggerDisconnect();
        idle();
        assertTrue(log(), log().contains("Camera error"));
        assertFalse(manager().prepareVideoRecorder());
    }

    @Test
    public void aDeviceWithOnlyAFrontCameraOpensIt() {
        shadowOf(app).grantPermissions(FullscreenActivity.VIDEO_PERMISSIONS);
        // Only a front camera exists, so setCamId falls back to ids[0].
        addCamera(CameraCharacteristics.LENS_FACING_FRONT);
        launch();
        assertTrue(log(), log().contains("Camera opened ID 0"));
        String info = manager().getInfo();
        assertTrue(info, info.startsWith("Front Camera (90\u00b0)"));
    }

    @Test
    public void roundButtonRecordsAFileAndASecondTapStopsAndSavesIt() throws Exception {
        start();
        surfaceReady();
        StartStopButton button = view(R.id.startStopButton);
        tapRecord();
        ShadowMediaRecorder recorder = recorder();
        String path = recorder.getOutputPath();
        // Files go under DCIM/Camera Records and are named by date and time.
        assertTrue(path, path.matches(".*/DCIM/Camera Records/VID_\\d{8}_\\d{6}\\.mp4"));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        // With no saved index, the first and largest size, 1920 x 1080, is used at 30 fps.
        assertEquals(1920, recorder.getVideoWidth());
        assertEquals(1080, recorder.getVideoHeight());
        assertEquals(30, recorder.getVideoFrameRate());
        assertTrue(button.isRecording());
        assertEquals(activity.getText(R.string.stop), button.getContentDescription());
        assertEquals("0:00 | 0:00 (5)", timer());
        assertTrue(keepsScreenOn());
        assertEquals(1, ShadowMediaActionSound.getPlayCount(MediaActionSound.START_VIDEO_RECORDING));
        assertTrue(log(), log().matches("(?s).*Recording started \\(\\d\\d:\\d\\d:\\d\\d\\).*Free space: .*"));

        // Writes 64 bytes to the recording path, so the stop finds a saved file to report.
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(new byte[64]);
        }
        tapRecord();
        assertFalse(button.isRecording());
        // The button stays disabled right after a stop and is enabled again after one second, as
        // the end of the test checks.
        assertFalse(button.isEnabled());
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        assertEquals(activity.getText(R.string.start), button.getContentDescription());
        assertEquals(View.GONE, view(R.id.textViewTime).getVisibility());
        assertFalse(keepsScreenOn());
        assertEquals(1, ShadowMediaActionSound.getPlayCount(MediaActionSound.STOP_VIDEO_RECORDING));
        assertTrue(log(), log().contains("File saved: " + path));
        assertTrue(new File(path).exists());

        idleFor(1);
        assertTrue(button.isEnabled());
    }

    @Test
    public void aPartEndsAfterItsLengthAndTheNextOneStarts() {
        start();
        surfaceReady();
        tapRecord();
        ShadowMediaRecorder first = recorder();
        // Handler ticks come a little late under Robolectric's frames, as on a device.
        idleFor(290);
        // The default part is five minutes: there is one start at 290 s and a second by 310 s,
        // matching the "(5)" in the timer.
        assertEquals(1, count(log(), "Recording started"));
        idleFor(20);
        assertEquals(2, count(log(), "Recording started"));
        // Each part ends with its own recorder released, and a new recorder starts the next part.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, first.getState());
        assertNotSame(first, recorder());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder().getState());
        // The timer shows the total time, then the part's time and its length in minutes.
        assertTrue(timer(), timer().matches("5:\\d\\d \\| 0:\\d\\d \\(5\\)"));
    }

    @Test
    public void spinnerChoicesAreSavedAndUsedByTheNextRecording() {
        start();
        surfaceReady();
        // Both choices are stored as preferences once the selection events have run during idle.
        this.<Spinner>view(R.id.rec_time_spinner).setSelection(2);
        this.<Spinner>view(R.id.video_out_size_spinner).setSelection(1);
        idle();
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(app).getInt("recording_time_index", -1));
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("video_size_index", -1));

        tapRecord();
        assertEquals("0:00 | 0:00 (15)", timer());
        // Size index 1 is 1280 x 720. Part length 15 means the second part starts by 920 s.
        assertEquals(1280, recorder().getVideoWidth());
        idleFor(920);
        assertEquals(2, count(log(), "Recording started"));
    }

    @Test
    public void infoButtonSlidesInThePanelWithTheCameraInfoAndAgainSlidesItOut() {
        start();
        View panel = view(R.id.cam_settings_layout);
        // The panel starts invisible, and the info button toggles it.
        assertEquals(View.INVISIBLE, panel.getVisibility());
        view(R.id.info_button).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        String info = this.<EditText>view(R.id.cam_info_content).getText().toString();
        // The panel text equals getInfo, with the sizes listed largest first.
        assertEquals(manager().getInfo(), info);
        assertTrue(info, info.startsWith("Back Camera (90\u00b0)"));
        assertTrue(info, info.contains("1. 1920 x 1080\n2. 1280 x 720\n3. 640 x 480"));

        view(R.id.info_button).performClick();
        assertEquals(View.INVISIBLE, panel.getVisibility());
    }

    @Test
    public void onStopReleasesTheCameraAndOnStartSetsItUpAgain() {
        start();
        surfaceReady();
        tapRecord();
        ShadowMediaRecorder recorder = recorder();
        // Pausing and stopping the activity ends the recording and releases both the recorder and
        // the camera.
        controller.pause().stop();
        idle();
        assertFalse(this.<StartStopButton>view(R.id.startStopButton).isRecording());
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        assertTrue(log(), log().contains("Camera released"));

        // Restarting opens the camera a second time, and the preview surface must be handed over
        // again before recording.
        controller.start().resume();
        idle();
        assertEquals(2, count(log(), "Camera opened ID 0"));
        surfaceReady();
        tapRecord();
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder().getState());
    }
}
