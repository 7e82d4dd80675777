/*
 * Builds the permission rationale dialog. Both buttons act on the activity the fragment is
 * attached to when the dialog is created.
 */
package com.minolor.cameravideoexp.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;

import com.minolor.cameravideoexp.FullscreenActivity;
import com.minolor.cameravideoexp.R;

/**
 * Tells why the video permissions are needed. OK asks for them again, and Cancel closes the
 * activity, which can't record without them.
 */
public class ConfirmationDialog extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Captured once, so both click listeners reach the same activity after the dialog is
		// shown.
		final Activity activity = getActivity();
		return new AlertDialog.Builder(activity)
				.setMessage(R.string.permission_request)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Uses the activity's own request code, so the answer comes back to the
						// activity's permission result handling.
						ActivityCompat.requestPermissions(activity, FullscreenActivity.VIDEO_PERMISSIONS,
								FullscreenActivity.REQUEST_VIDEO_PERMISSIONS);
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.finish();
					}
				})
				.create();
	}
}
