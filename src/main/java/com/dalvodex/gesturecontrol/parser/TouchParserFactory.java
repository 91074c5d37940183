/*
 * Picks the touch event parser for the input devices listed in a text stream. It uses a built-in
 * table of known device names first and a capability count as the fallback. The constructor fills
 * a name-to-DeviceParser table, and each entry resolves to a parser kind through build-device,
 * build-model, kernel and platform checks before its default. parseDevices runs parseDevice on a
 * worker thread, one line per call: it records each "add device" entry and its following lines in
 * deviceMap, and registers the first device that yields a parser while none is registered. If no
 * device was registered when the worker ends or after at most five seconds, parseDeviceMap guesses
 * from the collected lines, and both paths register through the same five calls in the same order.
 */
package com.dalvodex.gesturecontrol.parser;

import android.content.Context;
import android.os.Build;
import android.view.View;

import com.dalvodex.gesturecontrol.SLF;
import com.dalvodex.gesturecontrol.util.PropertiesRepository;
import com.dalvodex.gesturecontrol.util.VersionUtil;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TouchParserFactory {


	/**
	 * Context and listener are handed to every parser this factory builds, including the
	 * reflective ones, so each parser kind needs a (Context, View.OnTouchListener) constructor.
	 */
	private Context context;
	private View.OnTouchListener listener;

	/**
	 * Keyed by the exact input device name and filled only in the constructor; lookups are
	 * case-sensitive, so each key must match the spelling and spacing of the reported name.
	 */
	private HashMap<String, DeviceParser> supportedDevices = new HashMap<String, TouchParserFactory.DeviceParser>();
	/**
	 * Maps a device name to its collected lines, with the device file at index 0 and raw lines
	 * after it. The worker thread writes it and parseDeviceMap reads it on the calling thread,
	 * possibly while the worker is still running after a timeout.
	 */
	private ConcurrentHashMap<String, List<String>> deviceMap = new ConcurrentHashMap<String, List<String>>();

	public TouchParserFactory(Context ctx, View.OnTouchListener touchListener) {

		context = ctx;
		listener = touchListener;

		// In SPen mode the table holds only the pen entry, so no touchscreen name can get a parser
		// through the table.
		if (VersionUtil.isSpenMode(ctx)) {
			addSupportedDevice("sec_e-pen", EventParser.ParserEnum.SPEN);
		} else {
			addSupportedDevice("touch_mxt1188S", EventParser.ParserEnum.ICS_DEFAULT);
			addSupportedDevice("max1187x_touchscreen_0", EventParser.ParserEnum.ICS_DEFAULT);
			addSupportedDevice("synaptics_dsx_i2c", EventParser.ParserEnum.HC_DEFAULT);
			addSupportedDevice("gt801_ts", EventParser.ParserEnum.ICS_DEFAULT);
			addSupportedDevice("gsl1680", EventParser.ParserEnum.ICS_DEFAULT);
			addSupportedDevice("sensor00.f11_sensor0", EventParser.ParserEnum.HC_DEFAULT);
			addSupportedDevice("synaptics_ts", EventParser.ParserEnum.HC_DEFAULT);
			addSupportedDevice("cyttsp4_mt", EventParser.ParserEnum.ICS_DEFAULT);
			addSupportedDevice("cyttsp_i2c_tma340", EventParser.ParserEnum.ICS_DEFAULT);
			addSupportedDevice("AtmelTouch", EventParser.ParserEnum.ICS_DEFAULT);
			addSupportedDevice("sensor00fn11", EventParser.ParserEnum.HC_DEFAULT);
			addSupportedDevice("skate_keypad", EventParser.ParserEnum.ICS_DEFAULT);
			addSupportedDevice("zet6221-ts", EventParser.ParserEnum.ICS_DEFAULT);
			addSupportedDevice("adxl346", EventParser.ParserEnum.HC_DEFAULT);
			addSupportedDevice("cypress-ts", EventParser.ParserEnum.HC_DEFAULT);
			addSupportedDevice("gt82x", EventParser.ParserEnum.HC_DEFAULT);
			addSupportedDevice("nt1103-ts", EventParser.ParserEnum.HC_DEFAULT);
			addSupportedDevice("atmel_mxt_ts", EventParser.ParserEnum.ICS_DEFAULT);
			addSupportedDevice("Goodix-Mid", EventParser.ParserEnum.HC_DEFAULT);
			addSupportedDevice("ct3610_ts", EventParser.ParserEnum.ICS_DEFAULT);
			addSupportedDevice("ct36x_ts", EventParser.ParserEnum.ICS_DEFAULT);
			addSupportedDevice("byd693x-ts", EventParser.ParserEnum.HC_DEFAULT);
			addSupportedDevice("sis_touch", EventParser.ParserEnum.HC_DEFAULT);
			addSupportedDevice("star_synaptics", EventParser.ParserEnum.HC_DEFAULT);
			addSupportedDevice("himax-touchscreen", EventParser.ParserEnum.HC_DEFAULT);
			addSupportedDevice("SH_touchpanel", EventParser.ParserEnum.ICS_DEFAULT);
			addSupportedDevice("ft5306_ts", EventParser.ParserEnum.ICS_DEFAULT);
			addSupportedDevice("Atmel maXTouch Touchscreen", EventParser.ParserEnum.ICS_DEFAULT);
			addSupportedDevice("Goodix TouchScreen of Guitar ", EventParser.ParserEnum.ICS_DEFAULT);
			// Chained calls add exceptions to the default: HC_FT5X applies unless Build.DEVICE is
			// "ovation", which gets ICS_DEFAULT instead.
			addSupportedDevice("ft5x06-i2c", EventParser.ParserEnum.HC_FT5X).addBuildDeviceParser("ovation", EventParser.ParserEnum.ICS_DEFAULT);
			addSupportedDevice("mg-capacitive", EventParser.ParserEnum.ICS_DEFAULT);
			addSupportedDevice("mtk-tpd", EventParser.ParserEnum.HC_DEFAULT);
			addSupportedDevice("tr16c0_i2c_tsp", EventParser.ParserEnum.HC_DEFAULT);
			addSupportedDevice("synaptics_rmi4_i2c", EventParser.ParserEnum.HC_DEFAULT);
			addSupportedDevice("qt602240_ts_input", EventParser.ParserEnum.ICS_DEFAULT);
			addSupportedDevice("qt602240_ts_input_ef46l", EventParser.ParserEnum.ICS_DEFAULT);
			addSupportedDevice("qt602240_ts_input_ef45k", EventParser.ParserEnum.ICS_DEFAULT);
			addSupportedDevice("melfas-ts", EventParser.ParserEnum.HC_DEFAULT).addBuildDeviceParser("vanquish", EventParser.ParserEnum.ICS_DEFAULT);
			addSupportedDevice("sec_touchscreeny-i", EventParser.ParserEnum.HC_DEFAULT);
			addSupportedDevice("SSD2533-TS", EventParser.ParserEnum.ICS_DEFAULT);
			addSupportedDevice("cyttsp-spi", EventParser.ParserEnum.HC_DEFAULT);
			addSupportedDevice("ssd253x-TS", EventParser.ParserEnum.HC_DEFAULT);
			addSupportedDevice("Goodix-TS-board-3", EventParser.ParserEnum.ICS_DEFAULT);
			addSupportedDevice("atmxt-i2c", EventParser.ParserEnum.HC_DEFAULT); 
			addSupportedDevice("cypress-tma340", EventParser.ParserEnum.ICS_DEFAULT);
			addSupportedDevice("Goodix-TouchScreen", EventParser.ParserEnum.HC_DEFAULT);
			addSupportedDevice("ft5x0x_ts", EventParser.ParserEnum.ICS_DEFAULT).addBuildDeviceParser("stuttgart_row", EventParser.ParserEnum.HC_FT5X).addBuildDeviceParser("S2109A", EventParser.ParserEnum.HC_DEFAULT);
			addSupportedDevice("synaptics", EventParser.ParserEnum.HC_DEFAULT);
			addSupportedDevice("pixcir168", EventParser.ParserEnum.HC_DEFAULT);
			addSupportedDevice("cyttsp4-i2c", EventParser.ParserEnum.HC_DEFAULT).addBuildModelParser("IM-A850K", EventParser.ParserEnum.ICS_DEFAULT);
			// For touch_dev, mako and geeb get ICS_DEFAULT first; otherwise a CM kernel or an ICS
			// kernel also gives ICS_DEFAULT, and HC_DEFAULT applies only when none of these checks
			// matches.
			addSupportedDevice("touch_dev", EventParser.ParserEnum.HC_DEFAULT) 
					.addBuildDeviceParser("mako", EventParser.ParserEnum.ICS_DEFAULT)
					.addBuildDeviceParser("geeb", EventParser.ParserEnum.ICS_DEFAULT)
					.setDefaultParserICSKernel(EventParser.ParserEnum.ICS_DEFAULT)
					.setDefaultParserCMKernel(EventParser.ParserEnum.ICS_DEFAULT);
			addSupportedDevice("touch-dev", EventParser.ParserEnum.HC_DEFAULT);
			addSupportedDevice("cy8c-touchscreen", EventParser.ParserEnum.HC_DEFAULT);
			addSupportedDevice("cy8ctma300_touch", EventParser.ParserEnum.HC_DEFAULT);
			addSupportedDevice("tcc-ts-goodix-cap", EventParser.ParserEnum.HC_DEFAULT);
			addSupportedDevice("clearpad", EventParser.ParserEnum.ICS_DEFAULT);
			addSupportedDevice("acer-touch", EventParser.ParserEnum.HC_DEFAULT);
			addSupportedDevice("pixcir_ts", EventParser.ParserEnum.HC_DEFAULT);
			addSupportedDevice("Atmel_maXTouch_Touchscreen_controller", EventParser.ParserEnum.HC_DEFAULT);
			addSupportedDevice("qtouch-obp-ts", EventParser.ParserEnum.HC_DEFAULT);
			addSupportedDevice("elan-touchscreen", EventParser.ParserEnum.HC_DEFAULT).addBuildDeviceParser("grouper", EventParser.ParserEnum.ICS_DEFAULT).setDefaultParserICSKernel(EventParser.ParserEnum.ICS_DEFAULT);
			addSupportedDevice("pixcir_i2c_tsp", EventParser.ParserEnum.HC_DEFAULT).setDefaultParserICS(EventParser.ParserEnum.ICS_DEFAULT);
			addSupportedDevice("gt8105 Touchscreen", EventParser.ParserEnum.HC_DEFAULT).setDefaultParserICS(EventParser.ParserEnum.ICS_DEFAULT);
				addSupportedDevice("quantom-touchscreen", EventParser.ParserEnum.HC_DEFAULT);
			addSupportedDevice("Goodix", EventParser.ParserEnum.HC_DEFAULT).setDefaultParserICSKernel(EventParser.ParserEnum.ICS_DEFAULT);
			addSupportedDevice("Goodix Capacitive TouchScreen", EventParser.ParserEnum.HC_DEFAULT).setDefaultParserICSKernel(EventParser.ParserEnum.ICS_DEFAULT);
			addSupportedDevice("goodix801", EventParser.ParserEnum.HC_DEFAULT);
			addSupportedDevice("ft5x0x-ts", EventParser.ParserEnum.HC_DEFAULT).setDefaultParserICS(EventParser.ParserEnum.ICS_DEFAULT);
			addSupportedDevice("t1320", EventParser.ParserEnum.HC_DEFAULT);
			addSupportedDevice("mxt224_ts_input", EventParser.ParserEnum.HC_DEFAULT);
			addSupportedDevice("atmel-touchscreen", EventParser.ParserEnum.HC_DEFAULT);
			addSupportedDevice("novatek_ts", EventParser.ParserEnum.HC_DEFAULT);
			addSupportedDevice("ft5x_ts", EventParser.ParserEnum.HC_FT5X);
			// setIgnoreCase returns void, so it must end the chain. It makes the build lookups
			// ignore case, so a Build.DEVICE of "tf201" still maps to HC_DEFAULT; other builds get
			// HC_DEFAULT on a non-ICS kernel and ICS_DEFAULT otherwise.
			addSupportedDevice("Melfas MMSxxx Touchscreen", EventParser.ParserEnum.ICS_DEFAULT).setDefaultParserHCKernel(EventParser.ParserEnum.HC_DEFAULT).addBuildDeviceParser("TF201", EventParser.ParserEnum.HC_DEFAULT).addBuildDeviceParser("TF700T", EventParser.ParserEnum.HC_DEFAULT).setIgnoreCase(true);
			addSupportedDevice("atmel-maxtouch", EventParser.ParserEnum.ICS_DEFAULT).setDefaultParserHCKernel(EventParser.ParserEnum.HC_DEFAULT).addBuildDeviceParser("TF201", EventParser.ParserEnum.HC_DEFAULT).addBuildDeviceParser("TF700T", EventParser.ParserEnum.HC_DEFAULT).addBuildModelParser("SGPT12", EventParser.ParserEnum.HC_DEFAULT).setIgnoreCase(true);
			addSupportedDevice("cyttsp-i2c", EventParser.ParserEnum.HC_DEFAULT);
			addSupportedDevice("gt80x", EventParser.ParserEnum.HC_DEFAULT);
			addSupportedDevice("AT42QT602240 Touchscreen", EventParser.ParserEnum.HC_DEFAULT);
			addSupportedDevice("HPTouchpad", EventParser.ParserEnum.HC_DEFAULT);
			addSupportedDevice("at168_touch", EventParser.ParserEnum.HC_DEFAULT);
			addSupportedDevice("it7260", EventParser.ParserEnum.HC_DEFAULT);
			addSupportedDevice("qtouch-touchscreen", EventParser.ParserEnum.HC_DEFAULT);
			addSupportedDevice("sec_touchscreen", EventParser.ParserEnum.HC_DEFAULT).setDefaultParserICSKernel(EventParser.ParserEnum.ICS_DEFAULT).setDefaultParserCMKernel(EventParser.ParserEnum.ICS_DEFAULT);
			addSupportedDevice("egalax_i2c", EventParser.ParserEnum.HC_EGALAXI2C);
			addSupportedDevice("N-trig Multi Touch", EventParser.ParserEnum.HC_DEFAULT).setDefaultParserICS(EventParser.ParserEnum.ICS_DEFAULT);
			addSupportedDevice("Ntrig-touchscreen", EventParser.ParserEnum.HC_NTRIG);
			addSupportedDevice("mXT224_touchscreen", EventParser.ParserEnum.HC_DEFAULT);
			addSupportedDevice("melfas_ts", EventParser.ParserEnum.HC_DEFAULT).addBuildModelParser("GT-P3113", EventParser.ParserEnum.ICS_DEFAULT);
			addSupportedDevice("ilitek_i2c", EventParser.ParserEnum.HC_DEFAULT);

			addSupportedDevice("synaptics-ts", EventParser.ParserEnum.ICS_DEFAULT);
			addSupportedDevice("synaptics-rmi-touchscreen", EventParser.ParserEnum.ICS_DEFAULT).addBuildModelParser("EVO", EventParser.ParserEnum.HC_DEFAULT).addBuildModelParser("Desire HD", EventParser.ParserEnum.HC_DEFAULT).addBuildModelParser("HTC One V", EventParser.ParserEnum.HC_DEFAULT);
			addSupportedDevice("ft5x06", EventParser.ParserEnum.HC_DEFAULT);

		}
	}

	/**
	 * Registers one name with its fallback parser and returns the entry so overrides can be
	 * chained. HashMap.put returns the previous entry, so a repeated name makes the constructor
	 * throw instead of silently replacing the earlier setup.
	 */
	private DeviceParser addSupportedDevice(String device, EventParser.ParserEnum defaultParser) {
		DeviceParser dp = new DeviceParser(device, defaultParser);

		if (supportedDevices.put(device, dp) != null) {
			throw new IllegalArgumentException("This device is already registered: " + device);
		}

		return dp;
	}


	/**
	 * Returns a new parser for one device, or null when this device should not drive touch input.
	 * The SPen mode branch comes first and ignores any override; otherwise an overridden device
	 * limits the choice to that one name, and without an override only table entries qualify.
	 */
	private AbstractEventParser getDeviceParser(String device, String deviceFile) {

		String touchOverridenDevice = TouchParserContext.getOverridenDevice(context);

		AbstractEventParser ret = null;

		if (VersionUtil.isSpenMode(context)) {
			if (device.equals("sec_e-pen")) {
				ret = new SpenEventParser(context, listener);
			}
		} else if (touchOverridenDevice != null) {
			if (!touchOverridenDevice.equals(device)) {
				return null; //only the overridden device gets a parser
			}
			if (TouchParserContext.getOverridenParser(context) == null || TouchParserContext.getOverridenParser(context) == EventParser.ParserEnum.SPEN) { //no usable parser override, use the device's own parser
				if (supportedDevices.containsKey(device)) {
					DeviceParser parser = supportedDevices.get(device);
					ret = parser.getParser(deviceFile);
				} else {
					// An overridden device missing from the table still gets the ICS default
					// parser, unlike the no-override path, which returns null for unknown names.
					ret = new IcsDefaultEventParser(context, listener);
				}
			} else {
				try {
					// The overridden parser kind is built by reflection. If that fails, the table
					// entry is used instead, and an unknown device then yields null.
					ret = TouchParserContext.getOverridenParser(context).getParserClass().getConstructor(Context.class, View.OnTouchListener.class).newInstance(context, listener);
				} catch (Exception e) {
					SLF.e("Construct overriden parser", e);
					if (supportedDevices.containsKey(device)) {
						DeviceParser parser = supportedDevices.get(device);
						ret = parser.getParser(deviceFile);
					}
				}
			}
		} else if (supportedDevices.containsKey(device)) {
			DeviceParser parser = supportedDevices.get(device);
			ret = parser.getParser(deviceFile);
		}

		return ret;
	}

	/**
	 * Fallback used when no name matched: scans each collected device's lines and registers the
	 * first one that shows at least three touch axis lines. ConcurrentHashMap iteration order is
	 * not insertion order, so with several qualifying devices the pick need not follow the stream
	 * order.
	 */
	private void parseDeviceMap() {
		for (Map.Entry<String, List<String>> entry : deviceMap.entrySet()) {

			String device = entry.getKey();
			int touchCount = 0;
			boolean ics = false;

			List<String> lines = entry.getValue();
			// Index 0 is the device file stored by parseDevice; the capability lines follow it.
			String deviceFile = lines.get(0);

			for (int i = 1; i < lines.size(); i++) {
				String line = lines.get(i);

				// Only the text after the first colon is checked, or the whole line if it has
				// none. For example "abc: 0035 : value" becomes "0035 : value" after trimming and
				// counts once.
				int idx = line.indexOf(':');
				if (idx >= 0) {
					line = line.substring(idx + 1);
				}

				line = line.trim();

				// Each line counts at most once even if it names several codes, since only its
				// start is tested.
				if (line.startsWith("0030") || line.startsWith("0035") || line.startsWith("0036") || line.startsWith("0039")) { //TOUCH_MAJOR|POSITION_X|POSITION_Y|TRACKING_ID
					touchCount++;
				} else if (line.startsWith("002f")) { //SLOT
					ics = true;
				}
			}

			// Three matching lines are enough. A device that also has a SLOT line gets the ICS
			// parser, one without gets the HC parser, and a device with only two matches is
			// skipped.
			if (touchCount >= 3) {
				AbstractEventParser ret;

				if (ics) {
					ret = new IcsDefaultEventParser(context, listener);
				} else {
					ret = new HcDefaultEventParser(context, listener);
				}

				SLF.d("Auto detected device: " + device + "(" + ret.getParserName() + ")");

				TouchParserContext.setParser(ret);
				TouchParserContext.setParserName(ret.getParserName());
				TouchParserContext.setDetectedMultitouchDevice(device);
				TouchParserContext.setDetectedMultitouchDeviceFile(deviceFile);
				PropertiesRepository.getInstance(context).initCalibration(context, device);

				// Returning here stops at the first qualifying device so later ones cannot replace
				// it.
				return;
			}
		}
	}


	/**
	 * Line buffer of the most recent "add device" entry; it stays null until the first such line,
	 * so lines before it are dropped.
	 */
	private List<String> lastDeviceBuffer;

	/**
	 * Reads the next line and rejects it with an IOException unless, after trimming, it starts
	 * with prefix; a null line at end of stream is returned as is.
	 */
	private String readLineAndCheckStart(DataInputStream in, String prefix) throws IOException {
		String line = in.readLine();

		if (line != null && !line.trim().startsWith(prefix)) {
			throw new IOException();
		}

		return line;
	}

	/**
	 * Handles one line per call and returns true only when this call registered a parser. End of
	 * stream or a "---" line ends the loop in ParseDeviceTask through EOFException; any other
	 * non-entry line goes into the current device's buffer.
	 */
	public boolean parseDevice(DataInputStream in) throws Exception {

		final String rawline = in.readLine();
		SLF.devices("raw: ", rawline);

		// parseDevices stopped waiting for this worker, so it leaves the devices alone.
		if (Thread.currentThread().isInterrupted()) {
			// The check follows the read, so an interrupt from parseDevices takes effect only once
			// a blocked readLine returns. InterruptedIOException is not an EOFException, so the
			// task ends without being marked finished.
			throw new InterruptedIOException();
		}

		if (rawline == null) {
			SLF.d("raw: null !!!!!!!!!!!!");
			throw new EOFException();
		}

		if (!rawline.startsWith("add device")) {
			if (rawline.equals("---")) {
				throw new EOFException();
			}

			if (lastDeviceBuffer != null) {
				lastDeviceBuffer.add(rawline);
			}

			return false;
		}

		// The device file is the second piece of a split on ": ", so "add device 3:
		// /dev/input/event3" gives "/dev/input/event3"; a line without that separator throws and
		// ends the worker unfinished.
		String deviceFile = rawline.split(": ")[1];

		// The name must be on the very next line. The device name is the text between the first
		// two double quotes, so name: "abc" gives abc.
		String nameLine = readLineAndCheckStart(in, "name:");
		String device = nameLine.split("\"")[1];
		SLF.d("Possible device: ", device);
		// Each entry gets a fresh buffer; a later entry with the same name replaces the earlier
		// one in deviceMap.
		lastDeviceBuffer = new ArrayList<String>();
		deviceMap.put(device, lastDeviceBuffer);
		lastDeviceBuffer.add(deviceFile);

		// Detection bookkeeping runs for every device, even after a parser is registered, so the
		// detected list, keyboard file and pen file cover the whole stream.
		TouchParserContext.addDetectedDevice(device);

		if (device.contains("keyboard") || device.contains("gpio-keys")) {
			TouchParserContext.setKeyboardFile(deviceFile);
		}

		// The pen file is recorded only outside SPen mode.
		if (device.equals("sec_e-pen") && !VersionUtil.isSpenMode(context)) {
			TouchParserContext.setSpenFile(deviceFile);
		}

		if (TouchParserContext.getParser() != null) { // a parser is already registered
			return false;
		}

		// getDeviceParser may return null for unknown, filtered or unconstructible devices; their
		// lines stay in deviceMap for the parseDeviceMap fallback.
		AbstractEventParser ret = getDeviceParser(device, deviceFile);

		if (ret == null) {
			return false;
		}

		// Override values are only logged here; they already shaped the choice inside
		// getDeviceParser.
		if (TouchParserContext.getOverridenDevice(context) != null) {
			SLF.d("Overriden device: " + TouchParserContext.getOverridenDevice(context));
		}
		if (TouchParserContext.getOverridenParser(context) != null) {
			SLF.d("Overriden parser: " + TouchParserContext.getOverridenParser(context));
		}

		SLF.d("Registering device: " + device + " (" + ret.getParserName() + ")");

		// Same registration sequence as parseDeviceMap; calibration is set up for the registered
		// device name.
		TouchParserContext.setParser(ret);
		TouchParserContext.setParserName(ret.getParserName());
		TouchParserContext.setDetectedMultitouchDevice(device);
		TouchParserContext.setDetectedMultitouchDeviceFile(deviceFile);
		PropertiesRepository.getInstance(context).initCalibration(context, device);

		return true; //we have parser!
	}

	/**
	 * Table entry for one device name: a fallback parser kind plus optional overrides by build
	 * device, build model, kernel type and platform version, which getParser resolves at run time.
	 */
	class DeviceParser {
		private String device;
		private EventParser.ParserEnum defaultParser;
		private HashMap<String, EventParser.ParserEnum> buildDeviceParser;
		private HashMap<String, EventParser.ParserEnum> buildModelParser;

		private EventParser.ParserEnum defaultParserCMKernel;
		private EventParser.ParserEnum defaultParserHCKernel;
		private EventParser.ParserEnum defaultParserICS;
		private EventParser.ParserEnum defaultParserICSKernel;
		private boolean ignoreCase;


		private DeviceParser(String device, EventParser.ParserEnum defaultParser) {
			this.device = device;
			this.defaultParser = defaultParser;
		}

		/**
		 * Returns the entry for keyToFind, or null when the map was never created or has no match.
		 * With ignoreCase the keys are scanned and the first case-insensitive match wins.
		 */
		private EventParser.ParserEnum getFromMap(HashMap<String, EventParser.ParserEnum> map, String keyToFind) {
			if (map != null) {
				if (ignoreCase) {
					for (String key : map.keySet()) {
						if (key.equalsIgnoreCase(keyToFind)) {
							return map.get(key);
						}
					}
				} else {
					return map.get(keyToFind);
				}
			}

			return null;
		}

		/**
		 * Keeps the first non-null value, so in getParser each earlier check takes precedence over
		 * every later one.
		 */
		private EventParser.ParserEnum notNull(EventParser.ParserEnum a, EventParser.ParserEnum b) {
			if (a == null) {
				return b;
			}
			return a;
		}

		/**
		 * Maps are created on first use, so entries without overrides keep them null; a repeated
		 * key replaces the earlier kind.
		 */
		public DeviceParser addBuildDeviceParser(String buildDevice, EventParser.ParserEnum parserEnum) {
			if (buildDeviceParser == null) {
				buildDeviceParser = new HashMap<String, EventParser.ParserEnum>();
			}

			buildDeviceParser.put(buildDevice, parserEnum);

			return this;
		}

		public DeviceParser addBuildModelParser(String buildModel, EventParser.ParserEnum parserEnum) {
			if (buildModelParser == null) {
				buildModelParser = new HashMap<String, EventParser.ParserEnum>();
			}

			buildModelParser.put(buildModel, parserEnum);

			return this;
		}

		/**
		 * Resolves the kind in precedence order: build device, build model, CM-kernel default,
		 * then the ICS-kernel or HC-kernel default, the ICS platform default and finally the
		 * fallback. For example atmel-maxtouch with no build match gets HC_DEFAULT on a non-ICS
		 * kernel and falls through to ICS_DEFAULT on an ICS kernel.
		 */
		public AbstractEventParser getParser(String deviceFile) {


			EventParser.ParserEnum ret = null;

			ret = notNull(ret, getFromMap(buildDeviceParser, Build.DEVICE));

			ret = notNull(ret, getFromMap(buildModelParser, Build.MODEL));

			if (VersionUtil.isCMKernel()) {
				ret = notNull(ret, defaultParserCMKernel);
			}

			if (VersionUtil.isIcsKernel()) {
				ret = notNull(ret, defaultParserICSKernel);
			} else {
				ret = notNull(ret, defaultParserHCKernel);
			}

			if (VersionUtil.isIcs()) {
				ret = notNull(ret, defaultParserICS);
			}

			ret = notNull(ret, defaultParser);

		    if (!VersionUtil.isSpenMode(context) && ret == EventParser.ParserEnum.SPEN) { //dont create SPEN parser in normal multitouch mode
		    	return null;
			}

			AbstractEventParser result = null;

			try {
				// Every kind is built through its (Context, View.OnTouchListener) constructor; on
				// failure the error is logged and null is returned.
				result = ret.getParserClass().getConstructor(Context.class, View.OnTouchListener.class).newInstance(context, listener);
			} catch (Exception e) {
				SLF.e("Construct detected parser", e);
			}

			// Extra setting for two device names when the HC parser was chosen: the hwu9510e build
			// device ignores pressure, and any other build tracks down events instead. A null
			// result skips this.
			if (result instanceof HcDefaultEventParser && (device.equals("synaptics") || device.equals("t1320"))) {
				if (Build.DEVICE.equals("hwu9510e")) {
					((HcDefaultEventParser) result).setIgnorePressure(true);
				} else {
					((HcDefaultEventParser) result).setTrackDownEvents(true);
				}
			}

			return result;
		}

		public DeviceParser setDefaultParserCMKernel(EventParser.ParserEnum defaultParserCMKernel) {
			this.defaultParserCMKernel = defaultParserCMKernel;
			return this;
		}

		public DeviceParser setDefaultParserHCKernel(EventParser.ParserEnum defaultParserHCKernel) {
			this.defaultParserHCKernel = defaultParserHCKernel;
			return this;
		}

		public DeviceParser setDefaultParserICS(EventParser.ParserEnum defaultParserICS) {
			this.defaultParserICS = defaultParserICS;
			return this;
		}

		public DeviceParser setDefaultParserICSKernel(EventParser.ParserEnum defaultParserICSKernel) {
			this.defaultParserICSKernel = defaultParserICSKernel;
			return this;
		}

		/**
		 * Returns void, unlike the other setters, so it can only close a chain; it affects both
		 * build maps.
		 */
		public void setIgnoreCase(boolean ignoreCase) {
			this.ignoreCase = ignoreCase;
		}
	}

	/**
	 * Runs the reader on a worker thread and waits up to 5000 ms, so a stream that never ends
	 * cannot block the caller. Returns whether the worker reached the end of the list; the
	 * fallback may run either way, using whatever was collected so far.
	 */
	public boolean parseDevices(DataInputStream in) throws IOException {
		ParseDeviceTask task = new ParseDeviceTask(in);

		Thread t = new Thread(task);
		t.start();

		try {
			// An interrupt of the waiting thread is swallowed; the finished check below decides
			// what happens next.
			t.join(5000);
		} catch (InterruptedException e) {
		}

		if (!task.isFinished()) {
			SLF.raw("ParseDeviceTask did not finish.");
			// Interrupting only sets the flag that parseDevice checks after its next read.
			t.interrupt();
		}

		// The heuristic runs only when no name-based registration happened.
		if (TouchParserContext.getDetectedMultitouchDevice() == null) {
			parseDeviceMap();
		}

		return task.isFinished();
	}


	/**
	 * Worker that calls parseDevice until it throws; finished is volatile so the waiting thread
	 * sees the update.
	 */
	class ParseDeviceTask implements Runnable {
		private DataInputStream in;
		private volatile boolean finished;

		private ParseDeviceTask(DataInputStream in) {
			this.in = in;
		}

		public boolean isFinished() {
			return finished;
		}

		public void run() {
			try {
				// keep reading until the end of the device list to collect all devices
				while (true) {
					parseDevice(in);
				}
			} catch (EOFException e) {
				finished = true;
			} catch (Exception e) {
				SLF.e("DumpThread", e);
			}
		}
	}
}
