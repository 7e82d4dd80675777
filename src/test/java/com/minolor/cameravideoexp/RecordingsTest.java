/*
 * Checks the recordings list and the playback activity. The list test backs MediaStore with an
 * in-memory SQLite provider, inserts rows with matching files and opens the files dialog from the
 * activity. It then checks which rows appear, their order and text, and where a tap sends the
 * chosen file. The player tests build VideoActivity directly with a view intent. They drive its
 * VideoView through the Robolectric shadow and a MediaPlayer stub with a fixed frame size, and
 * check fitting, audio-focus handling, restore after recreation and finishing.
 */
package com.minolor.cameravideoexp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.minolor.cameravideoexp.camera.AutoFitVideoView;
import com.minolor.cameravideoexp.camera.CameraFeatControl;
import com.minolor.cameravideoexp.dialogs.VideoFilesDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class RecordingsTest extends AppTestBase {

    /** The device's media store, as far as the file list asks it: its videos, in SQLite. */
    public static class MediaStoreProvider extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path makes SQLiteDatabase.create build the database in memory, so nothing
            // outlives the provider instance.
            db = SQLiteDatabase.create(null);
            // Column names match the MediaStore.Video constants that addVideo writes, so the app's
            // projections, selections and sort orders run against them unchanged.
            db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, _display_name TEXT, _data TEXT,"
                    + " _size INTEGER, resolution TEXT, duration INTEGER, datetaken INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores the URI and passes projection, selection and order straight through, so
            // every query reads the one video table.
            return db.query("video", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Appends the new row id to the caller's URI, the form a content insert returns.
            return ContentUris.withAppendedId(uri, db.insert("video", null, values));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Delete and update change nothing and report zero rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Creates a file in dir and registers it through the resolver, so the row's path and size
     * agree with the file on disk. The row reaches MediaStoreProvider only once that provider is
     * registered under MediaStore.AUTHORITY.
     */
    private File addVideo(File dir, String name, String resolution, long duration, long taken) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 2048 zero bytes give the size whose formatted text the list test expects in
            // textSize.
            out.write(new byte[2048]);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.VideoColumns.DISPLAY_NAME, name);
        values.put(MediaStore.Video.VideoColumns.DATA, file.getPath());
        values.put(MediaStore.Video.VideoColumns.SIZE, file.length());
        values.put(MediaStore.Video.VideoColumns.RESOLUTION, resolution);
        values.put(MediaStore.Video.VideoColumns.DURATION, duration);
        values.put(MediaStore.Video.VideoColumns.DATE_TAKEN, taken);
        app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void filesListTheAppsRecordingsNewestFirstAndATapOffersOneToThePlayer() throws Exception {
        // Registered before start so the activity's media queries reach this provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        start();
        File dir = CameraFeatControl.getVideoDir();
        addVideo(dir, "VID_20260101_100000.mp4", "1280x720", 65000, 1000);
        File newest = addVideo(dir, "VID_20260102_100000.mp4", "1920x1080", 3725000, 2000);
        // This file has the latest date taken but lies outside the video directory, so it must not
        // be listed, and the title counts 2.
        addVideo(app.getCacheDir(), "elsewhere.mp4", "640x480", 1000, 3000);

        view(R.id.show_files_button).performClick();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Files | 2", shadowOf(dialog).getTitle().toString());
        ListView list = dialog.findViewById(R.id.files_list_view);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("VID_20260102_100000.mp4", text(row, R.id.textName));
        // 3725000 ms is 3725 s, which is 1 h 2 min 5 s, shown after the resolution as 1:02:05.
        assertEquals("1920x1080, 1:02:05", text(row, R.id.textStatus));
        assertEquals(CameraFeatControl.getSizeFormat(app, 2048), text(row, R.id.textSize));
        assertNotNull(((ImageView) row.findViewById(R.id.image)).getDrawable());
        // The row taken at 1000 comes second, behind the one taken at 2000.
        assertEquals("VID_20260101_100000.mp4", text(list.getAdapter().getView(1, null, list), R.id.textName));

        // A tap on row 0, the newest recording, opens a chooser that wraps the view intent rather
        // than the viewer itself.
        shadowOf(list).performItemClick(0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent play = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        // The data is a content URI built from the file name under the app's provider, not a file
        // path. It carries a read grant so the receiving app may open it.
        assertEquals("content://com.minolor.cameravideoexp.provider/camera_records/VID_20260102_100000.mp4",
                play.getData().toString());
        assertTrue((play.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The app's own player resolves the view intent.
        assertEquals(VideoActivity.class.getName(),
                app.getPackageManager().resolveActivity(play, 0).activityInfo.name);

        // Once the file behind row 0 is deleted, the same tap toasts not_exists instead of
        // starting anything.
        newest.delete();
        shadowOf(list).performItemClick(0);
        assertEquals(activity.getString(R.string.not_exists), ShadowToast.getTextOfLatestToast());
        // A dialog built with true acts as during recording: tapping row 1, whose file still
        // exists, only toasts recording_on_alert.
        new VideoFilesDialog(activity, true).show();
        ListView whileRecording = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.files_list_view);
        shadowOf(whileRecording).performItemClick(1);
        assertEquals(activity.getString(R.string.recording_on_alert), ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity consumes its queue, so null here shows that neither of the later
        // taps started anything.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void videoActivityPlaysItsUriFittedAndKeepsItsPlaceOverARestart() {
        Uri uri = Uri.parse("content://com.minolor.cameravideoexp.provider/camera_records/VID_1.mp4");
        ActivityController<VideoActivity> player =
                Robolectric.buildActivity(VideoActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup();
        AutoFitVideoView video = player.get().findViewById(R.id.video_view);
        ShadowVideoView shadow = shadowOf(video);
        assertEquals(uri.toString(), shadow.getVideoPath());
        // Stub player that reports a 1280x720 frame, which the view uses when it measures.
        MediaPlayer media = new MediaPlayer() {
            @Override
            public int getVideoWidth() {
                return 1280;
            }

            @Override
            public int getVideoHeight() {
                return 720;
            }
        };
        // Fires the prepared callback that the shadow captured, as a real prepare would, which
        // starts playback.
        shadow.getOnPreparedListener().onPrepared(media);
        assertTrue(video.isPlaying());
        // With at most 1000 by 1000 available, the width fills 1000 and the height keeps the frame
        // ratio: 1000 × 720 / 1280 = 562.5, truncated to 562.
        video.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        assertEquals(1000, video.getMeasuredWidth());
        assertEquals(562, video.getMeasuredHeight());

        // A transient focus loss pauses playback, and regaining focus resumes it.
        player.get().onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(video.isPlaying());
        player.get().onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(video.isPlaying());

        video.seekTo(4000);
        // Recreate destroys and rebuilds the activity, so the position has to pass through saved
        // state.
        player.recreate();
        video = player.get().findViewById(R.id.video_view);
        // The rebuilt view is prepared again, resumes at 4000 ms and stays paused.
        shadowOf(video).getOnPreparedListener().onPrepared(media);
        assertEquals(4000, video.getCurrentPosition());
        assertFalse(video.isPlaying());

        // Reaching the end of playback closes the player.
        player.get().onCompletion(media);
        assertTrue(player.get().isFinishing());
    }

    @Test
    public void videoActivityFinishesWithNoUriAndOnALastingFocusLoss() {
        // Built with no intent data, the player finishes during setup.
        assertTrue(Robolectric.buildActivity(VideoActivity.class).setup().get().isFinishing());

        VideoActivity player = Robolectric.buildActivity(VideoActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("file:///v.mp4"))).setup().get();
        assertFalse(player.isFinishing());
        // A lasting loss, unlike the transient one, finishes the activity.
        player.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertTrue(player.isFinishing());
    }
}
