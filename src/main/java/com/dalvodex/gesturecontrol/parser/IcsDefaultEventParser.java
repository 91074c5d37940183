/*
 * Tracks up to 20 pointers from text input lines. Coordinates go into the current pointer's slot,
 * the pointer id comes from "002f" lines, and DOWN or UP comes from "0039" lines. At each "0000
 * 0000" separator the parser sends one event per pointer id seen in the frame, but skips pointers
 * that moved less than a small delta. lastPosArray holds the last sent position of each pointer
 * for that movement check.
 */
package com.dalvodex.gesturecontrol.parser;

import android.content.Context;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dalvodex.gesturecontrol.SLF;
import com.dalvodex.gesturecontrol.util.PropertiesRepository;

import java.io.EOFException;

public class IcsDefaultEventParser extends AbstractEventParser {
	private String separator0003 = "-1";
	private String separator0000 = "-1";
	private Point[] posArray = new Point[20];
	private Point[] lastPosArray = new Point[20];
	private int pointId = 0;
	private int minPointId = 20;
	private int maxPointId = 0;
	private int[] action = new int[20];
	private boolean touched = false;
	/**
	 * Set once the device sends its own pointer ids; until then every frame restarts at pointer 0.
	 */
	private boolean sendsPoints = false;
	private long downTime = -1;

	public IcsDefaultEventParser(Context context, View.OnTouchListener listener) {
		super(EventParser.ParserEnum.ICS_DEFAULT, context, listener);
		for (int i = 0; i < posArray.length; i++) {
			posArray[i] = new Point();
			lastPosArray[i] = new Point();
		}
		separator0003 = "0003 ";
		separator0000 = "0000 0000 00000000";
	}

	@Override
	public boolean parseInternal(String rawData) throws Exception {
		Point curPos = posArray[pointId];
		if (curPos == null) {
			curPos = new Point();
			posArray[pointId] = curPos;
		}
		if (rawData.startsWith(separator0003)) {
			touched = true;
			String type = rawData.substring(separator0003.length(), separator0003.length() + 4);
			int code = (int) Long.parseLong(rawData.substring(separator0003.length() + 5,
				separator0003.length() + 13), 16);
			if (type.equals("0035")) {
				curPos.x = code;
				SLF.raw("received x:", code);
			} else if (type.equals("0036")) {
				curPos.y = code;
				SLF.raw("received y:", code);
			} else if (type.equals("002f")) {
				sendsPoints = true;
				pointId = code;
				SLF.raw("received point:", code);
			} else if (type.equals("0039")) {
				if (code >= 0) {
					SLF.raw("ACTION_DOWN");
					action[pointId] = MotionEvent.ACTION_DOWN;
					if (downTime == -1) {
						downTime = SystemClock.uptimeMillis();
					}
				} else {
					SLF.raw("ACTION_UP");
					action[pointId] = MotionEvent.ACTION_UP;
				}
			} else if (type.equals("0030")) {
				// A negative value here forces UP even when no "0039" lift line comes.
				if (code < 0) {
					SLF.raw("Safeguard: ACTION_UP");
					action[pointId] = MotionEvent.ACTION_UP;
				}
			}
			// Only the pointer ids touched in this frame are looked at when it is flushed.
			minPointId = Math.min(minPointId, pointId);
			maxPointId = Math.max(maxPointId, pointId);
		} else if (rawData.equals(separator0000)) {
			if (touched) {
				// The movement threshold is a tenth of the gesture delta, capped at 4. A gesture
				// delta of 25 gives 2, so a move under 2 pixels on both axes sends nothing.
				int delta = Math.min(4, PropertiesRepository.getInstance(getContext())
						.getGestureDelta() / 10);
				for (int i = Math.min(minPointId, maxPointId); i <= maxPointId; i++) {
					if (action[i] == MotionEvent.ACTION_UP) {
						// UP is always sent, regardless of movement
					} else if (Math.abs(lastPosArray[i].x - posArray[i].x) < delta
							&& Math.abs(lastPosArray[i].y - posArray[i].y) < delta) {
						continue;
					}
					lastPosArray[i].x = posArray[i].x;
					lastPosArray[i].y = posArray[i].y;
					long time = SystemClock.uptimeMillis();
					Point p = normalizeScreenPosition(posArray[i]);
					MotionEvent event = MotionEvent.obtain(downTime, time, action[i], p.x, p.y, 0);
					event.setSource(i);
					// After an UP, the slot is set back to DOWN and its last position is moved far
					// off-screen, so the next touch on that pointer always passes the movement
					// check.
					if (action[i] == MotionEvent.ACTION_UP) {
						downTime = -1;
						action[i] = MotionEvent.ACTION_DOWN;
						lastPosArray[i].x = -1000;
						lastPosArray[i].y = -1000;
					}
					if (listener != null) {
						SLF.raw("sending event:", event);
						listener.onTouch(null, event);
					}
				}
			}
			if (!sendsPoints) {
				pointId = 0;
			}
			// The range is reset so that the next frame's min and max come only from its own data
			// lines.
			maxPointId = 0;
			minPointId = 20;
			touched = false;
		} else if (rawData.equals("---")) {
			// "---" marks the end of the input and is reported as an EOFException.
			throw new EOFException();
		}
		return true;
	}
}
