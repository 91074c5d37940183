/*
 * Turns text input lines into single-pointer MotionEvents, with raw coordinates scaled down by 25.
 * The first data line after a block end starts a new DOWN gesture with a fresh down time. Each
 * "0000 0002" line sends the collected point, and "0000 0000" closes the block.
 */
package com.dalvodex.gesturecontrol.parser;

import android.content.Context;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dalvodex.gesturecontrol.SLF;

public class HcEgalaxi2cEventParser extends AbstractEventParser {
	private String separator0003 = "-1";
	private String separator0002 = "-1";
	private String separator0000 = "-1";
	private Point pos = new Point();
	private int pointId = 0;
	private int action = MotionEvent.ACTION_CANCEL;
	private long downTime = -1;
	/**
	 * Starts as true, so the first data line ever seen opens a gesture.
	 */
	private boolean blockEnd = true;
	private boolean gaveTouch = false;

	public HcEgalaxi2cEventParser(Context context, View.OnTouchListener listener) {
		super(EventParser.ParserEnum.HC_EGALAXI2C, context, listener);
		separator0003 = "0003 ";
		separator0002 = "0000 0002 00000000";
		separator0000 = "0000 0000 00000000";
	}

	@Override
	public boolean parseInternal(String rawData) throws Exception {
		if (rawData.startsWith(separator0003)) {
			SLF.raw("raw: ", rawData);
			if (blockEnd) {
				SLF.raw("ACTION_DOWN");
				blockEnd = false;
				downTime = SystemClock.uptimeMillis();
				action = MotionEvent.ACTION_DOWN;
			}
			// Any data line clears gaveTouch, so only a separator with no data since the last one
			// counts as a lift.
			gaveTouch = false;
			String type = rawData.substring(separator0003.length(), separator0003.length() + 4);
			int code = (int) Long.parseLong(
				rawData.substring(separator0003.length() + 5, separator0003.length() + 13), 16);
			if (type.equals("0035")) {
				// The raw value is scaled by integer division, so raw 5000 gives 200 before
				// normalization.
				pos.x = code/25;
				SLF.raw("received x:", code);
			} else if (type.equals("0036")) {
				pos.y = code/25;
				SLF.raw("received y:", code);
			} else if (type.equals("0039")) {
				pointId = code;
				SLF.raw("received point:", code);
			}
		} else if (rawData.equals(separator0002)) {
			SLF.raw("raw: ", rawData);
			// An UP is sent when this separator follows another with no data in between, or when a
			// block has ended. A DOWN is sent otherwise.
			if (gaveTouch || blockEnd) {
				action = MotionEvent.ACTION_UP;
			}
			long time = SystemClock.uptimeMillis();
			Point screenPos = normalizeScreenPosition(pos);
			MotionEvent event = MotionEvent.obtain(downTime, time, action, screenPos.x, screenPos.y, 0);
			event.setSource(pointId);
			if (action == MotionEvent.ACTION_UP) {
				downTime = -1;
			}
			if (listener != null) {
				SLF.raw("sending event:", event);
				listener.onTouch(null, event);
			}
			gaveTouch = true;
		}
		if (rawData.equals(separator0000)) {
			SLF.raw("raw: ", rawData);
			// The next data line will start a new gesture, and the pointer id restarts at 0.
			blockEnd = true;
			pointId = 0;
		}
		return true;
	}

	public void sendClickEvent(int pointerCount, int pointerIndex) {
	}
}
