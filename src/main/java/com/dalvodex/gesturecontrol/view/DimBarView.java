/*
 * A view group that draws a fixed red text label near its top-left corner. It requests the
 * low-profile system UI state when it is constructed and again on every draw. show() adds a new
 * instance through WindowManager as a translucent, wrap-content window that also watches touches
 * outside it. It positions no children and consumes every touch it receives.
 */
package com.dalvodex.gesturecontrol.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

public class DimBarView extends android.view.ViewGroup {
	private Paint mLoadPaint;

	public DimBarView(Context context) {
		super(context);

		mLoadPaint = new Paint();
		mLoadPaint.setAntiAlias(true);
		mLoadPaint.setTextSize(10);
		mLoadPaint.setARGB(255, 255, 0, 0);
		// A view group draws nothing unless told to, and the label is drawn in onDraw.
		setWillNotDraw(false);

		setSystemUiVisibility(SYSTEM_UI_FLAG_LOW_PROFILE);
	}

	private static void show(Context context) {
		final DimBarView view = new DimBarView(context);
		final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_PRIORITY_PHONE,
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				PixelFormat.TRANSLUCENT);
		params.setTitle("Load Average");
		WindowManager wm = (WindowManager) context.getSystemService(
				Context.WINDOW_SERVICE);
		wm.addView(view, params);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawText("Hello World", 5, 15, mLoadPaint);

		// Asking again on every draw re-requests low profile after the system has cleared it.
		setSystemUiVisibility(SYSTEM_UI_FLAG_LOW_PROFILE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true consumes each touch event delivered to this view.
		return true;
	}
}
