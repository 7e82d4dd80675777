/*
 * Shows an untitled list with three entries: about, rate the app and other apps. Picking about
 * opens an InfoDialog. While recording, the two store entries show StartStopButton's recording
 * alert; otherwise they open a store URI.
 */
package com.minolor.cameravideoexp.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.minolor.cameravideoexp.R;
import com.minolor.cameravideoexp.StartStopButton;

public class MoreDialog extends android.app.AlertDialog.Builder {
	
	/**
	 * The field is static, so every MoreDialog shares it, and the listener reads the flag from the
	 * most recent constructor call.
	 */
	private static boolean isRecording = false;

	public MoreDialog(final Context context, boolean isRec) {
		super(context);

		isRecording = isRec;

		CharSequence[] items = {
				context.getText(R.string.about),
				context.getText(R.string.rate_app),
				context.getText(R.string.other_apps)
		};
		
		// The cast requires the context to be an Activity; any other context throws
		// ClassCastException.
		init((Activity) context, items);
	}
	
	private void init(final Activity activity, CharSequence[] items)	{
		setTitle("");
		setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int item) {
				// The item indexes follow the order of the items array built in the constructor.
				switch (item)	{
				case 0: new InfoDialog(activity).show();
						break;
				case 1: if (isRecording)
							StartStopButton.recordingAlert(activity);
						else openAppDetGPlay(activity, false);
						break;
				case 2: if (isRecording)
							StartStopButton.recordingAlert(activity);
						else  openAppDetGPlay(activity, true);
						break;
				default:
					break;
				}
			}
		});
	}
	
    private void openAppDetGPlay(final Activity a, boolean search) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // When true this opens a publisher search, and when false it opens this app's details
        // page.
        if (search)
        	intent.setData(Uri.parse("market://search?q=pub:Sample Developer"));
        else intent.setData(Uri.parse("market://details?id=com.minolor.cameravideoexp"));
        try {
            a.startActivity(intent);
        } catch (Exception e) {}
    }
	
}
