/*
 * Builds a dialog that lists the app's recorded videos and plays one on tap. getVideoFiles queries
 * MediaStore, newest first, for videos whose path contains the app's video directory, and wraps
 * each row in a VideoFile. VideoFilesAdapter displays the list, and the title shows the count. On
 * a tap, recording shows the recording alert; otherwise playVideo shares the file through a
 * FileProvider content URI and offers a chooser of viewer apps.
 */
package com.minolor.cameravideoexp.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Video.VideoColumns;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.minolor.cameravideoexp.R;
import com.minolor.cameravideoexp.StartStopButton;
import com.minolor.cameravideoexp.camera.CameraFeatControl;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class VideoFilesDialog extends android.app.AlertDialog.Builder {

	private static final boolean DEBUG = false;
	private static final String TAG = "Video_Files_Dialog";
	/**
	 * The field is static, so it holds the flag from the latest constructor call, and the click
	 * listener reads that shared value.
	 */
	private static boolean isRecording = false;

	/**
	 * This authority is passed to FileProvider.getUriForFile and must match the provider declared
	 * for the app.
	 */
	private static final String AUTH = "com.minolor.cameravideoexp.provider";

	public VideoFilesDialog(final Context c, boolean isRec) {
		super(c);

		isRecording = isRec;

		initDialog(c);
	}

	@SuppressLint("InflateParams")
	private void initDialog(final Context context) {

		View v = ((Activity) context).getLayoutInflater().inflate(R.layout.files_list, null);
		final ListView list = v.findViewById(R.id.files_list_view);

		list.setAdapter(new VideoFilesAdapter(context, getVideoFiles(context)));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> av,
						View view, int pos, long id) {
					if (isRecording)
						StartStopButton.recordingAlert((Activity) context);
					else {
						String path = ((VideoFile)list.getAdapter().getItem(pos)).getPath();
						if (!TextUtils.isEmpty(path))
							playVideo((Activity) context, path);
					}
			}
		});

		// For example, seven listed files give the show_files text followed by " | 7".
		setTitle(context.getText(R.string.show_files) + " | " + list.getAdapter().getCount());
		setView(v).setCancelable(true);

	}

	public List<VideoFile> getVideoFiles(Context c)	{
		List<VideoFile> mList = new ArrayList<>();

		if (c == null) return mList;
		// The argument wraps the video directory in % wildcards, so any DATA path that contains
		// the directory matches.
		String selection = VideoColumns.DATA + " like?";
		String[] selectionArgs = new String[] { "%"+CameraFeatControl.getVideoDir()+"%" };


		Cursor videocursor = null;
		try {
			videocursor = c.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
					null, selection, selectionArgs, VideoColumns.DATE_TAKEN+" DESC");
		} catch (Exception e){ if (videocursor != null) {videocursor.close(); videocursor=null;}}

		if(videocursor != null && (videocursor.getCount() > 0) && videocursor.moveToFirst())	{
			int idIndex = videocursor.getColumnIndex(VideoColumns._ID);
			int nameIndex = videocursor.getColumnIndex(VideoColumns.DISPLAY_NAME);
			int dataIndex = videocursor.getColumnIndex(VideoColumns.DATA);
			int sizeIndex = videocursor.getColumnIndex(VideoColumns.SIZE);
			int resolutionIndex = videocursor.getColumnIndex(VideoColumns.RESOLUTION);
			int durationIndex = videocursor.getColumnIndex(VideoColumns.DURATION);

			do {
				// A row that fails to read is skipped, and the scan goes on.
				try {
					long id = videocursor.getLong(idIndex);
					String name = videocursor.getString(nameIndex);
					String path = videocursor.getString(dataIndex);
					long size = videocursor.getLong(sizeIndex);
					String res = videocursor.getString(resolutionIndex);
					long duration = videocursor.getLong(durationIndex);
					// getSizeFormat turns the byte size into display text before the row is
					// stored.
					mList.add(new VideoFile(id, name, path, CameraFeatControl.getSizeFormat(c, size), res, duration));
				} catch (Exception e) {}
			} while (videocursor.moveToNext());
			videocursor.close();
		} else if (videocursor != null) {
			videocursor.close();
		}

		return mList;
	}
	
	public void playVideo(Activity a, String filePath) {
		if (a == null || TextUtils.isEmpty(filePath))
			return;

		File f = new File(filePath);
		// A MediaStore entry can point at a file that is gone; in that case the user gets a toast
		// instead of a player.
		if (!f.exists()) {
			Toast.makeText(a, R.string.not_exists, Toast.LENGTH_LONG).show();
			return;
		}

		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// the player only gets read access to the shared content URI
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

			Uri fileUri = FileProvider.getUriForFile(a, AUTH, f);
			// The MIME type is guessed from the file name's extension and can be null for an
			// unknown one.
			intent.setDataAndType(fileUri, URLConnection.guessContentTypeFromName(filePath));

			// The chooser shows only when some activity can handle the intent; otherwise nothing
			// happens.
			if (intent.resolveActivity(a.getPackageManager()) != null) {
				Intent chooser = Intent.createChooser(intent, a.getText(R.string.chooser_open_vdeofile));
				a.startActivity(chooser);
			}
		} catch (Exception e) {}
	}

}
