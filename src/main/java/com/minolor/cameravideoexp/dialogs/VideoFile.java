/*
 * Holds one video's MediaStore row as VideoFilesDialog reads it: the id, display name, file path,
 * an already formatted size string, resolution text and duration, which VideoFilesAdapter
 * displays.
 */
package com.minolor.cameravideoexp.dialogs;

public class VideoFile {

	private long id = 0;
	private String	mName = "",
					mPath = "",
					mSize = "",
					mResolution = "";
	private long mDuration = 0;

	public VideoFile(long fileId, String name, String path, String size, String res, long duration) {
		id = fileId;
		mName = name;
		mPath = path;
		// The size is kept as display text, not as a byte count.
		mSize = size;
		mResolution = res;
		mDuration = duration;
	}

	public long getId() {
		return id;
	}

	public String getPath() {
		return mPath;
	}

	public void setPath(String mPath) {
		this.mPath = mPath;
	}

	public String getSize() {
		return mSize;
	}

	public void setSize(String mSize) {
		this.mSize = mSize;
	}

	public CharSequence getName() {
		return mName;
	}

	public String getResolution() {
		return mResolution;
	}

	public long getDuration() {
		return mDuration;
	}
}
