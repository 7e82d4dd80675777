/*
 * Draws a square hue wheel and lets the user pick a color by dragging over it. onDraw paints a
 * sweep gradient of hues from the center, a radial wash that lightens toward the center and
 * darkens toward the edge, and a center circle filled with the current color. onTouchEvent turns a
 * drag position into a color with interpColor, stores it in the center paint and redraws. Pressing
 * and releasing inside the center circle hands that color to the listener.
 */
package com.minolor.cameravideoexp.pickc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {

	private int alphaColor = 255;
	public static final boolean DEBUG = false;
	private static final String TAG = "ColorPicker View";
	private Paint mPaint;
	private Paint mCenterPaint;
	private Paint mBlackTranspPaint;
	private int[] mColors;
	private OnColorSelectListener mListener;
	private static final int VIEW_SIZE = 200;
	private boolean enable = true;
	/**
	 * setWidthAndHeight recalculates both radii; the view measures as a square of twice
	 * viewRadius.
	 */
	private int viewRadius = VIEW_SIZE / 2;
	private int centerRadius = VIEW_SIZE / 8;

	public ColorPickerView(Context context) {
		super(context);
		init(context, Color.BLACK);
	}

	public ColorPickerView(Context context, int color) {
		super(context);
		init(context, color);
	}

	private void init(Context ctx, int color) {
		setWidthAndHeight(VIEW_SIZE);
		// Hue stops around the wheel; the first and last are both red so the sweep closes without
		// a seam.
		mColors = new int[] { 0xFFFF0000, 0xFFFF00FF, 0xFF7F00FF, 0xFF0000FF,
				0xFF00FFFF, 0xFF00FF7F, 0xFF00FF00, 0xFFFFFF00, 0xFFFF7F00,
				0xFFFF0000 };
		// Centered at 0,0 because onDraw moves the origin to the view's center.
		Shader s = new SweepGradient(0, 0, mColors, null);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setShader(s);
		mPaint.setStyle(Paint.Style.FILL);
		createRadialPaint();
		mCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mCenterPaint.setColor(color);
		mCenterPaint.setStrokeWidth(5);
	}

	private void createRadialPaint() {
		int mRadialColors[] = new int[4];
		mRadialColors[0] = Color.WHITE;
		mRadialColors[1] = 0x00FFFFFF;
		mRadialColors[2] = Color.TRANSPARENT;
		mRadialColors[3] = Color.BLACK;
		// White fades out by half the radius, stays clear to three quarters, then darkens to black
		// at the edge; interpColor mirrors these bands.
		float mRadialPosition[] = new float[] { 0.0f, 0.5f, 0.75f, 1.0f };
		mBlackTranspPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mBlackTranspPaint.setShader(new RadialGradient(0, 0, viewRadius,
				mRadialColors, mRadialPosition, Shader.TileMode.CLAMP));
		mBlackTranspPaint.setStyle(Paint.Style.FILL);
		
	}

	public void setColorChangedListener(OnColorSelectListener listener) {
		mListener = listener;

	}

	@Override
	public void setEnabled(boolean enable) {
		super.setEnabled(enable);
		this.enable = enable;
		invalidate();
	}

	public void setAlphaColor(int alpha) {
		alphaColor = alpha;
	}

	public void setWidthAndHeight(int size) {
		viewRadius = size / 2;
		centerRadius = size / 8;
		// The radial gradient's radius depends on viewRadius, so it must be rebuilt after a size
		// change.
		createRadialPaint();
	}

	public int getSelectedColor() {
		return mCenterPaint.getColor();
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		float r = viewRadius;
		canvas.translate(viewRadius, viewRadius);
		if (enable)
			canvas.drawRect(new RectF(-r, -r, r, r), mPaint);
		canvas.drawRect(new RectF(-r, -r, r, r), mBlackTranspPaint);
		canvas.drawCircle(0, 0, centerRadius, mCenterPaint);

		if (enable) {
			// While a press that began in the center is held, a ring is drawn at full alpha if the
			// finger is still inside and at half alpha if not.
			if (mTrackingCenter) {
				int c2 = mCenterPaint.getColor();
				mCenterPaint.setStyle(Paint.Style.STROKE);
				if (mHighlightCenter) {
					mCenterPaint.setAlpha(0xFF);
				} else {
					mCenterPaint.setAlpha(0x80);
				}
				canvas.drawCircle(0, 0,
						centerRadius + mCenterPaint.getStrokeWidth(),
						mCenterPaint);
				mCenterPaint.setStyle(Paint.Style.FILL);
				// setAlpha changed the stored color, so the saved value is put back for
				// getSelectedColor.
				mCenterPaint.setColor(c2);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(viewRadius * 2, viewRadius * 2);
	}

	private int calculateColorComponent(int s, int d, float p, double prc) {
		int colorValue = s + Math.round(p * (d - s));
		if (prc != 0) {
			if (prc > 0) {
				// Positive prc darkens by that percent; negative prc moves toward 255 by its
				// magnitude, e.g. value 100 with prc -40 gives 100+155*0.4 = 162.
				colorValue = (int) (colorValue - colorValue * prc / 100);
			} else {
				colorValue = (int) (colorValue - (255 - colorValue) * prc / 100);
			}
		}
		return colorValue;
	}

	private int interpColor(int colors[], float unit, double radius) {
		int color;

		if (unit < 0) {
			color = colors[0];
		} else if (unit >= 1) {
			color = colors[colors.length - 1];
		} else {
			// Picks the two neighbouring stops, e.g. unit 0.3 with ten colors gives p 2.7, mixing
			// colors[2] and colors[3] with fraction 0.7.
			float p = unit * (colors.length - 1);
			int colorIndex = (int) p;
			p -= colorIndex;
			// Stays 0, giving a pure hue, for radii between half and three quarters of viewRadius.
			double radPrc = 0;

			if (radius >= 1.25 * viewRadius) {
				color = Color.argb(alphaColor, 0, 0, 0);
			} else if (radius <= 0.1 * viewRadius) {
				color = Color.argb(alphaColor, 255, 255, 255);
			} else {
				if ((radius > 0.1 * viewRadius)
						&& (radius <= viewRadius * 0.5)) {
					radPrc = calculateRadiusPercent(radius, 0.5f);
				} else if ((radius > 0.75 * viewRadius)
						&& (radius < 1.25 * viewRadius)) {
					radPrc = calculateRadiusPercent(radius, 0.75f);
				}
				int colorSource = colors[colorIndex];
				int colorDestination = colors[colorIndex + 1];
				int r = calculateColorComponent(Color.red(colorSource),
						Color.red(colorDestination), p, radPrc);
				int g = calculateColorComponent(Color.green(colorSource),
						Color.green(colorDestination), p, radPrc);
				int b = calculateColorComponent(Color.blue(colorSource),
						Color.blue(colorDestination), p, radPrc);
				color = Color.argb(alphaColor, r, g, b);
			}
		}
		return color;
	}

	private double calculateRadiusPercent(double radius, float factor) {
		// Signed distance from factor*viewRadius, e.g. a radius equal to viewRadius with factor
		// 0.75 gives 50, darkening by half.
		return (200 * (radius - factor * viewRadius)) / viewRadius;
	}

	private boolean mTrackingCenter;
	private boolean mHighlightCenter;

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (enable) {
			float x, y;
			x = event.getX() - viewRadius;
			y = event.getY() - viewRadius;
			double radius = Math.sqrt(x * x + y * y);
			boolean inCenter;
			// Touches more than 1.3 radii from the center are consumed but ignored.
			if (radius > 1.3 * viewRadius) {
				return true;
			}
			if (radius <= centerRadius) {
				inCenter = true;
			} else {
				inCenter = false;
			}
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mTrackingCenter = inCenter;
				if (inCenter) {
					mHighlightCenter = true;
					invalidate();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (mTrackingCenter) {
					if (mHighlightCenter != inCenter) {
						mHighlightCenter = inCenter;
						invalidate();
					}
				} else {
					float angle = (float) Math.atan2(y, x);
					// atan2 gives -π to π, so unit runs from -0.5 to 0.5, and negatives are
					// wrapped into the range 0 to 1 around the wheel.
					float unit = (float) (angle / (2 * Math.PI));
					if (unit < 0) {
						unit += 1;
					}
					mCenterPaint.setColor(interpColor(mColors, unit, radius));
					invalidate();
				}
				break;
			case MotionEvent.ACTION_UP:
				if (mTrackingCenter) {
					// A pick is reported only when the press both began and ended inside the
					// center circle.
					if (inCenter) {
						if (mListener != null) {
							mListener.colorSelect(mCenterPaint.getColor());
						}
					}
					mTrackingCenter = false;
					invalidate();
				}
				break;
			}
		}
		return true;
	}
}
