/*
 * Holds the app's settings and calibration state as one lazily created instance: getInstance
 * builds it once and load reads every persisted value from the private SharedPreferences file
 * named by TAG. Most setters update the in-memory field and then commit the value right away,
 * while a few runtime flags (pause, screen lock, touch-input disable, detach state and others)
 * live only in memory. Calibration keeps the touch device's raw coordinate extents for rotation 0,
 * chosen from a built-in table, the screen resolution or a manual running maximum, and the gesture
 * and border deltas are scaled from millimetres to those units. Launchpad settings are stored
 * under keys prefixed with the launchpad type name and read back through fallback chains. load
 * must run before the calibration and rotation methods, because they read the display it captures.
 */
package com.dalvodex.gesturecontrol.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.dalvodex.gesturecontrol.BackgroundService;
import com.dalvodex.gesturecontrol.DisplayUtil;
import com.dalvodex.gesturecontrol.GestureControlSettingsActivity;
import com.dalvodex.gesturecontrol.SLF;
import com.dalvodex.gesturecontrol.gesture.ConsumeEventPointsEnum;
import com.dalvodex.gesturecontrol.gesture.GestureRepository;
import com.dalvodex.gesturecontrol.gesture.GestureToastTypeEnum;
import com.dalvodex.gesturecontrol.launch.Launch;
import com.dalvodex.gesturecontrol.launch.LaunchListType;
import com.dalvodex.gesturecontrol.launch.LaunchTypeEnum;
import com.dalvodex.gesturecontrol.launchpad.LaunchpadHorizontalPositionEnum;
import com.dalvodex.gesturecontrol.launchpad.LaunchpadTypeEnum;
import com.dalvodex.gesturecontrol.launchpad.LaunchpadVerticalPositionEnum;
import com.dalvodex.gesturecontrol.parser.EventParser;
import com.dalvodex.gesturecontrol.trigger.TriggerEnum;
import com.dalvodex.gesturecontrol.trigger.TriggerFeedbackEnum;
import com.dalvodex.gesturecontrol.view.AdvancedFragment;
import com.dalvodex.gesturecontrol.view.LaunchPadFragment;
import com.dalvodex.gesturecontrol.view.LaunchpadItemSizeEnum;
import com.dalvodex.gesturecontrol.view.LaunchpadLabelSizeEnum;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PropertiesRepository {

    /**
     * Also the name of the SharedPreferences file that every load, save and remove here opens, so
     * changing it leaves all earlier stored settings unreachable.
     */
    static final String TAG = "GestureControl";

    private static final int LOW_DPI_STATUS_BAR_HEIGHT = 19;

    /**
     * Status bar height in dp that most sec_e-pen calibration branches and the isSpenMode path of
     * getStatusBarHeight write into statusBarHeight.
     */
    private static final int MEDIUM_DPI_STATUS_BAR_HEIGHT = 25;

    private static final int HIGH_DPI_STATUS_BAR_HEIGHT = 38;

    /**
     * Created on the first getInstance call and then reused for the process lifetime.
     */
    private static PropertiesRepository instance = null;

    /**
     * Default display captured in load; getRotation, getRotation0DisplayWidth, initGestureDelta
     * and the calibration resets all read it without a null check.
     */
    private Display display;

    /**
     * Border deltas in raw touch units, stored per device under "borderDeltaX_"/"borderDeltaY_"
     * plus the device name, with defaultDelta as the fallback.
     */
    private int borderDeltaX;

    private int borderDeltaY;

    private boolean disableTouchInput;

    private boolean pauseGestures;

    private boolean runInLowProfile;

    private boolean showBlacklistNotification;

    private boolean unlockScreenOnDetach;

    private boolean runInLowProfileEnabled;

    private boolean restoreTouchInputOnScreenOff;

    private boolean spenDetached;

    private Launch spenDetachLaunch;

    private Launch spenAttachLaunch;

    private String spenDetachSoundTitle;

    private String spenDetachRingtoneUri;

    private String spenDetachMediaFile;

    private String spenAttachSoundTitle;

    private String spenAttachRingtoneUri;

    private String spenAttachMediaFile;

    private boolean defaultGesturesMultitouch;

    /**
     * Calibrated extents in raw touch-device coordinates for rotation 0; getCalibratedWidth and
     * getCalibratedHeight swap them for 90 and 270 degrees.
     */
    private int calibratedWidth;

    private int calibratedHeight;

    /**
     * Running maxima of the points fed to setManualCalibration; kept only in memory until
     * saveManualCalibration copies them into the calibrated extents.
     */
    private int manualCalibratedWidth;

    private int manualCalibratedHeight;

    /**
     * Default border delta, about 4 mm in raw touch units, computed by initGestureDelta.
     */
    private int defaultDelta;

    private int gestureDelta;

    /**
     * Default gesture delta, about 5 mm in raw touch units with a floor of 40, computed by
     * initGestureDelta.
     */
    private int defaultGestureDelta;

    /**
     * Kept only in memory; load always resets it to false.
     */
    private boolean manualCalibrationStarted;

    private boolean service;

    private boolean autostart;

    private boolean serviceIcon;

    private boolean developerMode;

    private boolean forceManualCalibration;

    private boolean statusBarVisible;

    private String detectedMultitouchDevice;

    private String detectedMultitouchDeviceFile;

    private boolean showBarOnScreenLock;

    private boolean hideBarOnScreenOn;

    private boolean hideBarOnScreenUnlock;

    private boolean consumeTouchEvents;

    private boolean evaluateGestureOnlyOnRelease;

    /**
     * Null until getDisabledTriggers first reads it; after that the same set instance is handed
     * out and replaced only by saveDisabledTriggers.
     */
    private Set<TriggerEnum> disabledTriggers;

    private boolean debugDisplayToast;

    private boolean debugVerboseLog;

    private boolean screenLocked;

    private boolean consumeTriggerTouchEvents;

    private boolean useBusyBox;

    private boolean overrideMultitouchDevice;

    private String overrideMultitouchDeviceName;

    private ConsumeEventPointsEnum consumeEventsPoints;

    private GestureToastTypeEnum gestureToastType;

    private TriggerFeedbackEnum consumeTriggerFeedback;

    /**
     * Per-type cache for getRecentAppsPad; an entry is filled on the first read of a type or on
     * any setRecentAppsPad call.
     */
    private Map<Enum<?>, Boolean> recentAppsPadMap = new HashMap<>();

    /**
     * Runtime flag only, never persisted; every new instance starts enabled.
     */
    private boolean triggersEnabled = true;

    /**
     * -1 means not yet determined; initRotationOffset replaces any negative value with 0, 1 or 3,
     * and getRotation adds it to the display rotation modulo 4.
     */
    private int rotationOffset = -1;

    private boolean appCycleRoundRobin;

    private boolean appCycleAnimation;

    private boolean appCycleInvertGestureDirection;

    private boolean displayAppCycleIcons;

    private boolean lightThemeEnabled;

    private boolean launchpadAnimated;

    private boolean vibrateOnGesture;

    private int vibrationStrength;

    private boolean appCycleInvertIconsOrder;

    private boolean samsungGesture;

    private boolean matchTapSource = false;

    private boolean consumeSpenEvents = false;

    private boolean showToastNotifications;

    /**
     * Status bar height in dp, -1 while unknown; set by resetCalibration for some sec_e-pen widths
     * or by getStatusBarHeight in isSpenMode.
     */
    private int statusBarHeight = -1;

    /**
     * Pixel cache for statusBarHeight; once it is non-negative, getStatusBarHeight returns it
     * unchanged, even if statusBarHeight changes later.
     */
    private int statusBarHeightPx = -1;

    private boolean disableTriggerConsumeOnKeyboard;

    private boolean disableDefaultGesturesOnKeyboard;

    private boolean drawSpenPath;

    /* events port parser */

    private EventParser.ParserEnum overrideEventParserName;

    /**
     * Read in load but never set by a setter; getOverrideMultitouchDevice ORs it with
     * overrideMultitouchDevice, and setOverrideMultitouchDevice deletes its stored key.
     */
    private boolean overrideEventParser;

    /**
     * Private so that getInstance is the only way to create an instance, which keeps the state
     * shared.
     */
    private PropertiesRepository() {
    }

    /**
     * Only the Context passed on the first call is used to load settings; later calls return the
     * existing instance whatever context they pass.
     */
    public static PropertiesRepository getInstance(Context context) {
        if (instance == null) {
            instance = new PropertiesRepository();
            instance.load(context);
        }
        return instance;
    }

    /**
     * Must run after load has read developerMode, because verbose logging is switched on only when
     * both developerMode and debugVerboseLog are true; this method never turns SLF.verbose off.
     */
    private void initDeveloperMode(Context context) {
        SharedPreferences settings = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);

        debugDisplayToast = settings.getBoolean("debugDisplayToast", false);
        debugVerboseLog = settings.getBoolean("debugVerboseLog", false);
        if (developerMode && debugVerboseLog) {
            SLF.verbose = true;
        }
    }

    /**
     * Scales millimetre distances into raw touch units by the ratio of the larger calibrated
     * extent to the larger screen side. For example, at 320 xdpi, 4 mm is 50 px, and with a
     * calibrated maximum of 4095 and a screen maximum of 1280 that gives 50*4095/1280 = 159
     * (integer division). Stored per-device values take priority over these defaults.
     */
    private void initGestureDelta(Context context, String detectedMultitouchDevice, boolean reset) {
        int width = DisplayUtil.getWidth(display);
        int height = DisplayUtil.getHeight(display);
        SharedPreferences settings = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        // applyDimension with millimetres converts through the display's xdpi and the int cast
        // truncates; the following line rescales from screen pixels to calibrated units.
        defaultDelta = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 4, metrics);
        defaultDelta = defaultDelta * Math.max(calibratedWidth, calibratedHeight) / Math.max(width,
                height);

        defaultGestureDelta = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 5, metrics);
        // Same scaling as above for 5 mm, with a floor of 40 units so that small or low-density
        // screens still need a noticeable move: 62 px scaled to 198 stays 198, while a result of
        // 25 becomes 40.
        defaultGestureDelta = Math.max(40,
                defaultGestureDelta * Math.max(calibratedWidth, calibratedHeight) / Math.max(width,
                        height));

        // On a reset, the stored per-device overrides are deleted first, so the getInt calls below
        // fall back to the freshly computed defaults.
        if (reset) {
            settings.edit().remove("borderDeltaX_" + detectedMultitouchDevice).remove(
                    "borderDeltaY_" + detectedMultitouchDevice).remove("gestureDelta_" + detectedMultitouchDevice).commit();
        }

        borderDeltaX = settings.getInt("borderDeltaX_" + detectedMultitouchDevice, defaultDelta);
        borderDeltaY = settings.getInt("borderDeltaY_" + detectedMultitouchDevice, defaultDelta);
        gestureDelta = settings.getInt("gestureDelta_" + detectedMultitouchDevice, defaultGestureDelta);
    }

    /**
     * Only fills in a value while rotationOffset is negative, so an offset already loaded from
     * preferences or set through setRotationOffset is kept; a few listed model or device strings
     * get 1 or 3, and everything else gets 0.
     */
    private void initRotationOffset(Context context) {
        if (rotationOffset < 0) {
            if (Build.MODEL.equals("Next10P12") || Build.MODEL.equals("ONDA MID") || Build.DEVICE
                    .equals("g06ref")) {
                rotationOffset = 1;
            } else if (Build.MODEL.equals("U9GT2")) {
                rotationOffset = 3;
            } else {
                rotationOffset = 0;
            }
        }
    }

    /**
     * Reads an int from the shared settings file, returning def when the key is absent.
     */
    private int load(Context context, String key, int def) {
        SharedPreferences settings = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        return settings.getInt(key, def);
    }

    /**
     * Reads an enum stored by its name; def must be non-null because def.name() is evaluated
     * first. An unknown name throws IllegalArgumentException and a non-string value throws
     * ClassCastException; both are swallowed, so def is returned.
     */
    private <T extends Enum<T>> T load(Context context, String key, Class<T> clazz, T def) {
        SharedPreferences settings = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        T result = def;
        try {
            result = Enum.valueOf(clazz, settings.getString(key, def.name()));
        } catch (Exception e) {
            // do nothing
        }
        return result;
    }

    /**
     * Reads a string setting; returns def, which may be null, when the key is absent.
     */
    private String load(Context context, String key, String def) {
        SharedPreferences settings = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        return settings.getString(key, def);
    }

    /**
     * Fills almost every persisted field with its stored value or a hard-coded default.
     * Calibration and deltas are not loaded here; initCalibration does that later with a device
     * name.
     */
    private void load(Context context) {
        SharedPreferences settings = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);

        // Both stay null until a device has been detected and saved through the setters.
        detectedMultitouchDevice = settings.getString("detectedMultitouchDevice", null);
        detectedMultitouchDeviceFile = settings.getString("detectedMultitouchDeviceFile", null);

        useBusyBox = settings.getBoolean("use_busy_box", false);

        lightThemeEnabled = settings.getBoolean("lightThemeEnabled", true);

        showToastNotifications = settings.getBoolean("showToastNotifications", true);

        vibrateOnGesture = settings.getBoolean("vibrateOnGesture", true);
        vibrationStrength = settings.getInt("vibrationStrength", 20);

        launchpadAnimated = settings.getBoolean("launchpadAnimated", true);

        // Manual calibration never survives a reload; it has to be started again in each session.
        manualCalibrationStarted = false;
        serviceIcon = settings.getBoolean("serviceIcon", true);

        defaultGesturesMultitouch = settings.getBoolean("multitouch", true);
        service = settings.getBoolean("service", true);
        autostart = settings.getBoolean("autostart", true);
        showBarOnScreenLock = settings.getBoolean("showBarOnScreenLock", true);
        hideBarOnScreenOn = settings.getBoolean("hideBarOnScreenOn", false);
        hideBarOnScreenUnlock = settings.getBoolean("hideBarOnScreenUnlock", false);

        statusBarVisible = settings.getBoolean("statusBarVisible", true);

        // The four listed models default to not consuming touch events; every other model defaults
        // to consuming them. A stored value overrides both defaults.
        if (Build.MODEL.equals("GT-N8013") || Build.MODEL.equals("GT-N8000") || Build.MODEL
                .equals("GT-N8010") || Build.MODEL.equals("GT-N8020")) {
            consumeTouchEvents = settings.getBoolean("consumeTouchEvents", false);
        } else {
            consumeTouchEvents = settings.getBoolean("consumeTouchEvents", true);
        }

        evaluateGestureOnlyOnRelease = settings.getBoolean("evaluateGestureOnlyOnRelease", false);

        showBlacklistNotification = settings.getBoolean("showBlacklistNotification", true);
        disableTriggerConsumeOnKeyboard = settings.getBoolean("disableTriggerConsumeOnKeyboard", true);
        disableDefaultGesturesOnKeyboard = settings.getBoolean("disableDefaultGesturesOnKeyboard", true);

        developerMode = settings.getBoolean("developerMode", false);
        forceManualCalibration = settings.getBoolean("forceManualCalibration", false);
        consumeTriggerTouchEvents = settings.getBoolean("consumeTriggerTouchEvents", true);

        consumeSpenEvents = settings.getBoolean("consumeSpenEvents", true);

        overrideMultitouchDevice = settings.getBoolean("overrideMultitouchDevice", false);
        overrideMultitouchDeviceName = settings.getString("overrideMultitouchDeviceName", null);
        overrideEventParser = settings.getBoolean("overrideEventParser", false);
        try {
            // A stored legacy name of "ICS_NOTE" is mapped to ICS_DEFAULT before valueOf; any
            // other unknown name falls back to NOT_DETECTED through the catch.
            String parserEnumName = settings.getString("overrideEventParserName", EventParser.ParserEnum.NOT_DETECTED.name());
            if (parserEnumName.equals("ICS_NOTE")) {
                parserEnumName = EventParser.ParserEnum.ICS_DEFAULT.name();
            }
            overrideEventParserName = EventParser.ParserEnum.valueOf(parserEnumName);
        } catch (Exception e) {
            overrideEventParserName = EventParser.ParserEnum.NOT_DETECTED;
        }

        try {
            // An invalid stored name makes valueOf throw, and each of these three try blocks then
            // falls back to the same default it would use for a missing key.
            consumeEventsPoints = ConsumeEventPointsEnum.valueOf(settings.getString("consumeEventsPoints", ConsumeEventPointsEnum.THREE.name()));
        } catch (Exception e) {
            consumeEventsPoints = ConsumeEventPointsEnum.THREE;
        }

        try {
            gestureToastType = GestureToastTypeEnum.valueOf(settings.getString("gestureToastType", GestureToastTypeEnum.WHITE_BLUE.name()));
        } catch (Exception e) {
            gestureToastType = GestureToastTypeEnum.WHITE_BLUE;
        }

        try {
            consumeTriggerFeedback = TriggerFeedbackEnum.valueOf(settings.getString("consumeTriggerFeedback", TriggerFeedbackEnum.NONE.name()));
        } catch (Exception e) {
            consumeTriggerFeedback = TriggerFeedbackEnum.NONE;
        }

        displayAppCycleIcons = settings.getBoolean("displayAppCycleIcons", true);
        appCycleRoundRobin = settings.getBoolean("appCycleRoundRobin", false);
        appCycleAnimation = settings.getBoolean("appCycleAnimation", true);
        drawSpenPath = settings.getBoolean("drawSpenPath", true);
        // When a previousVersion entry exists and the new key is absent, the default is the
        // negation of the appCycleInvertDirection setting. For example, a stored
        // appCycleInvertDirection of false yields true, and a missing one (default true) yields
        // false. New installs default to false.
        if (settings.getString("previousVersion", null) != null) {
            appCycleInvertGestureDirection = settings.getBoolean("appCycleInvertGestureDirection", !settings.getBoolean("appCycleInvertDirection", true));
        } else {
            appCycleInvertGestureDirection = settings.getBoolean("appCycleInvertGestureDirection", false);
        }
        appCycleInvertIconsOrder = settings.getBoolean("appCycleInvertIconsOrder", false);

        // Captured before any calibration call, because initCalibration and the rotation helpers
        // read this display.
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();

        // Placed after developerMode has been read above, which initDeveloperMode needs in order
        // to decide on verbose logging.
        initDeveloperMode(context);

        // loadLaunch never returns null; a missing or unparsable entry becomes an EMPTY launch.
        spenDetachLaunch = loadLaunch(context, "spenSpenDetachLaunch");
        spenAttachLaunch = loadLaunch(context, "spenSpenAttachLaunch");

        unlockScreenOnDetach = settings.getBoolean("unlockScreenOnDetach", true);
        runInLowProfileEnabled = settings.getBoolean("runInLowProfileEnabled", true);
        restoreTouchInputOnScreenOff = settings.getBoolean("restoreTouchInputOnScreenOff", true);

        // Sound settings stay null when they were never saved.
        spenDetachSoundTitle = load(context, "spenDetachSoundTitle", null);
        spenDetachRingtoneUri = load(context, "spenDetachRingtoneUri", null);
        spenDetachMediaFile = load(context, "spenDetachMediaFile", null);
        spenAttachSoundTitle = load(context, "spenAttachSoundTitle", null);
        spenAttachRingtoneUri = load(context, "spenAttachRingtoneUri", null);
        spenAttachMediaFile = load(context, "spenAttachMediaFile", null);
    }

    /**
     * Builds a key of the form type name, "@", key; for example, a BOTTOM type and
     * "launchpadTheme" read "BOTTOM@launchpadTheme", so each launchpad type keeps its own value.
     */
    private <T extends Enum<T>> T loadByType(Context context, String key, Class<T> clazz, T def,
                                             Enum<?> type) {
        return load(context, type.name() + "@" + key, clazz, def);
    }

    /**
     * Turns the stored URI string back into a Launch object, returning an EMPTY launch for a
     * missing key or for any exception during parsing; parse failures are logged with the key.
     */
    private Launch loadLaunch(Context context, String key) {
        Launch result;

        SharedPreferences settings = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        String strLaunch = settings.getString(key, null);

        if (strLaunch == null) {
            result = new Launch(LaunchTypeEnum.EMPTY);
        } else {
            try {
                // The launch is created without a type and takes everything from fromURI; if that
                // throws, this partly filled object is dropped.
                result = new Launch(null);
                result.fromURI(strLaunch);
            } catch (Exception e) {
                SLF.e("loadLaunch: " + key, e);
                result = new Launch(LaunchTypeEnum.EMPTY);
            }
        }

        return result;
    }

    /**
     * Deletes one key and commits synchronously, so a load made right afterwards no longer sees
     * it.
     */
    private void remove(Context context, String key) {
        SharedPreferences settings = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * Picks raw calibration extents for the detected touch device from a fixed table keyed by
     * device name, and for some entries also by Build.MODEL or Build.DEVICE. Any case that is not
     * matched, including a null name, falls back to the screen resolution, and may then request a
     * forced manual calibration.
     */
    private void resetCalibration(Context context, String detectedMultitouchDevice,
                                  boolean forceManualCalibration) {
        boolean resetDone = false;
        // Clears the rotation offset so that the next getRotation call, which this method itself
        // may make, recomputes it from the model table instead of using a stored value.
        rotationOffset = -1;

        if (detectedMultitouchDevice != null) {
            // For this device name, the four listed models get a fixed pair and all other models
            // get the screen resolution; both paths count as done, so no forced manual calibration
            // follows.
            if (detectedMultitouchDevice.equals("sec_touchscreen")) {
                if (Build.MODEL.equals("GT-N8013") || Build.MODEL.equals("GT-N8000") || Build.MODEL
                        .equals("GT-N8010") || Build.MODEL.equals("GT-N8020")) {
                    calibratedWidth = 4095;
                    calibratedHeight = 4073;
                } else {
                    // General default calibration
                    resetCalibrationToScreenResolution(context);
                }

                resetDone = true;

            } else if (detectedMultitouchDevice.equals("Atmel maXTouch Touchscreen") && Build.DEVICE
                    .equals("manta")) {
                calibratedWidth = 4085;
                calibratedHeight = 4070;
                resetDone = true;

            } else if (detectedMultitouchDevice.equals("elan-touchscreen") && Build.DEVICE
                    .equals("grouper")) {
                calibratedWidth = 1279;
                calibratedHeight = 2111;
                resetDone = true;

            } else if (detectedMultitouchDevice.equals("elan-touchscreen") && Build.DEVICE
                    .equals("flo")) {
                calibratedWidth = 1343;
                calibratedHeight = 2239;
                resetDone = true;

            } else if (detectedMultitouchDevice.equals("touch_dev") && Build.DEVICE.equals("mako")) {
                calibratedWidth = 1535;
                calibratedHeight = 2559;
                resetDone = true;

            } else if (detectedMultitouchDevice.equals("touch_dev") && Build.DEVICE
                    .equals("hammerhead")) {
                calibratedWidth = 1080;
                calibratedHeight = 1920;
                resetDone = true;

            } else if (detectedMultitouchDevice.equals("elantech_touchscreen")) {
                calibratedWidth = 1157;
                calibratedHeight = 464;
                resetDone = true;

            } else if (detectedMultitouchDevice.equals("sec_e-pen")) {
                // Chooses among the fixed pairs by the display width at rotation 0. For example,
                // width 800 on a model whose name starts with "GT-N5" gives 10802 by 17303 and a
                // 25 dp status bar; width 1280 sets a status bar height of 0. Any other width
                // falls through to the screen-resolution fallback.
                int rotation0Width = getRotation0DisplayWidth(context);

                if (rotation0Width == 800) {
                    if (Build.MODEL.startsWith("GT-N5")) {
                        calibratedWidth = 10802;
                        calibratedHeight = 17303;
                        statusBarHeight = MEDIUM_DPI_STATUS_BAR_HEIGHT;
                        resetDone = true;
                    } else {
                        calibratedWidth = 7120;
                        calibratedHeight = 11262;
                        resetDone = true;
                        statusBarHeight = MEDIUM_DPI_STATUS_BAR_HEIGHT;
                    }
                } else if (rotation0Width == 720) {
                    calibratedWidth = 6912;
                    calibratedHeight = 12238;
                    resetDone = true;
                    statusBarHeight = MEDIUM_DPI_STATUS_BAR_HEIGHT;
                } else if (rotation0Width == 1280) {
                    calibratedWidth = 21897;
                    calibratedHeight = 13761;

                    statusBarHeight = 0;
                    resetDone = true;
                } else if (rotation0Width == 1080) {
                    calibratedWidth = 7074;
                    calibratedHeight = 12576;

                    statusBarHeight = MEDIUM_DPI_STATUS_BAR_HEIGHT;
                    resetDone = true;
                } else if (rotation0Width == 2560) {
                    calibratedWidth = 21658;
                    calibratedHeight = 13537;
                    statusBarHeight = MEDIUM_DPI_STATUS_BAR_HEIGHT;
                    resetDone = true;
                } else {
                    // General default calibration
                    resetDone = false;
                }
            }
        }

        // Screen-resolution fallback for every unmatched case. When force is set, the
        // forceManualCalibration flag is also persisted and the settings screen is asked to start
        // a calibration.
        if (!resetDone) {
            // General default calibration
            resetCalibrationToScreenResolution(context);

            if (forceManualCalibration) {
                setForceManualCalibration(context, true);
                GestureControlSettingsActivity.calibrate();
            }
        }
    }

    /**
     * Stores the screen size in rotation-0 orientation. For example, a 1280x800 display reported
     * at ROTATION_90 gives calibratedWidth 800 and calibratedHeight 1280. Rotation comes from
     * getRotation, so the per-model offset is applied, and an unexpected value leaves both extents
     * unchanged.
     */
    private void resetCalibrationToScreenResolution(Context context) {
        int width = DisplayUtil.getWidth(display);
        int height = DisplayUtil.getHeight(display);
        int rotation = getRotation(context);

        switch (rotation) {
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
                calibratedWidth = width;
                calibratedHeight = height;
                break;
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                calibratedWidth = height;
                calibratedHeight = width;
                break;
            default:
                break;
        }
    }

    /**
     * Each save overload commits synchronously, so the value is on disk when the method returns.
     */
    private void save(Context context, String key, int value) {
        SharedPreferences settings = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * A null launch deletes the key, so a later loadLaunch gives an EMPTY launch; otherwise the
     * launch is stored as its URI string with flags 0.
     */
    private void save(Context context, String key, Launch value) {
        SharedPreferences settings = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        if (value != null) {
            editor.putString(key, value.toURI(0));
        } else {
            editor.remove(key);
        }
        editor.commit();
    }

    private void save(Context context, String key, String value) {
        SharedPreferences settings = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.commit();
    }

    private void save(Context context, String key, boolean value) {
        SharedPreferences settings = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Stores the enum's name under the "TYPE@key" form that loadByType reads; value and type must
     * both be non-null.
     */
    private void saveByType(Context context, String key, Enum<?> value, Enum<?> type) {
        save(context, type.name() + "@" + key, value.name());
    }

    /**
     * Stores the enum constants by name as a string set, which getDisabledTriggers turns back into
     * enums; the set must be non-null.
     */
    private <T extends Enum<T>> void saveEnumSet(Context context, String key, Set<T> set) {
        Set<String> names = new HashSet<String>();
        for (T e : set) {
            names.add(e.name());
        }

        save(context, key, names);
    }

    // GETTERS

    public boolean getAppCycleAnimation() {
        return appCycleAnimation;
    }

    public boolean getAppCycleInvertGestureDirection() {
        return appCycleInvertGestureDirection;
    }

    public boolean getAppCycleInvertIconsOrder() {
        return appCycleInvertIconsOrder;
    }

    public boolean getAppCycleRoundRobin() {
        return appCycleRoundRobin;
    }

    public boolean getAutostart() {
        return autostart;
    }

    public int getBorderDeltaX() {
        return borderDeltaX;
    }

    public int getBorderDeltaY() {
        return borderDeltaY;
    }

    /**
     * Converts the rotation-0 extents to the given rotation. For example, with calibrated 1080 by
     * 1920, ROTATION_0 returns 1920 and ROTATION_90 returns 1080; any value other than 0 or 180 is
     * treated as sideways.
     */
    public int getCalibratedHeight(int rotation) {
        int result;

        if ((rotation == Surface.ROTATION_0) || (rotation == Surface.ROTATION_180)) {
            result = calibratedHeight;
        } else {
            result = calibratedWidth;
        }

        return result;
    }

    /**
     * Returns the stored rotation-0 value with no rotation swap.
     */
    public int getCalibratedHeightRaw() {
        return calibratedHeight;
    }

    /**
     * Mirror of getCalibratedHeight: it returns calibratedWidth upright and calibratedHeight for
     * any other rotation.
     */
    public int getCalibratedWidth(int rotation) {
        int result;

        if ((rotation == Surface.ROTATION_0) || (rotation == Surface.ROTATION_180)) {
            result = calibratedWidth;
        } else {
            result = calibratedHeight;
        }

        return result;
    }

    public int getCalibratedWidthRaw() {
        return calibratedWidth;
    }

    public ConsumeEventPointsEnum getConsumeEventsPoints() {
        return consumeEventsPoints;
    }

    public boolean getConsumeSpenEvents() {
        return consumeSpenEvents;
    }

    public boolean getConsumeTouchEvents() {
        return consumeTouchEvents;
    }

    public TriggerFeedbackEnum getConsumeTriggerFeedback() {
        return consumeTriggerFeedback;
    }

    /**
     * When VersionUtil.isSpenMode reports true the result is always false, whatever the stored
     * setting; otherwise the stored setting is returned.
     */
    public boolean getConsumeTriggerTouchEvents(Context context) {
        boolean result;

        if (VersionUtil.isSpenMode(context)) {
            result = false;
        } else {
            result = consumeTriggerTouchEvents;
        }
        return result;
    }

    public boolean getDebugDisplayToast() {
        return debugDisplayToast;
    }

    public boolean getDebugVerboseLog() {
        return debugVerboseLog;
    }

    public int getDefaultDelta() {
        return defaultDelta;
    }

    public int getDefaultGestureDelta() {
        return defaultGestureDelta;
    }

    /**
     * Forced to false when VersionUtil.isSpenMode reports true; otherwise the stored multitouch
     * setting is returned.
     */
    public boolean getDefaultGesturesMultitouch(Context context) {
        boolean result;

        if (VersionUtil.isSpenMode(context)) {
            result = false;
        } else {
            result = defaultGesturesMultitouch;
        }
        return result;
    }

    /**
     * Read straight from preferences each time; null when nothing has ever been saved.
     */
    public Set<String> getDefaultGesturesParameters(Context context) {
        SharedPreferences settings = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        return settings.getStringSet("defaultGestureParameters", null);
    }

    public String getDetectedMultitouchDevice() {
        return detectedMultitouchDevice;
    }

    public String getDetectedMultitouchDeviceFile() {
        return detectedMultitouchDeviceFile;
    }

    public boolean getDisableDefaultGesturesOnKeyboard() {
        return disableDefaultGesturesOnKeyboard;
    }

    public boolean getDisableTriggerConsumeOnKeyboard() {
        return disableTriggerConsumeOnKeyboard;
    }

    /**
     * Loaded on first use and cached. Unknown stored names are skipped one by one. The cached set
     * itself is returned, so a caller who modifies it changes the cache without persisting
     * anything; saveDisabledTriggers is what stores changes.
     */
    public Set<TriggerEnum> getDisabledTriggers(Context context) {
        if (disabledTriggers == null) {
            disabledTriggers = new HashSet<TriggerEnum>();
            SharedPreferences settings = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
            Set<String> names = settings.getStringSet("disabledTriggers", null);

            if (names != null) {
                for (String name : names) {
                    try {
                        disabledTriggers.add(TriggerEnum.valueOf(name));
                    } catch (Exception e) {
                        // do nothing
                    }
                }
            }
        }
        return disabledTriggers;
    }

    public Display getDisplay() {
        return display;
    }

    public boolean getDisplayAppCycleIcons() {
        return displayAppCycleIcons;
    }

    public boolean getDrawSpenPath() {
        return drawSpenPath;
    }

    /**
     * Forced to true when VersionUtil.isSpenMode reports true; otherwise the stored setting is
     * returned.
     */
    public boolean getEvaluateGestureOnlyOnRelease(Context context) {
        boolean result;

        if (VersionUtil.isSpenMode(context)) {
            result = true;
        } else {
            result = evaluateGestureOnlyOnRelease;
        }

        return result;
    }

    public boolean getForceManualCalibration() {
        return forceManualCalibration;
    }

    public int getGestureDelta() {
        return gestureDelta;
    }

    public GestureToastTypeEnum getGestureToastType() {
        return gestureToastType;
    }

    /**
     * Returns 100 in isSpenMode and otherwise the current gestureDelta, widened to float.
     */
    public float getGraphicalGestureDelta(Context context) {
        int gestureDelta;

        if (VersionUtil.isSpenMode(context)) {
            gestureDelta = 100;
        } else {
            gestureDelta = getGestureDelta();
        }
        return gestureDelta;
    }

    public boolean getHideBarOnScreenOn() {
        return hideBarOnScreenOn;
    }

    public boolean getHideBarOnScreenUnlock() {
        return hideBarOnScreenUnlock;
    }

    public boolean getLaunchpadAnimated() {
        return launchpadAnimated;
    }

    /**
     * Read from preferences on every call; defaults to CENTER for each launchpad type.
     */
    public LaunchpadHorizontalPositionEnum getLaunchpadHorizontalPosition(Context context,
                                                                           LaunchpadTypeEnum type) {
        return loadByType(context, "launchpadHorizontalPosition",
                LaunchpadHorizontalPositionEnum.class, LaunchpadHorizontalPositionEnum.CENTER, type);
    }

    /**
     * Two-level fallback: the per-type "TYPE@launchpadItemSize" value, then the untyped
     * "launchpadItemSize" value, then the enum's 标准 constant.
     */
    public LaunchpadItemSizeEnum getLaunchpadItemSize(Context context, LaunchpadTypeEnum type) {
        LaunchpadItemSizeEnum def = load(context, "launchpadItemSize",
                LaunchpadItemSizeEnum.class, LaunchpadItemSizeEnum.标准);
        return loadByType(context, "launchpadItemSize", LaunchpadItemSizeEnum.class, def, type);
    }

    /**
     * Same two-level fallback as the item size, using the "launchpadLabelSize" keys.
     */
    public LaunchpadLabelSizeEnum getLaunchpadLabelSize(Context context, LaunchpadTypeEnum type) {
        LaunchpadLabelSizeEnum def = load(context, "launchpadLabelSize",
                LaunchpadLabelSizeEnum.class, LaunchpadLabelSizeEnum.标准);
        return loadByType(context, "launchpadLabelSize", LaunchpadLabelSizeEnum.class, def, type);
    }

    public LaunchPadFragment.LaunchpadThemeEnum getLaunchpadTheme(Context context, LaunchpadTypeEnum type) {
        return loadByType(context, "launchpadTheme", LaunchPadFragment.LaunchpadThemeEnum.class,
                LaunchPadFragment.LaunchpadThemeEnum.DEFAULT, type);
    }

    public LaunchpadVerticalPositionEnum getLaunchpadVerticalPosition(Context context,
                                                                       LaunchpadTypeEnum type) {
        return loadByType(context, "launchpadVerticalPosition", LaunchpadVerticalPositionEnum.class,
                LaunchpadVerticalPositionEnum.CENTER, type);
    }

    /**
     * The default comes from an int width: the stored "launchpadWidth" (default 4) for CENTER and
     * 1 for other types, mapped through getByWidth. If getByWidth throws, ITEM_4 or ITEM_1 is
     * kept. A per-type enum stored under "TYPE@launchpadWidthEnum" overrides both.
     */
    public LaunchPadFragment.LaunchpadWidthEnum getLaunchpadWidth(Context context, LaunchpadTypeEnum type) {
        int width;
        LaunchPadFragment.LaunchpadWidthEnum widthEnum;

        if (type == LaunchpadTypeEnum.CENTER) {
            width = load(context, "launchpadWidth", 4);
        } else {
            width = 1;
        }
        if (type == LaunchpadTypeEnum.CENTER) {
            widthEnum = LaunchPadFragment.LaunchpadWidthEnum.ITEM_4;
        } else {
            widthEnum = LaunchPadFragment.LaunchpadWidthEnum.ITEM_1;
        }
        try {
            widthEnum = LaunchPadFragment.LaunchpadWidthEnum.getByWidth(width);
        } catch (Exception e) {
            // do nothing
        }
        return loadByType(context, "launchpadWidthEnum", LaunchPadFragment.LaunchpadWidthEnum.class, widthEnum, type);
    }

    /**
     * Returns the raw "launch_pad_apps" string, or null; when remove is true the key is deleted at
     * once, so a second call returns null.
     */
    public String getLegacyLaunchPadApplications(Context context, boolean remove) {
        SharedPreferences settings = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        String value = settings.getString("launch_pad_apps", null);
        if(remove) {
            settings.edit().remove("launch_pad_apps").commit();
        }
        return value;
    }

    public boolean getLightThemeEnabled() {
        return lightThemeEnabled;
    }


    public int getManualCalibratedHeight() {
        return manualCalibratedHeight;
    }

    public int getManualCalibratedWidth() {
        return manualCalibratedWidth;
    }

    /**
     * In-memory flag only; load resets it and resetCalibrationToDefault clears it.
     */
    public boolean getManualCalibrationStarted() {
        return manualCalibrationStarted;
    }

    public boolean getMatchTapSource() {
        return matchTapSource;
    }

    public EventParser.ParserEnum getOverrideEventParserName() {
        return overrideEventParserName;
    }

    /**
     * True when either the device override or the event parser override flag is set.
     */
    public boolean getOverrideMultitouchDevice() {
        return overrideMultitouchDevice || overrideEventParser;
    }

    public String getOverrideMultitouchDeviceName() {
        return overrideMultitouchDeviceName;
    }

    public boolean getPauseGestures() {
        return pauseGestures;
    }

    /**
     * Cached per type after the first read. A stored boolean wins; without one, only
     * LaunchpadTypeEnum.BOTTOM defaults to true and every other type to false, and that default is
     * cached as well without being saved.
     */
    public <T extends Enum<T>> boolean getRecentAppsPad(Context context, T type) {
        boolean value = false;
        Boolean recentAppsPad = recentAppsPadMap.get(type);

        if (recentAppsPad == null) {
            SharedPreferences settings = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
            String key = type.name() + "@RECENT_APPS_PAD";

            if (settings.contains(key)) {
                value = settings.getBoolean(key, false);
            } else {
                value = (type == LaunchpadTypeEnum.BOTTOM);
            }
            recentAppsPad = value;
            recentAppsPadMap.put(type, recentAppsPad);
        }
        return recentAppsPad;
    }

    /**
     * Returns null when no key is stored; setRegistrationKey(null) deletes it.
     */
    public String getRegistrationKey(Context context) {
        SharedPreferences settings = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);

        return settings.getString("registrationKey", null);
    }

    public boolean getRestoreTouchInputOnScreenOff() {
        return restoreTouchInputOnScreenOff;
    }

    /**
     * Applies the per-model offset to the display rotation. For example, a display rotation of 3
     * with offset 1 gives (3+1)%4 = 0, so rotation values stay in 0..3. An offset of 0 returns the
     * display rotation unchanged.
     */
    public int getRotation(Context context) {
        int result;
        initRotationOffset(context);

        if (rotationOffset <= 0) {
            result = display.getRotation();
        } else {
            result = (display.getRotation() + rotationOffset) % 4;
        }
        return result;
    }

    /**
     * Returns the screen width as it would be at rotation 0, swapping to the height when sideways,
     * and -1 for an unexpected rotation value; resetCalibration uses it to choose sec_e-pen
     * calibration pairs.
     */
    public int getRotation0DisplayWidth(Context context) {
        int result = -1;
        int rotation = getRotation(context);

        switch (rotation) {
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
                result = DisplayUtil.getWidth(display);
                break;
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                result = DisplayUtil.getHeight(display);
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Lazily fills in the offset with the model-based default before returning it.
     */
    public int getRotationOffset(Context context) {
        initRotationOffset(context);
        return rotationOffset;
    }

    public boolean getRunInLowProfileEnabled() {
        return runInLowProfileEnabled;
    }

    public boolean getSamsungGesture() {
        return samsungGesture;
    }

    public boolean getService() {
        return service;
    }

    public boolean getServiceIcon() {
        return serviceIcon;
    }

    public boolean getShowBarOnScreenLock() {
        return showBarOnScreenLock;
    }

    public boolean getShowBlacklistNotification() {
        return showBlacklistNotification;
    }

    public boolean getShowToastNotifications() {
        return showToastNotifications;
    }

    public Launch getSpenAttachLaunch() {
        return spenAttachLaunch;
    }

    public String getSpenAttachMediaFile() {
        return spenAttachMediaFile;
    }

    public String getSpenAttachRingtoneUri() {
        return spenAttachRingtoneUri;
    }

    public String getSpenAttachSoundTitle() {
        return spenAttachSoundTitle;
    }

    public Launch getSpenDetachLaunch() {
        return spenDetachLaunch;
    }

    public String getSpenDetachMediaFile() {
        return spenDetachMediaFile;
    }

    public String getSpenDetachRingtoneUri() {
        return spenDetachRingtoneUri;
    }

    public String getSpenDetachSoundTitle() {
        return spenDetachSoundTitle;
    }

    /**
     * Returns the cached pixel height when there is one; otherwise converts the known dp height to
     * pixels and caches the result. When neither is known, only isSpenMode picks a height (0 dp
     * for a 1280 rotation-0 width, else 25 dp); everything else returns 0 without caching. For
     * example, 25 dp at density 2.0 gives 50 px.
     */
    public int getStatusBarHeight(Context context, Display display) {
        int result = 0;

        if (statusBarHeightPx >= 0) {
            result = statusBarHeightPx;
        } else {
            if (statusBarHeight >= 0) {
                DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                statusBarHeightPx = (int) TypedValue
                        .applyDimension(TypedValue.COMPLEX_UNIT_DIP, statusBarHeight, metrics);
                result = statusBarHeightPx;
            } else {
                if (VersionUtil.isSpenMode(context)) {
                    int rotation0DisplayWidth = getRotation0DisplayWidth(context);

                    if (rotation0DisplayWidth == 1280) {
                        statusBarHeight = 0;
                    } else {
                        statusBarHeight = MEDIUM_DPI_STATUS_BAR_HEIGHT;
                    }

                    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                    statusBarHeightPx = (int) TypedValue
                            .applyDimension(TypedValue.COMPLEX_UNIT_DIP, statusBarHeight, metrics);
                    result = statusBarHeightPx;
                }
            }
        }
        return result;
    }

    public boolean getTriggersEnabled() {
        return triggersEnabled;
    }

    public boolean getUnlockScreenOnDetach() {
        return unlockScreenOnDetach;
    }

    public boolean getVibrateOnGesture() {
        return vibrateOnGesture;
    }

    public int getVibrationStrength() {
        return vibrationStrength;
    }

    /**
     * Call after getInstance, because it reads the loaded display. A device already
     * auto-calibrated, or a null name, reads its stored extents, defaulting to the current screen
     * size; a new device gets the table or fallback calibration, which is persisted. Gesture
     * deltas and the rotation offset, the stored one or else the model default, follow, and then
     * the settings screen is refreshed.
     */
    public void initCalibration(Context context, String deviceName) {
        SharedPreferences settings = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        int width = DisplayUtil.getWidth(display);
        int height = DisplayUtil.getHeight(display);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        if ((deviceName == null) || settings.contains("autocalibrated_" + deviceName)) {
            // With a null deviceName the concatenated keys read as "calibratedWidth_null", so all
            // devices without a name share one entry.
            calibratedWidth = settings.getInt("calibratedWidth_" + deviceName, width);
            calibratedHeight = settings.getInt("calibratedHeight_" + deviceName, height);
        } else {
            resetCalibrationToDefault(context, deviceName, true);
        }

        // Called with reset false, so any stored per-device deltas are kept.
        initGestureDelta(context, deviceName, false);

        rotationOffset = settings.getInt("rotationOffset", -1);
        initRotationOffset(context);

        GestureControlSettingsActivity.updateCalibration();
    }

    public boolean isDeveloperMode() {
        return developerMode;
    }

    public boolean isDisableTouchInput() {
        return disableTouchInput;
    }

    public boolean isRunInLowProfile() {
        return runInLowProfile;
    }

    public boolean isScreenLocked() {
        return screenLocked;
    }

    public boolean isSpenDetached() {
        return spenDetached;
    }

    /**
     * Always true; no state affects this result.
     */
    public boolean isSpenMutitouch() {
        return true;
    }

    public boolean isStatusBarVisible() {
        return statusBarVisible;
    }

    public boolean isUseBusyBox() {
        return useBusyBox;
    }

    /**
     * When no list is stored for this type and the type is the CENTER launchpad, returns the
     * untyped "launchPad" set; otherwise returns the typed set, which may be null.
     */
    public Set<String> loadLaunchList(Context context, LaunchListType type) {
        SharedPreferences settings = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        Set<String> result;

        if (!settings.contains(type + "@LAUNCHLIST") && (type == LaunchpadTypeEnum.CENTER)) {
            result = loadLaunchPad(context);
        } else {
            result = settings.getStringSet(type + "@LAUNCHLIST", null);
        }
        return result;
    }

    /**
     * Returns the untyped launchpad set, or null when none was saved.
     */
    public Set<String> loadLaunchPad(Context context) {
        SharedPreferences settings = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        return settings.getStringSet("launchPad", null);
    }

    /**
     * Recomputes calibration from the built-in table, persists the extents together with the
     * "autocalibrated_" marker that lets initCalibration reuse them, and clears per-device deltas.
     * Because resetCalibration left rotationOffset at -1 unless getRotation ran,
     * initRotationOffset fills it in again before the advanced screen is refreshed.
     */
    public void resetCalibrationToDefault(Context context, String deviceName, boolean force) {
        setManualCalibrationStarted(context, false);
        resetCalibration(context, deviceName, force);
        save(context, "calibratedWidth_" + deviceName, calibratedWidth);
        save(context, "calibratedHeight_" + deviceName, calibratedHeight);
        save(context, "autocalibrated_" + deviceName, true);

        initGestureDelta(context, deviceName, true);
        initRotationOffset(context);

        AdvancedFragment.updateCalibration();
    }

    /**
     * Zero is the starting point for the running maximum in setManualCalibration, so this must be
     * called before a new manual calibration gathers points.
     */
    public void resetManualCalibrationToZero(Context context) {
        manualCalibratedWidth = 0;
        manualCalibratedHeight = 0;
        GestureControlSettingsActivity.updateCalibration();
    }

    /**
     * Public raw setter for string sets; the sets used for launch lists and gesture parameters go
     * through here.
     */
    public void save(Context context, String key, Set<String> value) {
        SharedPreferences settings = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putStringSet(key, value);
        editor.commit();
    }

    /**
     * Keeps the caller's set as the cache, so later changes to that set are visible through
     * getDisabledTriggers but are stored only on the next save.
     */
    public void saveDisabledTriggers(Context context, Set<TriggerEnum> disabledTriggers) {
        this.disabledTriggers = disabledTriggers;
        saveEnumSet(context, "disabledTriggers", disabledTriggers);
    }

    public void saveLaunchList(Context context, LaunchListType type, Set<String> list) {
        // Writes under "TYPE@LAUNCHLIST", the key loadLaunchList checks before it falls back to
        // the legacy launchpad set.
        save(context, type + "@LAUNCHLIST", list);
    }

    public void saveLaunchPad(Context context, Set<String> launchPad) {
        save(context, "launchPad", launchPad);
    }

    /**
     * Replaces the calibrated extents with the manual maxima and persists them for this device,
     * then recomputes the deltas with reset true, because the calibrated scale they depend on has
     * changed.
     */
    public void saveManualCalibration(Context context, String deviceName) {
        calibratedWidth = manualCalibratedWidth;
        calibratedHeight = manualCalibratedHeight;

        save(context, "calibratedWidth_" + deviceName, calibratedWidth);
        save(context, "calibratedHeight_" + deviceName, calibratedHeight);

        initRotationOffset(context);
        initGestureDelta(context, deviceName, true);

        AdvancedFragment.updateCalibration();
    }

    public void setAppCycleAnimation(Context context, boolean value) {
        this.appCycleAnimation = value;
        save(context, "appCycleAnimation", value);
    }

    public void setAppCycleInvertGestureDirection(Context context, boolean value) {
        this.appCycleInvertGestureDirection = value;
        save(context, "appCycleInvertGestureDirection", value);
    }

    public void setAppCycleInvertIconsOrder(Context context, boolean value) {
        this.appCycleInvertIconsOrder = value;
        save(context, "appCycleInvertIconsOrder", value);
    }

    public void setAppCycleRoundRobin(Context context, boolean value) {
        this.appCycleRoundRobin = value;
        save(context, "appCycleRoundRobin", value);
    }

    public void setAutostart(Context context, boolean autostart) {
        this.autostart = autostart;
        save(context, "autostart", autostart);
    }

    /**
     * Stored per device name, matching the keys initGestureDelta reads and removes.
     */
    public void setBorderDeltaX(Context context, String detectedMultitouchDevice, int borderDeltaX) {
        this.borderDeltaX = borderDeltaX;
        save(context, "borderDeltaX_" + detectedMultitouchDevice, borderDeltaX);
    }

    public void setBorderDeltaY(Context context, String detectedMultitouchDevice, int borderDeltaY) {
        this.borderDeltaY = borderDeltaY;
        save(context, "borderDeltaY_" + detectedMultitouchDevice, borderDeltaY);
    }

    public void setConsumeEventsPoints(Context context, ConsumeEventPointsEnum consumeEventsPoints) {
        this.consumeEventsPoints = consumeEventsPoints;
        save(context, "consumeEventsPoints", consumeEventsPoints.name());
    }

    public void setConsumeSpenEvents(Context context, boolean value) {
        this.consumeSpenEvents = value;
        save(context, "consumeSpenEvents", value);
    }

    public void setConsumeTouchEvents(Context context, boolean consumeTouchEvents) {
        this.consumeTouchEvents = consumeTouchEvents;
        save(context, "consumeTouchEvents", consumeTouchEvents);
    }

    public void setConsumeTriggerFeedback(Context context, TriggerFeedbackEnum consumeTriggerFeedback) {
        this.consumeTriggerFeedback = consumeTriggerFeedback;
        save(context, "consumeTriggerFeedback", consumeTriggerFeedback.name());
    }

    public void setConsumeTriggerTouchEvents(Context context, boolean consumeTriggerTouchEvents) {
        this.consumeTriggerTouchEvents = consumeTriggerTouchEvents;
        save(context, "consumeTriggerTouchEvents", consumeTriggerTouchEvents);
    }

    public void setDebugDisplayToast(Context context, boolean debugDisplayToast) {
        this.debugDisplayToast = debugDisplayToast;
        save(context, "debugDisplayToast", debugDisplayToast);
    }

    /**
     * Sets SLF.verbose directly to the new value, whether or not developer mode is on; at load
     * time verbose logging is turned on only in developer mode.
     */
    public void setDebugVerboseLog(Context context, boolean debugVerboseLog) {
        this.debugVerboseLog = debugVerboseLog;
        save(context, "debugVerboseLog", debugVerboseLog);

        SLF.verbose = debugVerboseLog;
    }

    /**
     * Marks the gesture repository's collision data dirty so that it is recomputed under the new
     * multitouch setting.
     */
    public void setDefaultGesturesMultitouch(Context context, boolean defaultGesturesMultitouch) {
        this.defaultGesturesMultitouch = defaultGesturesMultitouch;
        save(context, "multitouch", defaultGesturesMultitouch);

        GestureRepository repository = GestureRepository.getInstance(context);
        repository.setDirtyCollision(true);
    }

    public void setDefaultGesturesParameters(Context context, Set<String> defaultGesturesParameters) {
        save(context, "defaultGestureParameters", defaultGesturesParameters);
    }

    public void setDetectedMultitouchDevice(Context context, String detectedMultitouchDevice) {
        this.detectedMultitouchDevice = detectedMultitouchDevice;
        save(context, "detectedMultitouchDevice", detectedMultitouchDevice);
    }

    public void setDetectedMultitouchDeviceFile(Context context, String detectedMultitouchDeviceFile) {
        this.detectedMultitouchDeviceFile = detectedMultitouchDeviceFile;
        save(context, "detectedMultitouchDeviceFile", detectedMultitouchDeviceFile);
    }

    public void setDeveloperMode(Context context, boolean developerMode) {
        this.developerMode = developerMode;
        save(context, "developerMode", developerMode);
    }

    public void setDisableDefaultGesturesOnKeyboard(Context context,
                                                    boolean disableDefaultGesturesOnKeyboard) {
        this.disableDefaultGesturesOnKeyboard = disableDefaultGesturesOnKeyboard;
        save(context, "disableDefaultGesturesOnKeyboard", disableDefaultGesturesOnKeyboard);
    }

    /**
     * Not persisted; it updates the service icon so that the new state is shown right away.
     */
    public void setDisableTouchInput(Context context, boolean disableTouchInput) {
        this.disableTouchInput = disableTouchInput;
        BackgroundService.updateIcon(context);
    }

    public void setDisableTriggerConsumeOnKeyboard(Context context,
                                                   boolean disableTriggerConsumeOnKeyboard) {
        this.disableTriggerConsumeOnKeyboard = disableTriggerConsumeOnKeyboard;
        save(context, "disableTriggerConsumeOnKeyboard", disableTriggerConsumeOnKeyboard);
    }

    public void setDisplayAppCycleIcons(Context context, boolean displayAppCycleIcons) {
        this.displayAppCycleIcons = displayAppCycleIcons;
        save(context, "displayAppCycleIcons", displayAppCycleIcons);
    }

    public void setDrawSpenPath(Context context, boolean drawSpenPath) {
        this.drawSpenPath = drawSpenPath;
        save(context, "drawSpenPath", drawSpenPath);
    }

    public void setEvaluateGestureOnlyOnRelease(Context context,
                                                boolean evaluateGestureOnlyOnRelease) {
        this.evaluateGestureOnlyOnRelease = evaluateGestureOnlyOnRelease;
        save(context, "evaluateGestureOnlyOnRelease", evaluateGestureOnlyOnRelease);
    }

    public void setForceManualCalibration(Context context, boolean forceManualCalibration) {
        this.forceManualCalibration = forceManualCalibration;
        save(context, "forceManualCalibration", forceManualCalibration);
    }

    /**
     * Stored per device name; initGestureDelta with reset true deletes this value again.
     */
    public void setGestureDelta(Context context, String detectedMultitouchDevice, int gestureDelta) {
        this.gestureDelta = gestureDelta;
        save(context, "gestureDelta_" + detectedMultitouchDevice, gestureDelta);
    }

    public void setGestureToastType(Context context, GestureToastTypeEnum gestureToastType) {
        this.gestureToastType = gestureToastType;
        save(context, "gestureToastType", gestureToastType.name());
    }

    public void setHideBarOnScreenOn(Context context, boolean hideBarOnScreenOn) {
        this.hideBarOnScreenOn = hideBarOnScreenOn;
        save(context, "hideBarOnScreenOn", hideBarOnScreenOn);
    }

    public void setHideBarOnScreenUnlock(Context context, boolean hideBarOnScreenUnlock) {
        this.hideBarOnScreenUnlock = hideBarOnScreenUnlock;
        save(context, "hideBarOnScreenUnlock", hideBarOnScreenUnlock);
    }

    public void setLaunchpadAnimated(Context context, boolean launchpadAnimated) {
        this.launchpadAnimated = launchpadAnimated;
        save(context, "launchpadAnimated", launchpadAnimated);
    }

    public void setLaunchpadHorizontalPosition(Context context,
                                                  LaunchpadHorizontalPositionEnum horizontalPosition, LaunchpadTypeEnum type) {
        saveByType(context, "launchpadHorizontalPosition", horizontalPosition, type);
    }

    public void setLaunchpadItemSize(Context context, LaunchpadItemSizeEnum itemSize,
                                     LaunchpadTypeEnum type) {
        saveByType(context, "launchpadItemSize", itemSize, type);
    }

    public void setLaunchpadLabelSize(Context context, LaunchpadLabelSizeEnum labelSize,
                                      LaunchpadTypeEnum type) {
        saveByType(context, "launchpadLabelSize", labelSize, type);
    }

    public void setLaunchpadTheme(Context context, LaunchPadFragment.LaunchpadThemeEnum value, LaunchpadTypeEnum type) {
        saveByType(context, "launchpadTheme", value, type);
    }

    public void setLaunchpadVerticalPosition(Context context,
                                             LaunchpadVerticalPositionEnum verticalPosition, LaunchpadTypeEnum type) {
        saveByType(context, "launchpadVerticalPosition", verticalPosition, type);
    }

    public void setLaunchpadWidth(Context context, LaunchPadFragment.LaunchpadWidthEnum width, LaunchpadTypeEnum type) {
        saveByType(context, "launchpadWidthEnum", width, type);
    }

    public void setLightThemeEnabled(Context context, boolean lightThemeEnabled) {
        this.lightThemeEnabled = lightThemeEnabled;
        save(context, "lightThemeEnabled", lightThemeEnabled);
    }

    /**
     * These two setters write the manual maxima directly, bypassing the max comparison and the UI
     * refresh in setManualCalibration.
     */
    public void setManualCalibratedHeight(int manualCalibratedHeight) {
        this.manualCalibratedHeight = manualCalibratedHeight;
    }

    public void setManualCalibratedWidth(int manualCalibratedWidth) {
        this.manualCalibratedWidth = manualCalibratedWidth;
    }

    /**
     * Keeps the largest x and y seen so far. For example, with maxima 1000 by 0 and a point (900,
     * 1500), the width stays 1000, the height becomes 1500, and the settings screen is refreshed;
     * a point that raises neither value causes no refresh.
     */
    public void setManualCalibration(Context context, Point coords) {
        boolean changed = false;

        if (coords.x > manualCalibratedWidth) {
            manualCalibratedWidth = coords.x;
            changed = true;
        }
        if (coords.y > manualCalibratedHeight) {
            manualCalibratedHeight = coords.y;
            changed = true;
        }

        if (changed) {
            GestureControlSettingsActivity.updateCalibration();
        }
    }

    /**
     * The context is not used; the flag is kept only in memory.
     */
    public void setManualCalibrationStarted(Context context, boolean manualCalibrationStarted) {
        this.manualCalibrationStarted = manualCalibrationStarted;
    }

    public void setMatchTapSource(boolean matchTapSource) {
        this.matchTapSource = matchTapSource;
    }

    public void setOverrideEventParserName(Context context, EventParser.ParserEnum overrideEventParserName) {
        this.overrideEventParserName = overrideEventParserName;
        save(context, "overrideEventParserName", overrideEventParserName.name());
    }

    /**
     * Also deletes the stored overrideEventParser key, so the next load reads it as false; the
     * in-memory overrideEventParser field keeps its value until then.
     */
    public void setOverrideMultitouchDevice(Context context, boolean overrideMultitouchDevice) {
        this.overrideMultitouchDevice = overrideMultitouchDevice;
        save(context, "overrideMultitouchDevice", overrideMultitouchDevice);

        remove(context, "overrideEventParser");
    }

    public void setOverrideMultitouchDeviceName(Context context, String overrideMultitouchDeviceName) {
        this.overrideMultitouchDeviceName = overrideMultitouchDeviceName;
        save(context, "overrideMultitouchDeviceName", overrideMultitouchDeviceName);
    }

    /**
     * Not persisted; refreshes the service icon and the settings screen's pause state.
     */
    public void setPauseGestures(Context context, boolean pauseGestures) {
        this.pauseGestures = pauseGestures;
        BackgroundService.updateIcon(context);

        GestureControlSettingsActivity.updatePause();
    }

    /**
     * Updates the cache before saving, so getRecentAppsPad returns the new value at once for this
     * type.
     */
    public <T extends Enum<T>> void setRecentAppsPad(Context context, T type, boolean value) {
        recentAppsPadMap.put(type, value);

        save(context, type.name() + "@RECENT_APPS_PAD", value);
    }

    /**
     * A null key deletes the entry instead of storing null.
     */
    public void setRegistrationKey(Context context, String registrationKey) {
        if (registrationKey == null) {
            remove(context, "registrationKey");
        } else {
            save(context, "registrationKey", registrationKey);
        }
    }

    public void setRestoreTouchInputOnScreenOff(Context context,
                                                boolean restoreTouchInputOnScreenOff) {
        this.restoreTouchInputOnScreenOff = restoreTouchInputOnScreenOff;
        save(context, "restoreTouchInputOnScreenOff", restoreTouchInputOnScreenOff);
    }

    /**
     * Persists the offset first, then sets the field; a negative value makes initRotationOffset
     * recompute the model default on the next read.
     */
    public void setRotationOffset(Context context, int rotationOffset) {
        save(context, "rotationOffset", rotationOffset);
        this.rotationOffset = rotationOffset;
    }

    /**
     * Low profile can only be switched on while runInLowProfileEnabled is true; otherwise it is
     * forced off. The value is not persisted.
     */
    public void setRunInLowProfile(boolean runInLowProfile) {
        if (runInLowProfileEnabled) {
            this.runInLowProfile = runInLowProfile;
        } else {
            this.runInLowProfile = false;
        }
    }

    public void setRunInLowProfileEnabled(Context context, boolean runInLowProfileEnabled) {
        this.runInLowProfileEnabled = runInLowProfileEnabled;
        save(context, "runInLowProfileEnabled", runInLowProfileEnabled);
    }

    public void setSamsungGesture(boolean samsungGesture) {
        this.samsungGesture = samsungGesture;
    }

    public void setScreenLocked(boolean screenLocked) {
        this.screenLocked = screenLocked;
    }

    public void setService(Context context, boolean service) {
        this.service = service;
        save(context, "service", service);
    }

    public void setServiceIcon(Context context, boolean serviceIcon) {
        this.serviceIcon = serviceIcon;
        save(context, "serviceIcon", serviceIcon);
    }

    public void setShowBarOnScreenLock(Context context, boolean showBarOnScreenLock) {
        this.showBarOnScreenLock = showBarOnScreenLock;
        save(context, "showBarOnScreenLock", showBarOnScreenLock);
    }

    public void setShowBlacklistNotification(Context context, boolean showBlacklistNotification) {
        this.showBlacklistNotification = showBlacklistNotification;
        save(context, "showBlacklistNotification", showBlacklistNotification);
    }

    public void setShowToastNotifications(Context context, boolean showToastNotifications) {
        this.showToastNotifications = showToastNotifications;
        save(context, "showToastNotifications", showToastNotifications);
    }

    /**
     * A null launch sets the field to null and deletes the key, so the getter returns null until
     * the next load turns the missing key into an EMPTY launch.
     */
    public void setSpenAttachLaunch(Context context, Launch spenAttachLaunch) {
        this.spenAttachLaunch = spenAttachLaunch;
        save(context, "spenSpenAttachLaunch", spenAttachLaunch);
    }

    public void setSpenAttachMediaFile(Context context, String spenAttachMediaFile) {
        this.spenAttachMediaFile = spenAttachMediaFile;
        save(context, "spenAttachMediaFile", spenAttachMediaFile);
    }

    public void setSpenAttachRingtoneUri(Context context, String spenAttachRingtoneUri) {
        this.spenAttachRingtoneUri = spenAttachRingtoneUri;
        save(context, "spenAttachRingtoneUri", spenAttachRingtoneUri);
    }

    public void setSpenAttachSoundTitle(Context context, String spenAttachSoundTitle) {
        this.spenAttachSoundTitle = spenAttachSoundTitle;
        save(context, "spenAttachSoundTitle", spenAttachSoundTitle);
    }

    public void setSpenDetachLaunch(Context context, Launch spenDetachLaunch) {
        this.spenDetachLaunch = spenDetachLaunch;
        save(context, "spenSpenDetachLaunch", spenDetachLaunch);
    }

    public void setSpenDetachMediaFile(Context context, String spenDetachMediaFile) {
        this.spenDetachMediaFile = spenDetachMediaFile;
        save(context, "spenDetachMediaFile", spenDetachMediaFile);
    }

    public void setSpenDetachRingtoneUri(Context context, String spenDetachRingtoneUri) {
        this.spenDetachRingtoneUri = spenDetachRingtoneUri;
        save(context, "spenDetachRingtoneUri", spenDetachRingtoneUri);
    }

    public void setSpenDetachSoundTitle(Context context, String spenDetachSoundTitle) {
        this.spenDetachSoundTitle = spenDetachSoundTitle;
        save(context, "spenDetachSoundTitle", spenDetachSoundTitle);
    }

    /**
     * Kept only in memory; the context is not used.
     */
    public void setSpenDetached(Context context, boolean spenDetached) {
        this.spenDetached = spenDetached;
    }

    public void setStatusBarVisible(Context context, boolean statusBarVisible) {
        this.statusBarVisible = statusBarVisible;
        save(context, "statusBarVisible", statusBarVisible);
    }

    /**
     * Runtime-only switch, never persisted.
     */
    public void setTriggersEnabled(boolean triggersEnabled) {
        this.triggersEnabled = triggersEnabled;
    }

    /**
     * Writes the "unlockScreenOnDetach" key that load reads into unlockScreenOnDetach.
     */
    public void setUnlockOnDetach(Context context, boolean unlockScreenOnDetach) {
        this.unlockScreenOnDetach = unlockScreenOnDetach;
        save(context, "unlockScreenOnDetach", unlockScreenOnDetach);
    }

    /**
     * The stored key is "use_busy_box", which differs from the field name, so load and this setter
     * must stay in step.
     */
    public void setUseBusyBox(Context context, boolean value) {
        this.useBusyBox = value;
        save(context, "use_busy_box", value);
    }

    public void setVibrateOnGesture(Context context, boolean value) {
        this.vibrateOnGesture = value;
        save(context, "vibrateOnGesture", value);
    }

    /**
     * Stored as given, with no range check; load defaults it to 20.
     */
    public void setVibrationStrength(Context context, int vibrationStrength) {
        this.vibrationStrength = vibrationStrength;
        save(context, "vibrationStrength", vibrationStrength);
    }
}
