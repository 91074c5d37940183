/*
 * Base class for the touch parsers: it keeps the parser's name, the application context, the touch
 * listener and an optional gesture path listener for its subclasses. parse hands each raw text
 * line to the subclass's parseInternal. Subclasses build MotionEvents from those lines and pass
 * coordinates through normalizeScreenPosition to fit the current rotation and calibrated size.
 */
package com.dalvodex.gesturecontrol.parser;

import android.content.Context;
import android.graphics.Point;
import android.view.Surface;
import android.view.View;

import com.dalvodex.gesturecontrol.SLF;
import com.dalvodex.gesturecontrol.gesture.GraphicalGesturePathListener;
import com.dalvodex.gesturecontrol.util.PropertiesRepository;

import java.io.DataInputStream;
import java.io.IOException;

public abstract class AbstractEventParser implements EventParser {
	protected View.OnTouchListener listener;
	private EventParser.ParserEnum parserName;
	private Context context;
	private GraphicalGesturePathListener graphicalPathListener;

	private String keyboardFile;

	public AbstractEventParser(EventParser.ParserEnum name, Context context, View.OnTouchListener listener) {
		SLF.v("parser:", getClass());
		this.parserName = name;
		// Only the application context is kept, so a parser does not hold on to the shorter-lived
		// context that created it.
		this.context = context.getApplicationContext();
		this.listener = listener;
	}

	public Context getContext() {
		return context;
	}

	public GraphicalGesturePathListener getGraphicalPathListener() {
		return graphicalPathListener;
	}

	@Override
	public EventParser.ParserEnum getParserName() {
		return parserName;
	}

	/**
	 * Maps a raw panel point into screen space for the stored rotation, using the calibrated width
	 * and height for that rotation. For example, with ROTATION_180, w=800 and h=1280, raw
	 * (100,200) becomes (700,1080). With ROTATION_90 and h=1280 it becomes (200,1080).
	 */
	protected Point normalizeScreenPosition(Point realScreenPos) {
		if (realScreenPos == null) {
			// A null input is treated as the point (0,0).
			realScreenPos = new Point();
		}
		Point screenPos;
		PropertiesRepository propertiesRepository = PropertiesRepository.getInstance(context);
		// While manual calibration runs, the raw point, before any rotation mapping, is handed to
		// the repository.
		if (propertiesRepository.getManualCalibrationStarted()) {
			propertiesRepository.setManualCalibration(context, realScreenPos);
		}

		int rotation = propertiesRepository.getRotation(context);
		int w = propertiesRepository.getCalibratedWidth(rotation);
		int h = propertiesRepository.getCalibratedHeight(rotation);
		if (SLF.verboseRaw) SLF.raw("normalizeScreenPosition: input=" + realScreenPos + " rotation=" + rotation + " w=" + w + " h=" + h);

		switch (rotation) {
			case Surface.ROTATION_90:
				screenPos = new Point(((realScreenPos.y)), h - ((realScreenPos.x)));
				break;
			case Surface.ROTATION_180:
				screenPos = new Point(w - ((realScreenPos.x)), h - ((realScreenPos.y)));
				break;
			case Surface.ROTATION_270:
				screenPos = new Point(w - ((realScreenPos.y)), ((realScreenPos.x)));
				break;
			default:
			// Any rotation value other than the three above is handled as ROTATION_0, and the
			// input object itself is returned rather than a new Point.
			case Surface.ROTATION_0:
				screenPos = realScreenPos;
				break;
		}

		return screenPos;
	}

	@Override
	public void shutdown(Context context) {
	}

	@Override
	public final void parse(String rawData) throws Exception {
		// The boolean from parseInternal is dropped, so callers only learn about problems through
		// exceptions.
		parseInternal(rawData);
	}

	public abstract boolean parseInternal(String rawData) throws Exception;

	/**
	 * Returns null at end of stream without checking anything. A line whose trimmed text does not
	 * start with the given prefix raises an IOException.
	 */
	protected String readLineAndCheckStart(DataInputStream inputStream, String start)
			throws IOException {
		final String line = inputStream.readLine();
		if (line != null && !line.trim().startsWith(start)) {
			throw new IOException();
		}

		return line;
	}

	/**
	 * The listener is only stored here; subclasses read it through getGraphicalPathListener.
	 */
	public void recordGesture(GraphicalGesturePathListener graphicalPathListener) {
		this.graphicalPathListener = graphicalPathListener;
	}
}
