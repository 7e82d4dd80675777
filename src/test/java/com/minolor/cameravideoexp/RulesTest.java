/*
 * Checks rules kept by helpers around the main screen. These are the record timer's splitting into
 * parts and its stop on low storage, the free-space check on old API levels, and preference
 * defaults. They also cover the handling of saved files, the keyguard window flags, the wake lock
 * and reading a video's frame size. The timer test swaps in a counting camera manager and calls
 * the button's handler directly, one call per second, instead of waiting on the looper.
 */
package com.minolor.cameravideoexp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.minolor.cameravideoexp.camera.CameraFeatControl;
import com.minolor.cameravideoexp.camera.CameraInfoFeat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class RulesTest extends AppTestBase {

    /** A camera manager that only counts what the timer asks of it; its storage is low on demand. */
    static class CountingManager extends CameraFeatControl {
        int prepared, started, stopped;
        boolean lowMemory, prepareFails;

        /**
         * Release hooks do nothing, so no real camera or recorder is touched.
         */
        @Override public void release() { }
        @Override public void stop() { stopped++; }
        @Override public String getInfo() { return ""; }
        @Override public void releaseMediaRecorder() { }
        @Override public boolean start() { started++; return true; }
        @Override public boolean prepareVideoRecorder() { prepared++; return !prepareFails; }
        @Override public boolean isLowMemory() { return lowMemory; }
    }

    @Test
    public void recordsHandlerEndsEachPartOnTimeRetriesAFailedStartAndStopsAllOnLowMemory() {
        start();
        TextView timer = new TextView(activity);
        StartStopButton button = new StartStopButton(activity);
        CountingManager manager = new CountingManager();
        button.init(timer, manager);
        // Interval index 0; the counts below show each part then ending every 300 ticks.
        button.setRecordInterval(0);
        button.performClick();
        assertTrue(button.isRecording());
        // Reads the private handler so ticks can be delivered one at a time through handleMessage,
        // with a null message.
        RecordsHandler ticks = ReflectionHelpers.getField(button, "recTimerHandler");

        for (int second = 1; second < 300; second++)
            ticks.handleMessage(null);
        assertEquals(0, manager.stopped);
        manager.prepareFails = true;
        // Tick 300 ends the first part, but the next prepare fails, giving a stop with no new
        // start.
        ticks.handleMessage(null);
        assertEquals(1, manager.stopped);
        assertEquals(1, manager.started);
        manager.prepareFails = false;
        // Tick 301 retries and the start succeeds.
        ticks.handleMessage(null);
        assertEquals(2, manager.started);
        // Ticks 302 to 3725 end parts at 600, 900 and so on up to 3600, eleven more stops and
        // starts: 12 stops and 13 starts in all.
        for (int second = 302; second <= 3725; second++)
            ticks.handleMessage(null);
        // 3725 s is 62:05 in total. The current part began at 3600 and has run 125 s, shown as
        // 2:05.
        assertEquals("62:05 | 2:05 (5)", timer.getText().toString());
        assertEquals(12, manager.stopped);
        assertEquals(13, manager.started);

        manager.lowMemory = true;
        // On low storage, one tick stops once, turns recording off, hides the timer and leaves no
        // message 77 pending.
        ticks.handleMessage(null);
        assertEquals(13, manager.stopped);
        assertFalse(button.isRecording());
        assertEquals(View.GONE, timer.getVisibility());
        assertFalse(ticks.hasMessages(77));

        // Storage that runs low while recording does not keep a tap from stopping.
        manager.lowMemory = false;
        // Restarts recording while storage is fine.
        button.performClick();
        manager.lowMemory = true;
        // Low storage does not block a stop by tap; this gives the 14th stop.
        button.performClick();
        assertFalse(button.isRecording());
        assertEquals(14, manager.stopped);
    }

    @Test
    public void freeSpaceBeforeApi9CountsPastTwoGigabytes() {
        start();
        // Over a million available blocks means more free bytes than a 32-bit int holds, and that
        // count must not wrap into a low reading.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 21, 1 << 20, 1 << 20);
        int sdk = Build.VERSION.SDK_INT;
        // FROYO is API 8, forcing the pre-API-9 branch. The finally restores the static field so
        // later tests see the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.FROYO);
        try {
            assertFalse(manager().isLowMemory());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void preferencesDefaultAndAStoredColourOfZeroCountsAsUnset() {
        start();
        // With nothing stored, both indexes default to 0 and the log is hidden.
        assertEquals(0, CameraFeatControl.getVideoSizeIndex());
        assertEquals(0, CameraFeatControl.getRecTimeIndex());
        assertFalse(CameraFeatControl.getShowLog());
        // A stored 0 counts as no colour: the getter returns its default and also writes that
        // default back to the preference.
        CameraFeatControl.saveLogTextColor(0);
        assertEquals(Color.RED, CameraFeatControl.getPreferencesLogTextColor(Color.RED));
        assertEquals(Color.RED, PreferenceManager.getDefaultSharedPreferences(app).getInt("log_text_color", 0));
        CameraFeatControl.saveLogTextColor(Color.GREEN);
        assertEquals(Color.GREEN, CameraFeatControl.getPreferencesLogTextColor(Color.BLUE));
    }

    @Test
    public void checkSavedFileDeletesAnEmptyFileAndKeepsAndScansAFullOne() throws Exception {
        start();
        File dir = CameraFeatControl.getVideoDir();
        dir.mkdirs();
        File empty = new File(dir, "VID_empty.mp4");
        empty.createNewFile();
        // An empty file is deleted. The one-byte file is kept, logged as saved and passed to the
        // media scanner. A missing path adds no log entry after that.
        manager().checkSavedFile(empty.getPath());
        File full = new File(dir, "VID_full.mp4");
        try (FileOutputStream out = new FileOutputStream(full)) {
            out.write(1);
        }
        manager().checkSavedFile(full.getPath());
        manager().checkSavedFile(new File(dir, "VID_gone.mp4").getPath());
        idle();
        assertFalse(empty.exists());
        assertTrue(full.exists());
        // Log entries are bullet lines stamped hh:mm:ss, and matches anchors the saved entry as
        // the last one.
        assertTrue(log(), log().matches("(?s).*Empty file deleted\n \u2022 \\(\\d\\d:\\d\\d:\\d\\d\\) File saved: " + full.getPath()));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(full.getPath()));
        assertFalse(ShadowMediaScannerConnection.getSavedPaths().contains(empty.getPath()));
    }

    @Test
    public void keyguardFlagsAndTheWakeLockAndTheVideoFrameSize() {
        start();
        int flags = activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
        assertTrue((flags & WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD) != 0);
        KeyGuardLockManager.wakeLockAcquire(activity);
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        // A second acquire while the lock is held reuses the same lock instead of making another.
        KeyGuardLockManager.wakeLockAcquire(activity);
        assertSame(lock, ShadowPowerManager.getLatestWakeLock());
        KeyGuardLockManager.wakeLockRelease();
        assertFalse(lock.isHeld());

        // Registers a 320x240 frame at time 1 for the path, and the frame size is read from it.
        ShadowMediaMetadataRetriever.addFrame("/sdcard/v.mp4", 1, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        assertArrayEquals(new int[] {320, 240}, CameraInfoFeat.getVideoFrameSize("/sdcard/v.mp4"));
    }
}
