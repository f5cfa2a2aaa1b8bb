/*
 * Pops up a colour wheel: dragging on the ring picks a colour by angle and reports it to the
 * listener at every move, and pressing and releasing on the centre disc reports the colour once
 * more and closes the popup. The constructor wraps a ColorPickerView in a vertical LinearLayout
 * and sets it as the popup's content. The view reaches its popup only through the static
 * popupColorPicker reference, and dismiss delays the real close by 400 ms and then clears that
 * reference.
 */
package com.dordaren.picstitch.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.dordaren.picstitch.utils.AppUtils;

public class PopupColorPicker extends PopupWindow {

	public interface OnColorChangedListener {
		void colorChanged(int color);
	}
	
	private OnColorChangedListener mListener;
	private int mInitialColor;
	/**
	 * Holds the most recently constructed picker until it is dismissed. ColorPickerView is static and
	 * reaches its popup only through this, so only the latest instance can be dismissed by a centre tap.
	 */
	private static PopupColorPicker popupColorPicker;
	private ColorPickerView	colorPickerView;

	@Override
	public int getHeight() {
		// Matches the size ColorPickerView measures itself to, so callers can position the popup
		// before it is laid out.
		return ColorPickerView.CENTER_X * 2 + colorPickerView.getPaddingTop() * 2;
	}
	
