/*
 * Test base for the app under Robolectric. start grants the permissions, registers camera "0" and
 * launches the activity. Helpers then hand over the preview surface, tap the record button, and
 * read the log, the manager and its recorder. The main looper is idled after each step, because
 * camera callbacks and view work are posted to it.
 */
package com.minolor.cameravideoexp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.util.Size;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.minolor.cameravideoexp.camera.CameraFeatControl;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * Starts FullscreenActivity as the app is started, on a back camera with three sizes that
 * Robolectric's camera2 shadows provide, and reads what the app shows.
 */
abstract class AppTestBase {
    final Application app = RuntimeEnvironment.getApplication();
    ActivityController<FullscreenActivity> controller;
    FullscreenActivity activity;

    void addBackCamera() {
        addCamera(CameraCharacteristics.LENS_FACING_BACK);
    }

    /** Camera "0", facing the given way. */
    void addCamera(int facing) {
        // The shadow's characteristics carry only what is set here: facing, a 90 degree sensor and
        // three output sizes.
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadow.extract(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, facing);
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        // The sizes are added out of area order, so tests can check the largest-first sort.
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(new Size(1280, 720)).addOutputSize(new Size(1920, 1080))
                .addOutputSize(new Size(640, 480)).build());
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", characteristics);
    }

    /** With the video permissions granted, mounted storage and a back camera: created, started, resumed. */
    FullscreenActivity start() {
        shadowOf(app).grantPermissions(FullscreenActivity.VIDEO_PERMISSIONS);
        addBackCamera();
        return launch();
    }

    FullscreenActivity launch() {
        // As on a device, DCIM lies in the external storage's root.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // setup() runs create, start and resume, and makes the activity visible.
        controller = Robolectric.buildActivity(FullscreenActivity.class).setup();
        activity = controller.get();
        // Lets the posted camera-open callback run, so the camera is open when launch returns.
        idle();
        return activity;
    }

    /** The platform hands the preview's surface to the camera manager. */
    void surfaceReady() {
        // Camera2Mng puts its TextureView as child 0 of the frame.
        TextureView preview = (TextureView) this.<ViewGroup>view(R.id.videoView).getChildAt(0);
        // Any texture and size will do here; Camera2Mng ignores the width and height passed.
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 480);
        idle();
    }

    void tapRecord() {
        view(R.id.startStopButton).performClick();
        idle();
    }

    @SuppressWarnings("unchecked")
    <T extends View> T view(int id) {
        return (T) activity.findViewById(id);
    }

    String log() {
        return this.<EditText>view(R.id.log_content).getText().toString();
    }

    CameraFeatControl manager() {
        // Reads the activity's current manager by reflection.
        return ReflectionHelpers.getField(activity, "cameraManager");
    }

    ShadowMediaRecorder recorder() {
        // Reads the manager's current recorder, which is a new object for each recording part.
        MediaRecorder recorder = ReflectionHelpers.getField(manager(), "mMediaRecorder");
        return shadowOf(recorder);
    }

    static void idle() {
        // Runs only the tasks already due; idleFor also moves the clock forward, so delayed tasks
        // fire.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static int count(String text, String part) {
        // Counts literal occurrences. Splitting with limit -1 keeps trailing empty strings, so "a
        // b a" split on "a" gives ["", " b ", ""], which has length 3 and a count of 2.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }
}
