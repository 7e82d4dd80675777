/*
 * Launches the app through its launcher intent under Robolectric, with video permissions granted
 * and a back camera added, then checks the log and the main controls of FullscreenActivity.
 */
package com.minolor.cameravideoexp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.Spinner;

import com.minolor.cameravideoexp.camera.CameraFeatControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app as the launcher does: README's start command runs this. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

    @Test
    public void launcherIntentStartsTheCameraScreen() {
        // Granted before the activity is built, because setup() drives its lifecycle straight
        // away.
        org.robolectric.Shadows.shadowOf(app).grantPermissions(FullscreenActivity.VIDEO_PERMISSIONS);
        addBackCamera();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The manifest's launcher entry must resolve to FullscreenActivity, or the rest would test
        // the wrong screen.
        assertEquals(FullscreenActivity.class.getName(), launch.getComponent().getClassName());

        controller = Robolectric.buildActivity(FullscreenActivity.class, launch).setup();
        activity = controller.get();
        idle();

        // Only the first ten characters of the current date are compared, so the log's first line
        // must begin with that prefix.
        String date = CameraFeatControl.getCurrentDate().substring(0, 10);
        assertTrue(log(), log().startsWith(date));
        assertTrue(log(), log().contains("Camera opened ID 0"));
        assertNotNull(this.<StartStopButton>view(R.id.startStopButton));
        // The spinners must hold exactly four and three entries.
        assertEquals(4, this.<Spinner>view(R.id.rec_time_spinner).getCount());
        assertEquals(3, this.<Spinner>view(R.id.video_out_size_spinner).getCount());
        for (int id : new int[] {R.id.show_files_button, R.id.info_button, R.id.more_button})
            assertTrue(this.<Button>view(id).isShown());
    }
}
