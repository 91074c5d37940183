/*
 * Draws the pen's stroke as a dashed white line, with a circle at its start point, in a system
 * overlay window that is neither focusable nor touchable. add extends the line and move jumps to a
 * point without drawing, and both scale calibrated pen coordinates to display pixels. show only
 * sets the visible flag and asks PathViewManager to attach the window on that manager's thread.
 * hide and shutdown clear the path and post the window's removal. init must run before the first
 * attach, because addView uses the layout params that init creates.
 */
package com.dalvodex.gesturecontrol.overlay;

import android.content.Context;
import android.gesture.GestureOverlayView;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.dalvodex.gesturecontrol.DisplayUtil;
import com.dalvodex.gesturecontrol.SLF;
import com.dalvodex.gesturecontrol.util.PropertiesRepository;

public class PathView extends GestureOverlayView {
	private Paint paint = new Paint();
	private Paint startPaint = new Paint();
	private Path path;
	private int startX;
	private int startY;
	private WindowManager.LayoutParams params;
	private Context context;
	private boolean visible = false;
	/**
	 * True until the first point after a hide or shutdown; the next add starts a fresh Path at
	 * that point.
	 */
	private boolean reset = true;
	/**
	 * Merges redraw requests: it is set when an invalidate is posted and cleared in onDraw, so
	 * many add calls between frames post only one invalidate.
	 */
	private volatile boolean invalidated;
	/**
	 * Tells whether the window is attached; add does not request a redraw while the view is
	 * detached.
	 */
	private volatile boolean viewAdded;
	private volatile int unprocessedEventCount;
	private PathViewManager manager;
	
	public PathView(Context context, PathViewManager manager) {
		super(context);
		this.manager = manager;
		paint.setColor(Color.WHITE);
		paint.setShadowLayer(2, 1, 1, Color.BLACK);
		paint.setStyle(Style.STROKE);
		// Dashes 5 px long with 2 px gaps, starting at phase 0.
		paint.setPathEffect(new DashPathEffect(new float[] {5, 2}, 0));
		paint.setStrokeWidth(2);
		
		startPaint.setColor(Color.WHITE);
		startPaint.setShadowLayer(2, 1, 1, Color.BLACK);
		startPaint.setStyle(Style.STROKE);
		startPaint.setStrokeWidth(3);
		
		path = new Path();
		this.context = context;
	}
	
	public void add(Context overlayServiceContext, int x, int y) {
		try {
		if (visible) {
			Display display = PropertiesRepository.getInstance(overlayServiceContext).getDisplay();
			int rotation = PropertiesRepository.getInstance(overlayServiceContext).getRotation(overlayServiceContext);
			double dw = DisplayUtil.getWidth(display);
			double dh = DisplayUtil.getHeight(display);
			double cw = PropertiesRepository.getInstance(overlayServiceContext).getCalibratedWidth(rotation);
			double ch = PropertiesRepository.getInstance(overlayServiceContext).getCalibratedHeight(rotation);
			// scale calibrated pen coordinates to display coordinates
			int xD = (int)(x * dw / cw);
			// The status bar height is subtracted after scaling, e.g. y 100 of 1000 on a 1280 px
			// high display with a 50 px bar gives 128 - 50 = 78.
			int yD = (int)(y * dh / ch - 
				PropertiesRepository.getInstance(overlayServiceContext).getStatusBarHeight(overlayServiceContext, display));

			if (reset) {
				path = new Path();
				path.moveTo(xD, yD);
				startX = xD;
				startY = yD;
				reset = false;
			} else {
				path.lineTo(xD, yD);
			}
			// Posts a redraw only if none is pending and the window is attached.
			if (!invalidated && viewAdded){
				invalidated = true;
				this.postInvalidate();
			}
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Synchronized with removeView because it runs on PathViewManager's handler thread, while
	 * removeView runs from a runnable posted to this view.
	 */
	protected synchronized void addView() {
		try {
		if (!viewAdded) {
			WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			windowManager.addView(this, params);
			viewAdded = true;
		}
		// Visibility is set even when the view is already attached, which undoes the GONE set by
		// an earlier removeView.
		this.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			SLF.e("PathView.addView", e);
		}
	}
	
	public void hide(Context overlayServiceContext) {
		try {
			visible = false;
			reset = true;
			path.reset();
			// Clearing the path happens at once, but the window removal is queued through this
			// view's post.
			this.post(new Runnable() {
				@Override
				public void run() {
					removeView();
				}
			});
		} catch (Exception e) {
			SLF.e("PathView.hide", e);
		}
	}

	public void init(Context overlayServiceContext) {
		params = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
		WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
		WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.WRAP_CONTENT);
		// Anchors the overlay window to the top-right corner of the screen.
		params.gravity = Gravity.TOP | Gravity.RIGHT;
	}
	
	/**
	 * Acts only after a stroke has begun; it starts a new subpath at the scaled point, so the next
	 * add draws from there with no connecting line, and it posts no redraw.
	 */
	public void move(Context overlayServiceContext, int x, int y) {
		try {
		if (visible && !reset) {
			Display display = PropertiesRepository.getInstance(overlayServiceContext).getDisplay();
			int rotation = PropertiesRepository.getInstance(overlayServiceContext).getRotation(overlayServiceContext);
			double dw = DisplayUtil.getWidth(display);
			double dh = DisplayUtil.getHeight(display);
			double cw = PropertiesRepository.getInstance(overlayServiceContext).getCalibratedWidth(rotation);
			double ch = PropertiesRepository.getInstance(overlayServiceContext).getCalibratedHeight(rotation);
			int xD = (int)(x * dw / cw);
			int yD = (int)(y * dh / ch - 
				PropertiesRepository.getInstance(overlayServiceContext).getStatusBarHeight(overlayServiceContext, display));

			if (reset) {
				path = new Path();
				path.moveTo(xD, yD);
				startX = xD;
				startY = yD;
				reset = false;
			} else {
				path.moveTo(xD, yD);
			}
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Skips drawing before the first point of a stroke, so an empty path shows no start
		// circle.
		if (visible && !reset) {
			canvas.drawCircle(startX, startY, 8, startPaint);
			canvas.drawPath(path, paint);
		}
		// Cleared after drawing so that the next add can post another invalidate.
		invalidated = false;
	}

	protected synchronized void removeView() {
		try {
		this.setVisibility(View.GONE);
		if (viewAdded) {
			WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			windowManager.removeView(this);
			viewAdded = false;
		}
		} catch (Exception e) {
			SLF.e("PathView.removeView", e);
		}
	}
	
	public void show(Context overlayServiceContext) {
		try {
		// The view is shown only when gestures are not paused, the screen is not locked and path
		// drawing is turned on.
		if (!PropertiesRepository.getInstance(overlayServiceContext).getPauseGestures() &&
			!PropertiesRepository.getInstance(overlayServiceContext).isScreenLocked() &&
				PropertiesRepository.getInstance(overlayServiceContext).getDrawSpenPath()) {

			visible = true;
			manager.postAddView();
		}
		} catch (Exception e) {
			SLF.e("PathView.show", e);
		}
	}
	
	/**
	 * Called by PathViewManager.shutdown; it clears state in the same way as hide and posts the
	 * window's removal.
	 */
	public void shutdown(Context overlayServiceContext) {
		try {
			visible = false;
			reset = true;
			path.reset();
			this.post(new Runnable() {
				@Override
				public void run() {
					removeView();
				}
			});
		} catch (Exception e) {
			SLF.e("PathView.shutdown", e);
		}
	}
}
