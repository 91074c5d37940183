/*
 * Reports a display's full pixel width and height across API levels. init looks up getRawWidth and
 * getRawHeight by reflection once on API 13 to 16. Each getter prefers those, falls back to
 * getRealSize on API 17 and up, and otherwise uses the plain getWidth/getHeight.
 */
package com.dalvodex.gesturecontrol;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

@SuppressLint("NewApi")
public class DisplayUtil {
	static final String TAG = "GestureControl";
	
	/**
	 * Non-null only on API 13 to 16 after a successful lookup.
	 */
	private static Method mGetRawH, mGetRawW;
	/**
	 * Set only when the lookup succeeds, so a failed lookup is retried on the next call.
	 */
	private static boolean initialized;
	
	@SuppressLint("NewApi")
	public static int getHeight(final Display display){
		init();
		try {
			if (mGetRawH != null) {
				// For 13 <= API <= 16
				return (Integer) mGetRawH.invoke(display);
			} 
			 else if (!(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)) {
				Point point = new Point();
				display.getRealSize(point);
				return point.y;
			} else {
				// API < 17 without the raw size methods
				return display.getHeight();
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		// Reached only when the reflective call throws; callers then get 0.
		return 0;
	}

	public static int getWidth(final Display display) {
		init();
		try {
			if (mGetRawW != null) {
				// For 13 <= API <= 16
				return (Integer) mGetRawW.invoke(display);
			} else if (!(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)) {
				// For SDK >= 17
				Point point = new Point();
				display.getRealSize(point);
				return point.x;
			} else {
				// API < 17 without the raw size methods
				return display.getWidth();
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return 0;
	}

	private static void init() {
		if (!initialized) {
			try {
				// HONEYCOMB_MR2 is API 13 and JELLY_BEAN_MR1 is API 17, so lookup runs on API 13
				// through 16.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2 && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
					mGetRawW = Display.class.getMethod("getRawWidth");
					mGetRawH = Display.class.getMethod("getRawHeight");
				}
				initialized = true;
			} catch (SecurityException e) {
				SLF.v("DisplayUtil.init SecurityException", e.getMessage());
			} catch (NoSuchMethodException e) {
				SLF.v("DisplayUtil.init NoSuchMethodException", e.getMessage());
			} catch (IllegalArgumentException e) {
				SLF.v("DisplayUtil.init IllegalArgumentException", e.getMessage());
			}
		}
	}
}
