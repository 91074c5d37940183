/*
 * Keeps a static StringBuilder that getLog exposes and clear empties; append passes each entry to
 * SLF.v.
 */
package com.dalvodex.gesturecontrol.util;

import com.dalvodex.gesturecontrol.SLF;

public class Watchdog {

	private static StringBuilder log = new StringBuilder();

	public static void append(String entry) {
		SLF.v(entry);
	}

	public static void clear() {
		log.setLength(0);
	}

	public static CharSequence getLog() {
		return log;
	}
}
