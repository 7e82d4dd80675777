/*
 * Tests CameraMng, the old-API manager, which the test builds directly on the activity's frame
 * after launch. It covers preview, size list, measuring, recording and stop, info and a server
 * error, plus a front-only device. Robolectric's ShadowCamera supplies the camera and its
 * parameters.
 */
package com.minolor.cameravideoexp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.minolor.cameravideoexp.camera.AutoFitSurfaceView;
import com.minolor.cameravideoexp.camera.CameraFeatControl;
import com.minolor.cameravideoexp.camera.CameraInfoFeat;
import com.minolor.cameravideoexp.camera.CameraMng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

/** Devices below API 21: CameraMng on the camera that Robolectric's ShadowCamera provides. */
@RunWith(RobolectricTestRunner.class)
public class CameraMngTest extends AppTestBase {

    /** Starts the app on a device whose only old-API camera, 0, faces the given way. */
    private void launchWithCamera(int facing) {
        // The camera info and camera feature are registered after launch, so they serve the
        // CameraMng that each test builds.
        shadowOf(app).grantPermissions(FullscreenActivity.VIDEO_PERMISSIONS);
        launch();
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
    }

    @Test
    public void oldCameraPreviewsListsSizesRecordsAndHandlesErrors() {
        launchWithCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
        // Registers an 800 x 600 H.264 high-quality profile for camera 0 before the manager is
        // built.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(
                0, CamcorderProfile.QUALITY_HIGH, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
                8000000, 30, 800, 600, MediaRecorder.AudioEncoder.AAC, 96000, 44100, 2));

        ViewGroup frame = view(R.id.videoView);
        CameraMng manager = new CameraMng(frame);
        idle();
        assertTrue(log(), log().matches("(?s).*Camera opened ID 0.*Preview is ready.*"));
        Spinner sizes = view(R.id.video_out_size_spinner);
        // Three sizes, listed largest first.
        assertEquals(3, sizes.getCount());
        assertEquals("800 x 600", sizes.getItemAtPosition(0));
        assertEquals("640 x 480", sizes.getItemAtPosition(1));
        assertEquals("320 x 240", sizes.getItemAtPosition(2));

        Camera camera = ReflectionHelpers.getField(manager, "mCamera");
        AutoFitSurfaceView preview = (AutoFitSurfaceView) frame.getChildAt(0);
        // Calls the surface callbacks by hand; surfaceCreated makes AutoFitSurfaceView start the
        // camera's preview.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks())
            callback.surfaceCreated(preview.getHolder());
        assertTrue(shadowOf(camera).isPreviewing());
        int exactly800 = View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY);
        // With exactly 800 x 800 given and a 4:3 preview ratio, 800 * 4 / 3 = 1066 exceeds 800.
        // The view therefore keeps width 800 and measures 800 * 3 / 4 = 600 high.
        preview.measure(exactly800, exactly800);
        assertEquals(600, preview.getMeasuredHeight());

        // Index 1 is 640 x 480 in the list above.
        manager.saveVideoSize(1);
        assertTrue(manager.prepareVideoRecorder());
        assertTrue(manager.start());
        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) ReflectionHelpers.getField(manager, "mMediaRecorder"));
        assertTrue(recorder.getOutputPath(), recorder.getOutputPath().matches(".*/DCIM/Camera Records/VID_\\d{8}_\\d{6}\\.mp4"));
        assertEquals(640, recorder.getVideoWidth());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        final boolean[] reopened = {false};
        // The open listener must fire when stop hands the camera back to preview.
        manager.setOpenCameraListener(new CameraFeatControl.OnCameraOpen() {
            @Override
            public void onOpen() {
                reopened[0] = true;
            }
        });
        manager.stop();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        assertTrue(reopened[0]);

        String text = manager.getInfo();
        // getInfo returns CameraInfoFeat's text for this camera with id 0.
        assertEquals(CameraInfoFeat.getCameraParams(activity, camera, 0), text);
        assertTrue(text, text.startsWith("Back Camera (90\u00b0)"));

        // A server-died error releases the camera and logs both the code and its name.
        manager.onError(Camera.CAMERA_ERROR_SERVER_DIED, camera);
        idle();
        assertTrue(shadowOf(camera).isReleased());
        assertTrue(log(), log().contains("Camera error 100 (Server died)"));
    }

    @Test
    public void aDeviceWithOnlyAFrontCameraOpensIt() {
        launchWithCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
        new CameraMng(this.<ViewGroup>view(R.id.videoView));
        idle();
        // The only camera, the front one with id 0, is the one opened.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(log(), log().contains("Camera opened ID 0"));
    }
}
