/*
 * Shows a message that ends the screen: pressing OK finishes the activity.
 */
package com.minolor.cameravideoexp.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Shows the message it was made with. OK closes the activity.
 */
public class ErrorDialog extends DialogFragment {

	private static final String ARG_MESSAGE = "message";

	/**
	 * Keeps the message in the fragment's arguments, which the system restores when it recreates
	 * the fragment.
	 */
	public static ErrorDialog newInstance(String message) {
		ErrorDialog dialog = new ErrorDialog();
		Bundle args = new Bundle();
		args.putString(ARG_MESSAGE, message);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Activity activity = getActivity();
		return new AlertDialog.Builder(activity)
				.setMessage(getArguments().getString(ARG_MESSAGE))
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.finish();
					}
				})
				.create();
	}
}
