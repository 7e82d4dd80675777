/*
 * Callback that receives a picked color as an ARGB int.
 */
package com.minolor.cameravideoexp.pickc;

public interface OnColorSelectListener {
	void colorSelect(int color);
}
