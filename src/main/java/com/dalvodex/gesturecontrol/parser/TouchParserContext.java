/*
 * Static, process-wide store for input-device detection results: detected device names, the chosen
 * multitouch device and its file, the keyboard and pen files, and the selected parser with its
 * name. Detection code fills it through the setters, and reset returns every field to its initial
 * value. Marking listing finished also refreshes the parser shown in the advanced settings
 * fragment.
 */
package com.dalvodex.gesturecontrol.parser;

import android.content.Context;

import com.dalvodex.gesturecontrol.util.PropertiesRepository;
import com.dalvodex.gesturecontrol.view.AdvancedFragment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TouchParserContext {

	private static boolean finishedListingDevices = false;
	private static String multitouchDevice = null;
	private static String multitouchDeviceFile = null;
	/**
	 * Copy-on-write, so readers iterating the list are not disturbed by concurrent adds.
	 */
	private static List<String> detectedDevices = new CopyOnWriteArrayList<String>();
	private static String keyboardFile = null;
	private static String spenFile = null;
	private static EventParser.ParserEnum parserName = EventParser.ParserEnum.NOT_DETECTED;
	private static AbstractEventParser parser;

	public static void addDetectedDevice(String deviceName) {
		detectedDevices.add(deviceName);
	}

    public static List<String> getDetectedDevices() {
		// The placeholder is added to the shared list itself, so it stays there, ahead of any
		// later additions, until reset.
		if (detectedDevices.isEmpty()) {
			detectedDevices.add("<not detected>");
		}
		return detectedDevices;
	}

	public static String getDetectedMultitouchDevice() {
		return multitouchDevice;
	}

	public static String getDetectedMultitouchDeviceFile() {
		return multitouchDeviceFile;
	}

	public static String getOverridenDevice(Context context) {
        PropertiesRepository prop = PropertiesRepository.getInstance(context);
		// Returns the user-chosen device only when the override is enabled, otherwise null.
		if (prop.getOverrideMultitouchDevice()) {
			return prop.getOverrideMultitouchDeviceName();
		}
		return null;
	}

	public static EventParser.ParserEnum getOverridenParser(Context context) {
		PropertiesRepository prop = PropertiesRepository.getInstance(context);
		// Same override flag as getOverridenDevice, so device and parser overrides are switched on
		// and off together.
		if (prop.getOverrideMultitouchDevice()) {
			return prop.getOverrideEventParserName();
		}
		return null;
	}

	public static AbstractEventParser getParser() {
		return parser;
	}

	public static EventParser.ParserEnum getParserName() {
		return parserName;
	}

	public static String getSpenFile() {
        return spenFile;
	}

	public static boolean isFinishedListingDevices() {
		return finishedListingDevices;
	}

	public static void reset() {
		finishedListingDevices = false;
		multitouchDevice = null;
		multitouchDeviceFile = null;
		parser = null;
		keyboardFile = null;
		// The list is cleared in place rather than replaced, so references already returned by
		// getDetectedDevices see the reset.
		detectedDevices.clear();
		parserName = EventParser.ParserEnum.NOT_DETECTED;
		spenFile = null;
	}

	public static void setDetectedMultitouchDevice(String multitouchDevice) {
		TouchParserContext.multitouchDevice = multitouchDevice;
	}

	public static void setDetectedMultitouchDeviceFile(
			String multitouchDeviceFile) {
        TouchParserContext.multitouchDeviceFile = multitouchDeviceFile;
	}

	public static void setFinishedListingDevices(boolean finishedListingDevices) {
        TouchParserContext.finishedListingDevices = finishedListingDevices;
        // Every call, with true or with false, triggers AdvancedFragment.updateParser.
        AdvancedFragment.updateParser();
    }

	public static void setKeyboardFile(String keyboardFile) {
		TouchParserContext.keyboardFile = keyboardFile;
	}

	public static void setParser(AbstractEventParser parser) {
		TouchParserContext.parser = parser;
	}

	public static void setParserName(EventParser.ParserEnum parserName) {
		TouchParserContext.parserName = parserName;
	}

	public static void setSpenFile(String spenFile) {
        TouchParserContext.spenFile = spenFile;
	}
}
