/*
 * Exercises the main screen's controls through the activity built by the base class. The tests
 * cover the persisted show-log checkbox, the log colour picker, and tapping the log area to hide
 * or show the system UI and controls. They also cover the More menu with its About text, and the
 * result and launch of external video capture. Dialogs are read back through Robolectric's
 * latest-dialog shadows and toasts through ShadowToast. idle or idleFor runs posted work before
 * the assertions.
 */
package com.minolor.cameravideoexp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.minolor.cameravideoexp.dialogs.MoreDialog;
import com.minolor.cameravideoexp.pickc.ColorPickerDialog;
import com.minolor.cameravideoexp.pickc.ColorPickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class ScreenTest extends AppTestBase {

    /**
     * The log text view, whose visibility and text colour the settings drive.
     */
    private EditText logView() {
        return view(R.id.log_content);
    }

    @Test
    public void showLogBoxIsSavedShowsOrHidesTheLogAndComesBackOnTheNextStart() {
        start();
        CheckBox box = view(R.id.checkBoxShowLog);
        assertEquals(View.GONE, logView().getVisibility());
        box.setChecked(true);
        // Checking the box writes show_log at once and shows the log.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("show_log", false));
        assertEquals(View.VISIBLE, logView().getVisibility());

        // Tears the activity down fully, and launch builds a new one, so the checkbox and the
        // log's visibility must come from the stored preference.
        controller.pause().stop().destroy();
        launch();
        assertTrue(this.<CheckBox>view(R.id.checkBoxShowLog).isChecked());
        assertEquals(View.VISIBLE, logView().getVisibility());
        this.<CheckBox>view(R.id.checkBoxShowLog).setChecked(false);
        assertEquals(View.GONE, logView().getVisibility());
    }

    /**
     * Opens the picker from its button. The picker view is the first child of the content's first
     * child, so a change to the dialog layout breaks this lookup.
     */
    private ColorPickerView openPicker() {
        view(R.id.selectTextColorButton).performClick();
        idle();
        ColorPickerDialog dialog = (ColorPickerDialog) ShadowDialog.getLatestDialog();
        ViewGroup content = dialog.findViewById(android.R.id.content);
        return (ColorPickerView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    /**
     * Sends one single-pointer event at (x, y), with zero times and no meta state, straight into
     * the view's touch handling.
     */
    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void dragPicksALogColourAndACentreTapOrACancelSelectsIt() {
        start();
        ColorPickerView picker = openPicker();
        // Half the measured width is used as the centre on both axes, which assumes a square
        // picker.
        float centre = picker.getMeasuredWidth() / 2f;
        // Straight down from the centre: a quarter round the hue wheel, in the pure band.
        touch(picker, MotionEvent.ACTION_DOWN, centre, centre * 1.7f);
        // A down followed by a move at the same point sets the selected colour.
        touch(picker, MotionEvent.ACTION_MOVE, centre, centre * 1.7f);
        int picked = Color.argb(224, 95, 0, 255);
        assertEquals(picked, picker.getSelectedColor());
        // A tap at the centre confirms: the colour is stored, applied to the log, and the dialog
        // is dismissed.
        touch(picker, MotionEvent.ACTION_DOWN, centre, centre);
        touch(picker, MotionEvent.ACTION_UP, centre, centre);
        assertEquals(picked, PreferenceManager.getDefaultSharedPreferences(app).getInt("log_text_color", 0));
        assertEquals(picked, logView().getCurrentTextColor());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        picker = openPicker();
        // Drags to the right of centre, and the resulting colour is read back rather than
        // computed.
        touch(picker, MotionEvent.ACTION_DOWN, centre * 1.7f, centre);
        touch(picker, MotionEvent.ACTION_MOVE, centre * 1.7f, centre * 1.01f);
        int shown = picker.getSelectedColor();
        // Cancelling still stores and applies the colour on show, just as confirming does.
        ShadowDialog.getLatestDialog().cancel();
        idle();
        assertEquals(shown, logView().getCurrentTextColor());
        assertEquals(shown, PreferenceManager.getDefaultSharedPreferences(app).getInt("log_text_color", 0));
    }

    @Test
    public void logAreaTapTogglesTheSystemUiAndCollapsesTheInfoPanel() {
        start();
        View controls = view(R.id.fullscreen_content_controls);
        View logArea = view(R.id.logSettingsLayout);
        // The first tap hides the UI: the window goes fullscreen and the controls slide down by
        // their own height.
        logArea.performClick();
        idleFor(1);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue(controls.getHeight() > 0);
        assertEquals(controls.getHeight(), controls.getTranslationY(), 0.5f);

        // Opens the info panel. The next tap on the log area collapses it to INVISIBLE and also
        // brings back the system UI and the controls.
        view(R.id.info_button).performClick();
        assertEquals(View.VISIBLE, view(R.id.cam_settings_layout).getVisibility());
        logArea.performClick();
        idleFor(1);
        assertEquals(View.INVISIBLE, view(R.id.cam_settings_layout).getVisibility());
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertEquals(0, controls.getTranslationY(), 0.5f);
    }

    /**
     * Builds the More dialog with the given recording state, clicks the item at that index and
     * returns whatever dialog is latest afterwards, such as About for item 0.
     */
    private AlertDialog moreItem(boolean recording, int item) {
        new MoreDialog(activity, recording).show();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void moreOffersAboutRateAndOtherAppsButNotTheStoreWhileRecording() {
        start();
        view(R.id.more_button).performClick();
        ShadowAlertDialog more = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("About", more.getItems()[0].toString());
        more.clickOnItem(0);
        ShadowAlertDialog about = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Camera Video 1.0 (1)", about.getTitle().toString());
        assertTrue(about.getMessage().toString().startsWith("A camera video recorder."));
        // The About message ends with the device's OS release.
        assertTrue(about.getMessage().toString().endsWith(" " + Build.VERSION.RELEASE));

        ShadowActivity shadow = shadowOf(activity);
        // Item 1 opens the store page for this package, and item 2 opens another market link.
        moreItem(false, 1);
        assertEquals(Uri.parse("market://details?id=com.minolor.cameravideoexp"), shadow.getNextStartedActivity().getData());
        moreItem(false, 2);
        assertEquals("market", shadow.getNextStartedActivity().getData().getScheme());

        // While recording, items 1 and 2 open nothing and each toasts recording_on_alert, two
        // toasts in all.
        moreItem(true, 1);
        moreItem(true, 2);
        assertNull(shadow.getNextStartedActivity());
        assertEquals(activity.getString(R.string.recording_on_alert), ShadowToast.getTextOfLatestToast());
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    @Config(qualifiers = "ru")
    public void aboutTakesTheRussianTextInRussian() {
        start();
        String message = shadowOf(moreItem(false, 0)).getMessage().toString();
        assertTrue(message, message.startsWith("Видеорегистратор"));
    }

    @Test
    public void captureResultToastsTheSavedUriAndTheCaptureStartsWhenAnAppTakesIt() {
        start();
        Uri saved = Uri.parse("content://media/external/video/media/7");
        // A result with the capture request code toasts the returned URI and keeps it in
        // StartStopButton.
        activity.onActivityResult(StartStopButton.REQUEST_VIDEO_CAPTURE, Activity.RESULT_OK, new Intent().setData(saved));
        assertEquals("Video saved to:\n" + saved, ShadowToast.getTextOfLatestToast());
        assertEquals(saved, StartStopButton.getVideoUri());
        // Any other request code is ignored: the URI stays and no second toast appears.
        activity.onActivityResult(5, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://other")));
        assertEquals(saved, StartStopButton.getVideoUri());
        assertEquals(1, ShadowToast.shownToastCount());

        StartStopButton button = view(R.id.startStopButton);
        // With no app resolving ACTION_VIDEO_CAPTURE, nothing is started.
        button.dispatchTakeVideoIntent(activity, null);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Capture";
        // Once a camera app resolves the capture intent, it is started for result with
        // EXTRA_VIDEO_QUALITY 1, the high-quality setting.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), camera);
        button.dispatchTakeVideoIntent(activity, null);
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(StartStopButton.REQUEST_VIDEO_CAPTURE, capture.requestCode);
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.intent.getAction());
        assertEquals(1, capture.intent.getIntExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0));
    }
}
