/*
 * Builds single-pointer MotionEvents from text lines of the form "0003 TTTT VVVVVVVV": x, y,
 * pointer id and pressure are collected until a separator line ends the frame. The event is then
 * normalized, sent to the listener, and the pointer id is advanced or reset for the next frame.
 * sentEvent stops a repeated separator from sending the same frame twice. When trackDownEvents is
 * on, downArray holds which pointer ids are down so an UP is passed on only for a pointer that was
 * down.
 */
package com.dalvodex.gesturecontrol.parser;

import android.content.Context;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dalvodex.gesturecontrol.SLF;

import java.io.EOFException;
import java.util.Arrays;

public class HcDefaultEventParser extends AbstractEventParser {
	private String separator0003 = "-1";
	private String separator0002 = "-1";
	private String separator0000 = "-1";
	private String separator0003_002b = "0003 002b";
	private String separator0003_002a = "0003 002a";
	private boolean trackDownEvents;
	private long downTime = -1;
	private Point pos = new Point();
	private int action = MotionEvent.ACTION_CANCEL;
	private int pointId = 0;
	private boolean[] downArray = new boolean[20];
	private boolean sentEvent = false;
	private boolean protocolSendsPoint = false;
	private boolean resetPointId = false;
	private boolean increasePointId = false;

	private boolean ignorePressure = false;

	public HcDefaultEventParser(Context context, View.OnTouchListener listener) {
		super(EventParser.ParserEnum.HC_DEFAULT, context, listener);
		// Every id starts as down, so the first UP for any pointer is passed on.
		Arrays.fill(downArray, true);
		separator0003 = "0003 ";
		separator0002 = "0000 0002 00000000";
		separator0000 = "0000 0000 00000000";
	}

	@Override
	public boolean parseInternal(String rawData) throws Exception {
		if (rawData.startsWith(separator0003)) {
			// Lines of these two types do not clear sentEvent, so they alone cannot cause a second
			// event at the next "0000 0000" separator.
			if (rawData.startsWith(separator0003_002a) || rawData.startsWith(separator0003_002b)) {
				// no reliable event
			} else {
				sentEvent = false;
			}
			// Pointer id changes queued by the previous frame are applied only when the next data
			// line arrives, unless trackDownEvents applies them at the end of each line.
			if (increasePointId) {
				pointId++;
				increasePointId = false;
			}
			if (resetPointId) {
				pointId = 0;
				resetPointId = false;
			}
			// The type is the 4 characters after the 5-character prefix, and the value is the next
			// 8 hex digits. "0003 0035 000001f4" gives type "0035" and x=500.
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
				// Once the device sends its own pointer ids, the automatic increment after each
				// frame stops.
				pointId = code;
				protocolSendsPoint = true;
				SLF.raw("received point:", code);
				if (code < 0) {
					SLF.raw("Safeguard: ACTION_UP");
					action = MotionEvent.ACTION_UP;
				}
			} else if (type.equals("0030") && !ignorePressure) {
				if (code > 0) {
					SLF.raw("ACTION_DOWN");
					action = MotionEvent.ACTION_DOWN;
					if (downTime == -1) {
						downTime = SystemClock.uptimeMillis();
					}
				} else {
					SLF.raw("ACTION_UP");
					action = MotionEvent.ACTION_UP;
				}
			}
		} else if (rawData.equals(separator0002) || (!sentEvent && rawData.equals(separator0000))) {
			// A separator that arrives right after an event with no new data is taken as a lift.
			if (sentEvent) {
				action = MotionEvent.ACTION_UP;
			}
			long time = SystemClock.uptimeMillis();
			Point screenPos = normalizeScreenPosition(pos);
			MotionEvent event = MotionEvent.obtain(downTime, time, action, screenPos.x, screenPos.y, 0);
			event.setSource(pointId);
			if (action == MotionEvent.ACTION_UP) {
				downTime = -1;
			}
			// With tracking on, an UP for a pointer that is not marked down is dropped. Other
			// actions, and negative ids, always pass.
			if (listener != null
					&& (!trackDownEvents || pointId < 0 || downArray[pointId] || action != MotionEvent.ACTION_UP)) {
				SLF.raw("sending event:", event);
				listener.onTouch(null, event);
			}
			// A negative point id is a lift marker, which has no entry.
			if (trackDownEvents && pointId >= 0) {
				downArray[pointId] = action != MotionEvent.ACTION_UP;
			}
			if (!protocolSendsPoint) {
				increasePointId = true;
			}
			sentEvent = true;
		} else if (rawData.equals("0001 014a 00000000")) {
			sentEvent = false;
			pointId = 0;
			SLF.raw("ACTION_UP");
			action = MotionEvent.ACTION_UP;
		} else if (rawData.equals("---")) {
			// "---" marks the end of the input; the caller sees it as an EOFException.
			throw new EOFException();
		}

		// A "0000 0000" separator resets the pointer id and makes the next frame a DOWN. This runs
		// after any event for this line has already been sent.
		if (rawData.equals(separator0000)) {
			resetPointId = true;
			action = MotionEvent.ACTION_DOWN;
		}
		if (trackDownEvents) {
			// handle this always, even if not reliable - safer for downArray
			if (increasePointId) {
				pointId++;
				increasePointId = false;
			}
			if (resetPointId) {
				pointId = 0;
				resetPointId = false;
			}
		}
		return true;
	}

	public void sendClickEvent(int pointerCount, int pointerIndex) {
	}

	public void setTrackDownEvents(boolean trackDownEvents) {
		this.trackDownEvents = trackDownEvents;
	}

	public void setIgnorePressure(boolean ignorePressure) {
		this.ignorePressure = ignorePressure;
	}
}
