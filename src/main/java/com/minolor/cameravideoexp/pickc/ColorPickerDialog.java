/*
 * Shows a ColorPickerView in a dialog and reports the chosen color to the caller's listener.
 * Tapping the picker's center reports the color and dismisses the dialog; cancelling the dialog
 * also reports the color currently in the center.
 */
package com.minolor.cameravideoexp.pickc;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;

public class ColorPickerDialog extends Dialog {
    private OnColorSelectListener mListener;
    private static float density = 1.0f;
    private static final int ALPHA_COLOR = 224;
    private int mInitialColor = 0;
	private int titleId = 0; 

    public ColorPickerDialog(Context context,int initialColor, OnColorSelectListener listener,int resTitleId) {
        super(context);

        mInitialColor=initialColor;
        // Zero stands for no color and is replaced by a dark grey at the picker's alpha.
        if(mInitialColor==0) mInitialColor=Color.argb(ALPHA_COLOR, 48 ,48 ,48 );
        mListener = listener;
        titleId=resTitleId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        density = getContext().getResources().getDisplayMetrics().density;
        final ColorPickerView colorPickerView= new ColorPickerView(getContext(), mInitialColor) ;
        OnColorSelectListener l = new OnColorSelectListener() {

            public void colorSelect(int color) {
                mListener.colorSelect(color);
                dismiss();
            }
        };
        colorPickerView.setColorChangedListener(l);
        // Every picked color gets this alpha of 224 out of 255.
        colorPickerView.setAlphaColor(ALPHA_COLOR);
        // 220 dp in pixels, e.g. density 2.0 gives a 440 px square with a 220 px radius.
        colorPickerView.setWidthAndHeight((int)(220*density));

        LinearLayout mLinearLayout=new LinearLayout(getContext());
        mLinearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        mLinearLayout.addView(colorPickerView);
        setContentView(mLinearLayout);
		if(titleId!=0){
			setTitle(titleId);
		}
        // Back or an outside touch counts as a pick of whatever color is showing.
        OnCancelListener  cancelListener = new OnCancelListener() {

			public void onCancel(DialogInterface dialog) {
				mListener.colorSelect(colorPickerView.getSelectedColor());
			}
		}; 
		setOnCancelListener(cancelListener);
    }
}
