/*
 * Feeds a ListView with VideoFile rows. Each row shows a thumbnail that CacheImageWorker loads
 * from the file path, then the name, the formatted size, and a status line of resolution plus
 * formatted duration. Rows are recycled through a ViewHolder kept in the view's tag.
 */
package com.minolor.cameravideoexp.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.minolor.cameravideoexp.R;
import com.minolor.cameravideoexp.camera.CameraFeatControl;
import com.minolor.cameravideoexp.imageworker.CacheImageWorker;

import java.util.ArrayList;
import java.util.List;

public class VideoFilesAdapter extends BaseAdapter {

	private Context context;
	private List<VideoFile> mFilesList = new ArrayList<>();

	public VideoFilesAdapter(Context c, List<VideoFile> list) {
		context = c;
		// The given list replaces the empty default and is used by reference, so later changes to
		// it show up in the adapter.
		mFilesList = list;
	}

	@Override
	public int getCount() {
		return mFilesList.size();
	}

	@Override
	public Object getItem(int position) {
		return mFilesList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id; the VideoFile id is not used here.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;
		if (convertView == null) {
			// Inflating requires the context to be an Activity.
			view = ((Activity)context).getLayoutInflater().inflate(R.layout.video_file_list_item, null);
			holder = new ViewHolder();
			holder.image = view.findViewById(R.id.image);
			holder.textName   = view.findViewById(R.id.textName);
			holder.textSize = view.findViewById(R.id.textSize);
			holder.textStatus = view.findViewById(R.id.textStatus);
			view.setTag(holder);
		} else {
			// A recycled view already carries its holder, so findViewById runs only once for each
			// inflated row.
			holder = (ViewHolder) view.getTag();
		}

		VideoFile file = mFilesList.get(pos);

		CacheImageWorker.loadThumbnail(file.getPath(), holder.image, true);

		holder.textName.setText(file.getName());
		holder.textSize.setText(file.getSize());
		holder.textStatus.setText(file.getResolution() + ", " + CameraFeatControl.formatDuration(file.getDuration()));

		return view;
	}

	private static class ViewHolder {
		public ImageView image;
		public TextView textName;
		public TextView textSize;
		public TextView textStatus;
	}
}
