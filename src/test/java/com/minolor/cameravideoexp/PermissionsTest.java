/*
 * Drives the activity's runtime permission flow under Robolectric and checks what each outcome
 * leads to. A launch requests the video permissions, and a full grant opens the camera. A denial
 * or an empty result shows an error dialog, and a due rationale shows a confirmation dialog first.
 * Each test launches through the base class and feeds results straight into
 * onRequestPermissionsResult. It then idles the main looper before reading dialogs, the log and
 * the last recorded request.
 */
package com.minolor.cameravideoexp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import com.minolor.cameravideoexp.dialogs.ConfirmationDialog;
import com.minolor.cameravideoexp.dialogs.ErrorDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionsTest extends AppTestBase {
    /**
     * Three zeros, PackageManager.PERMISSION_GRANTED for each requested permission, in request
     * order.
     */
    private static final int[] GRANTED = {0, 0, 0};

    /**
     * Reads the shadow's record of the latest requestPermissions call, or null when none was made,
     * which the rationale test relies on.
     */
    private ShadowActivity.PermissionsRequest lastRequest() {
        return shadowOf(activity).getLastRequestedPermission();
    }

    /**
     * Idles first so the dialog fragment's pending transaction commits and its dialog shows. It
     * asserts that the fragment under the activity's dialog tag has the given type, then returns
     * the latest shown dialog so its message and buttons can be checked.
     */
    private AlertDialog shownDialog(Class<?> type) {
        idle();
        assertTrue(type.isInstance(activity.getSupportFragmentManager().findFragmentByTag(FullscreenActivity.FRAGMENT_DIALOG)));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void startAsksForTheThreePermissionsAndAFullGrantOpensTheCamera() {
        addBackCamera();
        launch();
        assertEquals(FullscreenActivity.REQUEST_VIDEO_PERMISSIONS, lastRequest().requestCode);
        assertArrayEquals(FullscreenActivity.VIDEO_PERMISSIONS, lastRequest().requestedPermissions);
        // Launching alone only asks, so the camera must not have opened yet.
        assertFalse(log().contains("Camera opened"));

        // The shadow grants the permissions as well as the result array, so any permission check
        // made while opening the camera also passes.
        shadowOf(app).grantPermissions(FullscreenActivity.VIDEO_PERMISSIONS);
        activity.onRequestPermissionsResult(FullscreenActivity.REQUEST_VIDEO_PERMISSIONS, FullscreenActivity.VIDEO_PERMISSIONS, GRANTED);
        idle();
        assertTrue(log(), log().contains("Camera opened ID 0"));
        // No dialog fragment is left after a full grant.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(FullscreenActivity.FRAGMENT_DIALOG));
    }

    @Test
    public void aDenialOrAnEmptyResultShowsTheErrorAndItsOkCloses() {
        launch();
        // Empty arrays, as Android delivers when a request is interrupted, count as a denial.
        activity.onRequestPermissionsResult(FullscreenActivity.REQUEST_VIDEO_PERMISSIONS, new String[0], new int[0]);
        AlertDialog dialog = shownDialog(ErrorDialog.class);
        assertEquals(activity.getString(R.string.permission_request), shadowOf(dialog).getMessage());
        // Dismissed so the next shownDialog reads the dialog raised by the second result, not this
        // one.
        dialog.dismiss();

        activity.onRequestPermissionsResult(FullscreenActivity.REQUEST_VIDEO_PERMISSIONS, FullscreenActivity.VIDEO_PERMISSIONS,
                new int[] {0, PackageManager.PERMISSION_DENIED, 0});
        dialog = shownDialog(ErrorDialog.class);
        assertEquals(activity.getString(R.string.permission_request), shadowOf(dialog).getMessage());
        // The error dialog's positive button finishes the activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aDueRationaleShowsTheConfirmationWhoseOkAsksAgain() {
        // Flagging only CAMERA is enough to make launch show the confirmation instead of
        // requesting.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        launch();
        assertNull(lastRequest());
        AlertDialog dialog = shownDialog(ConfirmationDialog.class);
        assertEquals(activity.getString(R.string.permission_request), shadowOf(dialog).getMessage());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertArrayEquals(FullscreenActivity.VIDEO_PERMISSIONS, lastRequest().requestedPermissions);
        assertEquals(FullscreenActivity.REQUEST_VIDEO_PERMISSIONS, lastRequest().requestCode);
    }
}
