/*
 * Watches stylus input lines and sends no touch events. A "0001 0140" line with value 1 turns
 * touch gesture broadcasts off through DisableManager and turns off event consuming. The same line
 * with value 0 turns the broadcasts back on. Every other line is ignored, except "---", which ends
 * the stream. The most recently constructed parser is kept in a static field.
 */
package com.dalvodex.gesturecontrol.parser;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.dalvodex.gesturecontrol.SLF;
import com.dalvodex.gesturecontrol.disable.DisableManager;
import com.dalvodex.gesturecontrol.gesture.GraphicalGesturePathListener;
import com.dalvodex.gesturecontrol.util.ProcessUtil;
import com.dalvodex.gesturecontrol.util.PropertiesRepository;

import java.io.EOFException;

public class SimpleSpenEventParser extends AbstractEventParser {

	/**
	 * Replaced by each new parser, so getInstance returns the latest one, or null before any is
	 * built.
	 */
	private static SimpleSpenEventParser instance;
	private String separator0003 = "-1";
	private String separator0000 = "-1";
	private String separator0230_1 = "0001 0230 00000001";
	private String separator0230_0 = "0001 0230 00000000";
	private String separator01401 = "0001 0140 00000001";
	private String separator01400 = "0001 0140 00000000";
	private String separator014a1 = "0001 014a 00000001";
	private String separator014a0 = "0001 014a 00000000";
	private String separator014b1 = "0001 014b 00000001";
	private String separator014b0 = "0001 014b 00000000";
	private String separator050e01 = "0005 000e 00000001";
	private String separator050e00 = "0005 000e 00000000";
	private String separator051301 = "0005 0013 00000001";
	private String separator051300 = "0005 0013 00000000";
	private PropertiesRepository prop;
	/**
	 * This is the context as passed in, which is not the application context held by the
	 * superclass.
	 */
	private Context context;
	private final static float THRESHOLD = 100;
	private MotionEvent lastEvent;

	public SimpleSpenEventParser(Context context, View.OnTouchListener listener) {
		super(EventParser.ParserEnum.SPEN, context, listener);
		separator0003 = "0003 ";
		separator0000 = "0000 0000 00000000";
		this.context = context;
		prop = PropertiesRepository.getInstance(context);
		instance = this;
	}

	public static SimpleSpenEventParser getInstance() {
		return instance;
	}

	@Override
	public boolean parseInternal(String rawData) throws Exception {
		if (rawData.equals(separator0230_1)) {
		} else if (rawData.equals(separator0230_0)) {
		} else if (rawData.equals(separator01401)) {
			// The disable flag is keyed by this class, so only the matching enable call below
			// clears it.
			DisableManager.getInstance().setDisableTouchBroadcast(getClass(), true);
			ProcessUtil.setConsumeEvents(context, false);
			SLF.v("Disable touch gestures");
		} else if (rawData.equals(separator01400)) {
			// Only the broadcast flag is restored here; the event consuming setting is left
			// unchanged.
			DisableManager.getInstance().setDisableTouchBroadcast(getClass(), false);
			SLF.v("Enable touch gestures");
		} else if (rawData.equals(separator014a1)) {
		} else if (rawData.equals(separator014a0)) {
		} else if (rawData.equals(separator014b1)) {
		} else if (rawData.equals(separator014b0)) {
		} else if (rawData.startsWith(separator0003)) {
			// ignore..
		} else if (rawData.equals(separator050e01)) {
		} else if (rawData.equals(separator051301)) {
		} else if (rawData.equals(separator050e00)) {
		} else if (rawData.equals(separator051300)) {
		} else if (rawData.equals(separator0000)) {
		} else if (rawData.equals("---")) {
			throw new EOFException();
		}
		return true;
	}

	@Override
	public void shutdown(Context context) {
		// The stored constructor context is passed on instead of the argument; the superclass
		// method does nothing with it.
		super.shutdown(this.context);
	}

	/**
	 * Recording is turned off for this parser: the listener is never stored, so
	 * getGraphicalPathListener stays null.
	 */
	@Override
	public void recordGesture(GraphicalGesturePathListener graphicalPathListener) {
	}

	public void setTrackDownEvents(boolean trackDownEvents) {
	}
}
