/*
 * Reads text input lines into one tracked point: x, y, pointer id and pressure from "0003" lines,
 * emitted as a MotionEvent at each "0000 0000" separator. Pressure above zero makes the event a
 * DOWN and sets the down time once per gesture. Zero or less makes it an UP. Two separators with
 * no data line between them are read as a lift.
 */
package com.dalvodex.gesturecontrol.parser;

import android.content.Context;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dalvodex.gesturecontrol.SLF;

public class HcFt5x_tsEventParser extends AbstractEventParser {
	private String separator0003 = "-1";
	private String separator0000 = "-1";
	private Point pos = new Point();
	private int pointId = 0;
	private int action = MotionEvent.ACTION_CANCEL;
	private long downTime = -1;
	private boolean gaveTouch = false;

	public HcFt5x_tsEventParser(Context context, View.OnTouchListener listener) {
		super(EventParser.ParserEnum.HC_FT5X, context, listener);
		separator0003 = "0003 ";
		separator0000 = "0000 0000 00000000";
	}

	@Override
	public boolean parseInternal(String rawData) throws Exception {
		if (rawData.startsWith(separator0003)) {
			SLF.raw("raw: ", rawData);
			// Clearing this on every data line lets the next separator send the frame with its
			// collected action.
			gaveTouch = false;
			String type = rawData.substring(separator0003.length(), separator0003.length() + 4);
			int code = (int) Long.parseLong(
				rawData.substring(separator0003.length() + 5, separator0003.length() + 13), 16);
			if (type.equals("0035")) {
				pos.x = code;
				SLF.raw("received x:", code);
			} else if (type.equals("0036")) {
				pos.y = code;
				SLF.raw("received y:", code);
			} else if (type.equals("0039")) {
				pointId = code;
				SLF.raw("received point:", code);
			} else if (type.equals("0030")) {
				if (code > 0) {
					SLF.raw("ACTION_DOWN");
					action = MotionEvent.ACTION_DOWN;
					// The down time is set only at the first DOWN of a gesture and is cleared when
					// an UP is sent.
					if (downTime == -1) {
						downTime = SystemClock.uptimeMillis();
					}
				} else {
					SLF.raw("ACTION_UP");
					action = MotionEvent.ACTION_UP;
				}
			}
		} else if (rawData.equals(separator0000)) {
			SLF.raw("raw: ", rawData);
			// A separator right after another sends an UP at the last known position.
			if (gaveTouch) {
				action = MotionEvent.ACTION_UP;
			}
			long time = SystemClock.uptimeMillis();
			// pos keeps the raw point, so an axis that the next frame leaves out is not mapped twice.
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
		return true;
	}
}
