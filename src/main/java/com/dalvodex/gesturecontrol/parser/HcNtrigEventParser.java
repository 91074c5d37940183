/*
 * Tracks up to 20 pointers from text input lines. Pointer id lines select the current slot, "002b"
 * lines set DOWN for it or UP for all, and "002a" lines pack x and y into one value. A "002a"
 * value with the top bit set ends the frame: one MotionEvent is then sent for each slot from 0 to
 * the highest id seen in the frame. prevMaxPointId keeps the previous frame's highest id so a lift
 * marks all those pointers UP.
 */
package com.dalvodex.gesturecontrol.parser;

import android.content.Context;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dalvodex.gesturecontrol.SLF;

public class HcNtrigEventParser extends AbstractEventParser {
	/**
	 * Bit 31 of a "002a" value is the end-of-frame flag and is removed before the coordinates are
	 * read.
	 */
	private static long SEND_FLAG = 1L << 31;
	private String separator0003 = "-1";
	private Point[] posArray = new Point[20];
	private int pointId = 0;
	private int maxPointId = 0;
	private int prevMaxPointId = 0;
	private int[] action = new int[20];
	private long downTime = -1;

	public HcNtrigEventParser(Context context, View.OnTouchListener listener) {
		super(EventParser.ParserEnum.HC_NTRIG, context, listener);
		separator0003 = "0003 ";
		for (int i = 0; i < posArray.length; i++) {
			posArray[i] = new Point();
		}
	}

	@Override
	public boolean parseInternal(String rawData) throws Exception {
		// Slots are created in the constructor; this fills one in if it is ever missing.
		Point curPos = posArray[pointId];
		if (curPos == null) {
			curPos = new Point();
			posArray[pointId] = curPos;
		}
		boolean flush = false;
		if (rawData.startsWith(separator0003)) {
			String type = rawData.substring(separator0003.length(), separator0003.length() + 4);
			String coord = rawData
					.substring(separator0003.length() + 5, separator0003.length() + 13);
			long code = Long.parseLong(coord, 16);
			if (type.equals("002a")) {
				if (code >= SEND_FLAG) {
					flush = true;
					code -= SEND_FLAG;
				}
				// Coordinates are taken only while the current pointer is down, so an UP keeps its
				// last position.
				if (action[pointId] == MotionEvent.ACTION_DOWN) {
					// divide by 10 because there are just big values
					curPos.x = (int) (code / (1 << 16)) / 10;
					curPos.y = (int) (code % (1 << 16)) / 10;

					SLF.raw("received x:", curPos.x);
					SLF.raw("received y:", curPos.y);
				}
			} else if (type.equals("0039")) {
				pointId = (int) code;
				maxPointId = Math.max(maxPointId, pointId);
				SLF.raw("received point:", code);
			} else if (type.equals("002b")) {
				if (coord.equals("00000000")) {
					SLF.raw("ACTION_UP");
					// An all-zero value lifts every pointer of the previous frame, since
					// maxPointId may already have been reset to 0.
					maxPointId = prevMaxPointId;
					for (int i = 0; i <= maxPointId; i++) {
						action[i] = MotionEvent.ACTION_UP;
					}
				} else {
					SLF.raw("ACTION_DOWN");
					action[pointId] = MotionEvent.ACTION_DOWN;
					if (downTime == -1) {
						downTime = SystemClock.uptimeMillis();
					}
				}
			}
		}
		if (flush) {
			for (int i = 0; i <= maxPointId; i++) {
				long time = SystemClock.uptimeMillis();
				Point p = normalizeScreenPosition(posArray[i]);
				MotionEvent event = MotionEvent.obtain(downTime, time, action[i], p.x, p.y, 0);
				event.setSource(i);
				if (action[i] == MotionEvent.ACTION_UP) {
					// Any UP in the frame clears the shared down time and sends the current
					// pointer back to slot 0.
					downTime = -1;
					pointId = 0;
				}
				if (listener != null) {
					SLF.raw("sending event:", event);
					listener.onTouch(null, event);
				}
			}
			// The highest id is remembered for the next lift and then reset, so each frame counts
			// its own pointers again.
			prevMaxPointId = maxPointId;
			maxPointId = 0;
			return true;
		}
		return true;
	}
}