	@Override
	public void dismiss() {
		Handler handler = new Handler();
		// The actual close runs 400 ms later on the Handler of the calling thread, and any
		// exception it throws is swallowed.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// a potential error case for the popup window
				try {
					PopupColorPicker.super.dismiss();
				} catch (Exception e) {
					//Crashes
				}
				// Clears the reference only if no newer picker has replaced it meanwhile.
				if (popupColorPicker == PopupColorPicker.this) {
					popupColorPicker = null;
				}
			}
		}, 400);

	}

	private static class ColorPickerView extends View {
		private Paint mPaint;
		private Paint mCenterPaint;
		private final int[] mColors;
		private OnColorChangedListener mListener;

		private final static float PI = 3.1415926f;
		private final static int CENTER_X = AppUtils.calculateScaledValue(200);
		private final static int CENTER_Y = AppUtils.calculateScaledValue(200);
		private final static int CENTER_RADIUS = AppUtils.calculateScaledValue(64);

		ColorPickerView(Context c, OnColorChangedListener l, int color) {
			super(c);
			mListener = l;
			// Nine stops for the sweep gradient; the first and last are the same colour so the
			// ring has no seam where the angle wraps.
			mColors = new int[] {
					0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00,
					0xFFFFFF00, 0xFFFFFFFF, 0xFF000000, 0xFFFF0000
			};
			// Centred at the origin because onDraw translates the canvas to the wheel centre
			// first.
			Shader s = new SweepGradient(0, 0, mColors, null);

			mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			mPaint.setShader(s);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(AppUtils.calculateScaledValue(64));

			mCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			mCenterPaint.setColor(color);
			mCenterPaint.setStrokeWidth(5);
		}

		/**
		 * True while a touch that began on the centre disc is active; onDraw then draws a halo.
		 */
		private boolean mTrackingCenter;
		/**
		 * Whether that touch is still inside the disc, which sets the halo's opacity.
		 */
		private boolean mHighlightCenter;

		@Override
		protected void onDraw(Canvas canvas) {
			// Insets the ring by half its stroke so its outer edge reaches CENTER_X; before
			// scaling, 200 - 32 gives a radius of 168, so the ring spans 136 to 200.
			float r = CENTER_X - mPaint.getStrokeWidth()*0.5f;

			// Padding is applied equally on all sides, so only the top value is used for both
			// axes.
			canvas.translate(CENTER_X + this.getPaddingTop(), CENTER_X + this.getPaddingTop());

			canvas.drawOval(new RectF(-r, -r, r, r), mPaint);
			canvas.drawCircle(0, 0, CENTER_RADIUS, mCenterPaint);

			if (mTrackingCenter) {
				int _color = mCenterPaint.getColor();
				mCenterPaint.setStyle(Paint.Style.STROKE);

				if (mHighlightCenter) {
					// setAlpha alters the paint colour, which is why the saved colour is put back
					// after the halo is drawn.
					mCenterPaint.setAlpha(0xFF);
				} else {
					mCenterPaint.setAlpha(0x80);
				}
				canvas.drawCircle(0, 0,
						CENTER_RADIUS + mCenterPaint.getStrokeWidth(),
						mCenterPaint);

				mCenterPaint.setStyle(Paint.Style.FILL);
				mCenterPaint.setColor(_color);
			}
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// The wheel diameter plus padding on both sides, in both dimensions.
			setMeasuredDimension(CENTER_X * 2 + this.getPaddingTop()*2, CENTER_Y * 2 + this.getPaddingTop()*2);
		}

		private int ave(int s, int d, float p) {
			// Linear step from s toward d, e.g. s=0, d=255, p=0.4 gives 102.
			return s + Math.round(p * (d - s));
		}

		private int interpColor(int[] colors, float unit) {
			int _color;
			if (unit <= 0) {
				_color = colors[0];
			} else if (unit >= 1) {
				_color = colors[colors.length - 1];
			} else {
				// Spreads unit across the 8 gaps between the stops, e.g. unit 0.3 gives p 2.4:
				// index 2 (blue) to index 3 (cyan) at 0.4, which yields green 102, i.e.
				// 0xFF0066FF.
				float p = unit * (colors.length - 1);
				int i = (int)p;
				p -= i;

				// now p is just the fractional part [0...1) and i is the index
				int c0 = colors[i];
				int c1 = colors[i+1];
				int a = ave(Color.alpha(c0), Color.alpha(c1), p);
				int r = ave(Color.red(c0), Color.red(c1), p);
				int g = ave(Color.green(c0), Color.green(c1), p);
				int b = ave(Color.blue(c0), Color.blue(c1), p);

				_color = Color.argb(a, r, g, b);
			}

			return _color;
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// the wheel is drawn offset by the padding
			float x = event.getX() - CENTER_X - this.getPaddingTop();
			float y = event.getY() - CENTER_Y - this.getPaddingTop();
			// True when the touch lies within CENTER_RADIUS of the centre, that is on the centre
			// disc.
			boolean _outZone = Math.sqrt(x*x + y*y) <= CENTER_RADIUS;

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A press on the ring is not tracked; the case falls through to ACTION_MOVE so the
				// colour is picked on the first touch.
				mTrackingCenter = _outZone;
				if (_outZone) {
					mHighlightCenter = true;
					invalidate();
					break;
				}
			case MotionEvent.ACTION_MOVE:
				if (mTrackingCenter) {
					// While tracking the centre, moves only update the halo and never change the
					// colour.
					if (mHighlightCenter != _outZone) {
						mHighlightCenter = _outZone;
						invalidate();
					}
				} else {
					float angle = (float)Math.atan2(y, x);
					// need to turn angle [-PI ... PI] into unit [0....1]
					float unit = angle/(2*PI);
					if (unit < 0) {
						unit += 1;
					}
					mCenterPaint.setColor(interpColor(mColors, unit));
					mListener.colorChanged(mCenterPaint.getColor());
					invalidate();
				}
				break;
			case MotionEvent.ACTION_UP:
				if (mTrackingCenter) {
					// Commits and closes only if the finger is released still on the disc; sliding
					// off cancels.
					if (_outZone) {
						mListener.colorChanged(mCenterPaint.getColor());
						try {
							popupColorPicker.dismiss();
						} catch (Exception e) {
							//Crashes
						}
					}
					mTrackingCenter = false;	// so we draw w/o halo
					invalidate();
				}
				break;
			}
			return true;
		}
	}


	public PopupColorPicker(Activity context, OnColorChangedListener l, int color) {
		
		// Created without content; setContentView at the end supplies the layout.
		super(null, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Replaces any earlier picker as the one a centre tap will dismiss.
		popupColorPicker = this;
		mListener = l;
		mInitialColor = color;
		
		OnColorChangedListener _changeListener = new OnColorChangedListener() {
			
			@Override
			public void colorChanged(int color) {
				mListener.colorChanged(color);
			}
		};
		
		LinearLayout layout = new LinearLayout(context);
  	ViewGroup.LayoutParams params = new
             ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
  	layout.setLayoutParams(params);
  	layout.setOrientation(LinearLayout.VERTICAL);
  	layout.setBackgroundColor(Color.parseColor("#484B59"));

		colorPickerView = new ColorPickerView(context, _changeListener, mInitialColor);
		
		int _margin = AppUtils.calculateScaledValue(10);
		
		// The same margin on all four sides, which getHeight, onMeasure and onDraw rely on by
		// reading only the top padding.
		colorPickerView.setPadding(_margin, _margin, _margin, _margin);
		layout.addView(colorPickerView);
		
		
		this.setContentView(layout);
	}
}
