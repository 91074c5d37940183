/*
 * Turns a stored Launch into an effect on the device. execute is the entry point. It checks the
 * trial state, and for gestures it also throttles, gives vibration and toast feedback and applies
 * the lite-version gesture rule. It then dispatches on the launch type to the launchpad, action,
 * shortcut or application handler. Actions go through executeAction, which maps the launch data to
 * an ActionEnum and calls one small helper per action; these inject key events through
 * ProcessUtil, send intents or broadcasts, or run commands through the root context from
 * RootAppUtil, often falling back to a second route when the first throws. Persistent toggles live
 * in PropertiesRepository; the only state kept here is the time of the last accepted gesture.
 */
package com.dalvodex.gesturecontrol.launch;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;

import com.dalvodex.gesturecontrol.GlobalTouchObserverThread;
import com.dalvodex.gesturecontrol.R;
import com.dalvodex.gesturecontrol.SLF;
import com.dalvodex.gesturecontrol.UIHandler;
import com.dalvodex.gesturecontrol.gesture.CustomGesture;
import com.dalvodex.gesturecontrol.launchpad.LaunchpadTypeEnum;
import com.dalvodex.gesturecontrol.overlay.PathViewManager;
import com.dalvodex.gesturecontrol.parser.SpenEventParser;
import com.dalvodex.gesturecontrol.util.ProcessUtil;
import com.dalvodex.gesturecontrol.util.PropertiesRepository;
import com.dalvodex.gesturecontrol.util.RootAppUtil;
import com.dalvodex.gesturecontrol.util.SystemBarUtil;
import com.dalvodex.gesturecontrol.util.VersionUtil;
import com.dalvodex.gesturecontrol.view.AlertActivity;

import java.io.File;
import java.net.URISyntaxException;
import java.util.List;

/**
 * Used through its static methods; the only mutable state shared between calls is lastGestureTime.
 */
public class LaunchExecutor {

    /**
     * Wall-clock milliseconds of the last gesture that passed the throttle in execute. It starts
     * at 0, so the first gesture always passes, and it is shared by every caller in the process.
     */
    private static long lastGestureTime = 0;

    /**
     * Returns false when the launch is blocked (expired trial, throttled gesture, custom gesture
     * in lite mode) or a handler throws, and otherwise the handler's own result. A null launch or
     * an EMPTY type counts as success. gesture may be null; the toast then uses the launch's own
     * title and icon instead.
     */
    public static boolean execute(Context context, Launch launch, LaunchContextEnum launchContext, CustomGesture gesture) {

        // An expired trial refuses every launch in every context; only the alert wording depends
        // on whether the full version is installed.
        if (VersionUtil.isExpiredTrialVersion(context)) {
            if (VersionUtil.isSpenFullInstalled(context))
                UIHandler.showBuyAlert(context, "This Beta version requires latest full version from Play Store. Please update full version from Play Store in order to continue using this Beta version.");
            else
                UIHandler.showBuyAlert(context, "这个开发版本过期了. 请卸载并安装新的版本继续使用.");
            VersionUtil.resetFullCheck();
            return false;
        }

        //throttling
        if (launchContext == LaunchContextEnum.GESTURE) {
            long currentTime = System.currentTimeMillis();
            // Only gestures are throttled. A gesture less than 400 ms after the last accepted one
            // is dropped without moving lastGestureTime: gestures at 1000, 1300 and 1450 ms run
            // the first and third, since 1300−1000=300 is dropped and 1450−1000=450 passes.
            // Math.abs also lets through a clock that jumped back by 400 ms or more.
            if (Math.abs(currentTime - lastGestureTime) < 400)
                return false;
            // Recorded before the feedback and lite checks below, so a gesture that is later
            // refused still opens a new 400 ms window.
            lastGestureTime = currentTime;
        }

        // Feedback happens before dispatch, so the vibration and toast appear even when the action
        // later fails or is refused.
        if (launchContext == LaunchContextEnum.GESTURE) {
            if (PropertiesRepository.getInstance(context).getVibrateOnGesture())
                UIHandler.vibrate(context, PropertiesRepository.getInstance(context).getVibrationStrength());

            // && binds tighter than ||, so the toast is skipped for any LAUNCHPAD launch, or for
            // data naming APP_NEXT or APP_PREVIOUS; those two get their own app-cycle indicator
            // from cycleApplication instead.
            if (launch != null && (launch.getType() == LaunchTypeEnum.LAUNCHPAD || launch.getData() != null
                && (launch.getData().equals(ActionEnum.APP_NEXT.name()) || launch.getData().equals(ActionEnum.APP_PREVIOUS.name())))) {
                //don't show toast
            } else {

                // A recognized gesture describes itself; without one, the launch's title and icon
                // are shown, except for EMPTY launches, which have nothing to show.
                if (gesture != null)
                    UIHandler.showGestureToast(context, gesture);
                else {
                    if (launch != null && launch.getType() != LaunchTypeEnum.EMPTY)
                        UIHandler.showGestureToast(context, launch.getTitle(context).toString(), launch.getIcon(context));
                }
            }

            // The lite version accepts only default gestures. A custom one is refused here, after
            // the vibration and toast above have already run, and false is returned.
            if (!VersionUtil.isFullVersion(context) && gesture != null && !gesture.isDefaultGesture()) {
                UIHandler.showBuyAlert(context, "Custom gesture: " + gesture.getDisplayName(context)
                        + "\n\n" + "Custom gestures are disabled in Lite version. Please upgrade and support further development." +
                        "\n\n" + "If Google Play is not available in your country you can buy Key to unlock Lite version using PayPal." +
                        "\n" + "Please enter your Google account email address when buying with PayPal.");
                return false;
            }
        }

        // Any exception from a handler, including a malformed shortcut URI or a failing root
        // command, is logged and reported as false instead of being thrown to the caller.
        try {
            // A null launch skips the switch and reaches the final return true, as would a type
            // with no case here.
            if (launch != null)
                switch (launch.getType()) {

                    case LAUNCHPAD:
                        return executeLaunchpad(context, launch);

                    case ACTION:
                        return executeAction(context, launch, launchContext);

                    case SHORTCUT:
                        return executeShortcut(context, launch);

                    case APPLICATION:
                        return executeApplication(context, launch);

                    case EMPTY:
                        return true;
                }
        } catch (Exception e) {
            SLF.e("LaunchExecutor.execute", e);
            return false;
        }

        return true;
    }

    /**
     * Resolves launch data to an ActionEnum by constant name and calls the matching helper.
     * Returns false when the name is unknown or the helper returns false; a lite-mode refusal
     * still returns true. Exceptions thrown by helpers are not caught here and reach execute's
     * catch.
     */
    private static boolean executeAction(Context context, Launch launch, LaunchContextEnum launchContext) throws Exception {

        boolean freeActionAllowed = VersionUtil.isFullVersion(context);
        // Stays true for an action that has no case in the switch below.
        boolean result = true;

        ActionEnum action;
        try {
            // valueOf is an exact, case-sensitive match on the constant name; null data throws
            // NullPointerException and an unknown name IllegalArgumentException, and both land in
            // this catch.
            action = ActionEnum.valueOf(launch.getData());
        } catch (Exception e) {
            SLF.e("Action mapping not found: " + launch.getData(), e);
            return false;
        }

        // Without the full version only eight actions are free: LONG_SEARCH, TOGGLE_BAR, BACK,
        // HOME, APP_NEXT, APP_PREVIOUS, ALT_TAB and SCREEN_OFF. Any other shows the upgrade alert
        // instead of running.
        if (!freeActionAllowed && action != ActionEnum.LONG_SEARCH
            && action != ActionEnum.TOGGLE_BAR && action != ActionEnum.BACK
            && action != ActionEnum.HOME && action != ActionEnum.APP_NEXT
            && action != ActionEnum.APP_PREVIOUS && action != ActionEnum.ALT_TAB
            && action != ActionEnum.SCREEN_OFF) {
            UIHandler.showBuyAlert(context, "Custom actions are enabled only in FULL version. Please upgrade and support further development." +
                    "\n\n" + "If Google Play is not available in your country you can buy key to unlock Lite version directly from me using PayPal." +
                    "\n" + "Please enter your Google account email address when buying with PayPal.");
            // result is still true here, so the refusal is not reported to execute as a failure.
            return result;
        }

        switch (action) {

            case HOME:
                result = home(context);
                break;

            case KILL:
                result = killCurrentApp(context);
                break;

            case BACK:
                result = back(context);
                break;

            case FORWARD:
                result = forward(context);
                break;

            case RECENT:
                result = recentApps(context);
                break;

            case RECENT_LIST:
                result = recentAppsList(context);
                break;

            case MENU:
                result = menu(context);
                break;

            case NOTIFICATION_PANEL:
                // Mode 0 opens the notification panel and mode 1 the settings panel; the value is
                // passed unchanged to SystemBarUtil.
                result = notificationPanel(context, 0);
                break;

            case SETTINGS_PANEL:
                result = notificationPanel(context, 1);
                break;

            case TOGGLE_BAR:
                result = toggleBar(context);
                break;

            case PAUSE_GC:
                result = pauseGestures(context);
                break;

            case EXIT_GC:
                result = exitGestureControl(context);
                break;

            case SCREEN_OFF:
                result = screenOff(context);
                break;

            case POWER_MENU:
                result = globalActionMenu(context);
                break;

            // All seven media actions share one helper, which maps each of them to its own media
            // key code.
            case MEDIA_PLAY:
            case MEDIA_PAUSE:
            case MEDIA_STOP:
            case MEDIA_PLAY_PAUSE:
            case MEDIA_PREVIOUS:
            case MEDIA_NEXT:
            case MEDIA_CLOSE:
                result = media(context, action);
                break;

            // ALT_TAB and both cycling directions share one helper, which reads the action to pick
            // the candidate and whether to show the indicator.
            case ALT_TAB:
            case APP_PREVIOUS:
            case APP_NEXT:
                result = cycleApplication(context, action);
                break;

            case VOLUME:
            case VOLUME_MEDIA:
                result = volume(context, action);
                break;

            case SEARCH:
                result = search(context);
                break;

            case LONG_SEARCH:
                result = searchLongPress(context);
                break;

            case SEARCH_VOICE:
                result = voiceSearch(context);
                break;

            case INPUT_METHOD:
                result = inputMethod(context, launchContext);
                break;

            case SAMSUNG_GESTURE:
                result = samsungGesture(context, launchContext);
                break;

            case TOGGLE_ROTATION:
                result = toggleRotation(context, launchContext);
                break;

            case TOGGLE_WIFI:
                result = toggleWiFi(context, launchContext);
                break;

            case TOGGLE_BLUETOOTH:
                result = toggleBluetooth(context, launchContext);
                break;

            case TOGGLE_SOUND:
                result = toggleSound(context, launchContext);
                break;

            case PAGE_TOP:
                result = pageTop(context, launchContext);
                break;


            case PAGE_END:
                result = pageEnd(context, launchContext);
                break;

            case PAGE_UP:
                result = pageUp(context, launchContext);
                break;

            case PAGE_DOWN:
                result = pageDown(context, launchContext);
                break;

            case SAMSUNG_MULTIWINDOW:
                result = samsungMultiwindow(context, launchContext);
                break;

            case SAMSUNG_SNOTE:
            case SAMSUNG_ACTION_MEMO:
                result = samsungMemo(context, action);
                break;

            case SAMSUNG_AIR_COMMAND:
                result = samsungAirCommand(context, action);
                break;

            case SAMSUNG_SCREENSHOT:
                result = samsungScreenshot(context);
                break;

            case DISABLE_TOUCH:
                result = toggleDisableTouch(context);
                break;
        }

        return result;
    }

    /**
     * A launch built from a recent task is brought back with restoreTask and a null action, which
     * means no animation. Otherwise the app's launch intent is started through the root context,
     * falling back to a normal startActivity if the root command throws. Returns true in both
     * branches.
     */
    private static boolean executeApplication(Context context, Launch launch) {
        if (launch.getRecentTask() != null)
            restoreTask(context, launch.getRecentTask(), null);
        else {
            Intent intent = launch.getApplicationIntent(context);
            // NEW_TASK is required because context may not be an Activity; SINGLE_TOP reuses the
            // activity if it is already on top of its task.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                // The intent travels as its URI string inside the command text, so every flag and
                // extra set above must be in place before toURI is called.
                RootAppUtil.getRootContext(context).runCommand("startActivity " + intent.toURI());
            } catch (Exception e) {
                context.startActivity(intent);
            }
        }
        return true;
    }

    /**
     * Opens the activity for the launchpad type named in launch data; null data or a name that is
     * not a LaunchpadTypeEnum constant falls back to CENTER. Root start is tried first, then a
     * normal startActivity. Returns false in every case.
     */
    private static boolean executeLaunchpad(Context context, Launch launch) {

        LaunchpadTypeEnum type;

        if (launch.getData() == null)
            type = LaunchpadTypeEnum.CENTER;
        else {
            try {
                type = LaunchpadTypeEnum.valueOf(launch.getData());
            } catch (Exception e) {
                type = LaunchpadTypeEnum.CENTER;
            }
        }

        Intent intent = new Intent(context, type.getActivityClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            RootAppUtil.getRootContext(context).runCommand("startActivity " + intent.toURI());
        } catch (Exception e) {
            context.startActivity(intent);
        }

        return false;
    }

    /**
     * Launch data holds an intent URI string; parseUri with flags 0 rebuilds the intent and throws
     * URISyntaxException on a malformed string, which execute catches. The intent is started
     * normally with the root route as fallback, without SINGLE_TOP.
     */
    private static boolean executeShortcut(Context context, Launch launch) throws URISyntaxException {
        Intent intent = Intent.parseUri(launch.getData(), 0);
        startActivity(context, intent, true, false);
        return true;
    }

    /**
     * Shuts the app down in a fixed order: stop the global touch observer, stop consuming events,
     * restore the system bar, persist autostart off, end the root session, then kill processes by
     * this package's name. Autostart is saved before the final kill, which can include the current
     * process, so the app does not start again automatically.
     */
    public static boolean exitGestureControl(Context context) throws Exception {

        GlobalTouchObserverThread.quit(context);
        ProcessUtil.setConsumeEvents(context, false);
        SystemBarUtil.showSystemBar(context, false);

        PropertiesRepository.getInstance(context).setAutostart(context, false);

        RootAppUtil.getRootContext(context).runCommand("exit");

        ProcessUtil.execAsRootBB(context, "killall " + context.getPackageName());

        return true;
    }

    /**
     * Flips the stored pause flag. When the flag was true and is now cleared, event consuming is
     * also switched off; setting the flag changes nothing else here.
     */
    public static boolean pauseGestures(Context context) {
        boolean paused = PropertiesRepository.getInstance(context).getPauseGestures();
        PropertiesRepository.getInstance(context).setPauseGestures(context, !paused);
        if (paused)
            ProcessUtil.setConsumeEvents(context, false);
        return true;
    }

    /**
     * Starts the home screen through a MAIN intent with the HOME category; if startActivity
     * throws, it injects KEYCODE_HOME instead and returns that result.
     */
    private static boolean home(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        boolean started;
        try {
            context.startActivity(intent);
            started = true;
        } catch (Exception e) {
            started = ProcessUtil.execKeyEvent(KeyEvent.KEYCODE_HOME, context);
        }

        return started;
    }

    /**
     * Inspects the two most recent tasks and acts on the first one whose short component name
     * contains neither LaunchPad nor ActionActivity. A home task means nothing is killed; a task
     * of this app exits the whole app through exitGestureControl; any other task is removed
     * through the root context and its package killed. Returns true; root failures propagate to
     * execute.
     */
    private static boolean killCurrentApp(Context context) throws Exception {

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRecentTasks(2, 0) returns at most two tasks, most recent first, so only the front
        // task and the one right under it are ever candidates.
        List<ActivityManager.RecentTaskInfo> infos = am.getRecentTasks(2, 0);
        for (ActivityManager.RecentTaskInfo info : infos) {
            String shortName = info.baseIntent.getComponent().flattenToShortString();
            // Plain substring matches, so any component whose short name contains either text is
            // skipped and the loop moves to the next task.
            if (!shortName.contains("LaunchPad") && !shortName.contains("ActionActivity")) {
                if (info.baseIntent.getCategories() != null && info.baseIntent.getCategories().contains(Intent.CATEGORY_HOME)) {
                    break;
                } else {
                    if (info.baseIntent.getComponent().getPackageName().equals(context.getPackageName())) {
                        return exitGestureControl(context);
                    } else {
                        RootAppUtil.RootContext rc = RootAppUtil.getRootContext(context);
                        // The task is removed before its package is killed, both through the same
                        // root context.
                        rc.runCommand("removetask " + info.id + " 1");
                        rc.runCommand("kill " + info.baseIntent.getComponent().getPackageName());
                        break;
                    }
                }
            }
        }

        return true;
    }

    /**
     * This and the other one-line key helpers below inject a single key event through ProcessUtil
     * and return its result unchanged.
     */
    private static boolean back(Context context) {
        return ProcessUtil.execKeyEvent(KeyEvent.KEYCODE_BACK, context);
    }

    private static boolean forward(Context context) {
        return ProcessUtil.execKeyEvent(KeyEvent.KEYCODE_FORWARD, context);
    }

    private static boolean recentApps(Context context) {
        return ProcessUtil.execKeyEvent(KeyEvent.KEYCODE_APP_SWITCH, context);
    }

    private static boolean recentAppsList(Context context) {
        return SystemBarUtil.recentAppsList(context);
    }

    private static boolean menu(Context context) {
        return ProcessUtil.execKeyEvent(KeyEvent.KEYCODE_MENU, context);
    }

    private static boolean notificationPanel(Context context, int mode) {
        return SystemBarUtil.notificationPanel(context, mode);
    }

    /**
     * POWER is sent only while the screen is on, since pressing it on a dark screen would wake the
     * device; an already-off screen counts as success.
     */
    private static boolean screenOff(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        if (pm.isScreenOn())
            return ProcessUtil.execKeyEvent(KeyEvent.KEYCODE_POWER, context);

        return true;
    }

    private static boolean toggleBar(Context context) throws Exception {
        return SystemBarUtil.toggleSystemBar(context, false);
    }

    /**
     * Obtains the root context before touching the keyguard, discarding the returned object, then
     * disables the keyguard with a lock tagged by the package name.
     */
    private static boolean disableKeyguard(Context context) throws Exception {

        RootAppUtil.getRootContext(context);
        KeyguardManager.KeyguardLock lock = ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock(context.getPackageName());

        lock.disableKeyguard();

        return true;
    }

    /**
     * The toast names the new state and is shown before the change is requested; the method
     * returns true whatever setWifiEnabled reports.
     */
    private static boolean toggleWiFi(Context context, LaunchContextEnum launchContext) {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        if (wifi.isWifiEnabled()) {
            UIHandler.showGestureToast(context, "Wi-Fi: off", R.drawable.ic_wifi);
            wifi.setWifiEnabled(false);
        } else {
            UIHandler.showGestureToast(context, "Wi-Fi: on", R.drawable.ic_wifi);
            wifi.setWifiEnabled(true);
        }
        return true;
    }

    private static boolean toggleBluetooth(Context context, LaunchContextEnum launchContext) {
        // getDefaultAdapter returns null on a device without Bluetooth; the resulting exception
        // reaches execute's catch and the launch reports false.
        BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
        if (!ba.isEnabled()) {
            UIHandler.showGestureToast(context, "Bluetooth: on", R.drawable.ic_bluetooth);
            ba.enable();
        } else {
            UIHandler.showGestureToast(context, "Bluetooth: off", R.drawable.ic_bluetooth);
            ba.disable();
        }
        return true;
    }

    /**
     * Toggles the soft keyboard with a null window token, using SHOW_IMPLICIT when showing and
     * HIDE_NOT_ALWAYS when hiding.
     */
    private static boolean toggleKeyboard(Context context) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInputFromWindow(null, InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
        return true;
    }

    /**
     * Reads the stored disable-touch flag and passes its inverse to disableTouch.
     */
    private static boolean toggleDisableTouch(Context context) {
        return disableTouch(context, !PropertiesRepository.getInstance(context).isDisableTouchInput());
    }

    /**
     * Stores the flag, broadcasts com.gmd.DISABLE_TOUCH with extra active, then turns event
     * consuming on while touch is disabled and off when it is re-enabled. Both the broadcast and
     * the branch read the flag back from the repository, so they follow the stored value. In pen
     * mode, re-enabling also calls SpenEventParser.killScreenshotAsync before consuming stops.
     */
    public static boolean disableTouch(Context context, boolean disable) {

        PropertiesRepository properties = PropertiesRepository.getInstance(context);
        properties.setDisableTouchInput(context, disable);

        Intent intent = new Intent("com.gmd.DISABLE_TOUCH");
        intent.putExtra("active", properties.isDisableTouchInput());
        context.sendBroadcast(intent);

        if (properties.isDisableTouchInput())
            ProcessUtil.setConsumeEvents(context, true);
        else {
            if (VersionUtil.isSpenMode(context))
               SpenEventParser.killScreenshotAsync(context);
            ProcessUtil.setConsumeEvents(context, false);
        }

        return true;
    }

    private static boolean toggleRotation(Context context, LaunchContextEnum launchContext) {

        try {
            // ACCELEROMETER_ROTATION is 1 while auto-rotation is on and 0 while it is off. If the
            // setting is missing, getInt throws SettingNotFoundException, which is swallowed:
            // nothing changes, no toast appears and true is still returned.
            if (Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION) == 1) {
                UIHandler.showGestureToast(context, "Screen Rotation: off", R.drawable.ic_rotation);
                Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
            } else {
                UIHandler.showGestureToast(context, "Screen Rotation: on", R.drawable.ic_rotation);
                Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
            }
        } catch (Settings.SettingNotFoundException e) {
        }

        return true;
    }

    /**
     * Cycles the ringer silent to normal, normal to vibrate, vibrate to silent, each with a toast
     * naming the new mode; any other mode value is left alone with no toast.
     */
    private static boolean toggleSound(Context context, LaunchContextEnum launchContext) {
        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int mode = manager.getRingerMode();
        if (mode == AudioManager.RINGER_MODE_SILENT) {
            UIHandler.showGestureToast(context, "Sound: normal", R.drawable.ic_volume);
            manager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        } else if (mode == AudioManager.RINGER_MODE_NORMAL) {
            UIHandler.showGestureToast(context, "Sound: vibrate", R.drawable.ic_volume);
            manager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        } else if (mode == AudioManager.RINGER_MODE_VIBRATE) {
            UIHandler.showGestureToast(context, "Sound: mute", R.drawable.ic_volume);
            manager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        }
        return true;
    }

    private static boolean pageTop(Context context, LaunchContextEnum launchContext) {
        return ProcessUtil.execKeyEvent(KeyEvent.KEYCODE_MOVE_HOME, context);
    }

    private static boolean pageEnd(Context context, LaunchContextEnum launchContext) {
        return ProcessUtil.execKeyEvent(KeyEvent.KEYCODE_MOVE_END, context);
    }

    private static boolean pageUp(Context context, LaunchContextEnum launchContext) {
        return ProcessUtil.execKeyEvent(KeyEvent.KEYCODE_PAGE_UP, context);
    }

    private static boolean pageDown(Context context, LaunchContextEnum launchContext) {
        return ProcessUtil.execKeyEvent(KeyEvent.KEYCODE_PAGE_DOWN, context);
    }

    /**
     * Sets the repository flag and pauses this app's gestures through the persisted pause setting
     * in one step. Returns false, which execute passes straight back to its caller.
     */
    private static boolean samsungGesture(Context context, LaunchContextEnum launchContext) {
        PropertiesRepository.getInstance(context).setSamsungGesture(true);
        PropertiesRepository.getInstance(context).setPauseGestures(context, true);
        return false;
    }

    /**
     * Starts a service by explicit package and class name with an extra category; the
     * ComponentName returned by startService is not checked, so true is returned whether or not
     * the service exists.
     */
    private static boolean samsungMultiwindow(Context context, LaunchContextEnum launchContext) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory("android.intent.category.FLASHBARSERVICE");
        intent.setClassName("com.sec.android.app.FlashBarService", "com.sec.android.app.FlashBarService.FlashBarService");
        context.startService(intent);
        return true;
    }

    /**
     * Chooses between two memo services by action; both intents share the same action string and
     * category and differ only in their explicit component.
     */
    private static boolean samsungMemo(Context context, ActionEnum action) {
        Intent intent = null;
        if (action == ActionEnum.SAMSUNG_SNOTE) {
            intent = new Intent("com.samsung.action.MINI_MODE_SERVICE");
            intent.addCategory("com.samsung.category.MINI_MODE_LAUNCHER");
            intent.setClassName("com.diotek.mini_penmemo", "com.diotek.mini_penmemo.Mini_PenMemo_Service");
        } else if (action == ActionEnum.SAMSUNG_ACTION_MEMO) {
            intent = new Intent("com.samsung.action.MINI_MODE_SERVICE");
            intent.addCategory("com.samsung.category.MINI_MODE_LAUNCHER");
            intent.setClassName("com.samsung.android.quickmemo", "com.samsung.android.quickmemo.QuickMemo_Service");
        }
        context.startService(intent);
        return true;
    }

    /**
     * Temporarily sets the system setting pen_detachment_option to 2, broadcasts a pen-insert
     * intent with penInsert and isBoot false, blocks the calling thread for one second, then
     * writes back the original value. A missing setting reads as 0; when the value is already 2,
     * neither write happens.
     */
    private static boolean samsungAirCommand(Context context, ActionEnum action) throws InterruptedException {
        int original = Settings.System.getInt(context.getContentResolver(), "pen_detachment_option", 0);
        if (original != 2)
            Settings.System.putInt(context.getContentResolver(), "pen_detachment_option", 2);
        Intent intent = new Intent("com.samsung.pen.INSERT");
        intent.putExtra("penInsert", false);
        intent.putExtra("isBoot", false);
        context.sendBroadcast(intent);
        Thread.sleep(1000);
        if (original != 2)
            Settings.System.putInt(context.getContentResolver(), "pen_detachment_option", original);
        return true;
    }

    private static boolean samsungScreenshot(Context context) {
        // The path overlay is hidden before the capture service starts, so the drawn gesture does
        // not appear in the capture.
        if (VersionUtil.isSpenMode(context))
           PathViewManager.getPathView().hide(context); //hide the path overlay
        Intent intent = new Intent("com.sec.spen.flashannotatesvc.FLASH_ANNOTATE_ANIMATION_SERVICE");
        intent.setClassName("com.sec.spen.flashannotatesvc", "com.sec.spen.flashannotatesvc.flashannotateservice");
        intent.putExtra("IsFreeStyle", false);
        context.startService(intent);
        return true;
    }

    private static boolean screenshot(Context context) {
        return false;
    }

    private static boolean search(Context context) {
        return ProcessUtil.execKeyEvent(KeyEvent.KEYCODE_SEARCH, context);
    }

    /**
     * NEW_TASK is needed because context may not be an Activity; if no activity handles the
     * intent, ActivityNotFoundException propagates to execute.
     */
    private static boolean searchLongPress(Context context) {
        Intent intent = new Intent("android.intent.action.SEARCH_LONG_PRESS");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
        return true;
    }

    /**
     * Picks the voice-search component by API level: one package below JELLY_BEAN (API 16) and
     * another from 16 on. Launched as a launcher MAIN intent in a new task, reusing it if already
     * on top.
     */
    private static boolean voiceSearch(Context context) {
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_LAUNCHER);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            i.setComponent(new ComponentName("com.google.android.voicesearch", "com.google.android.voicesearch.RecognitionActivity"));
        else
            i.setComponent(new ComponentName("com.google.android.googlequicksearchbox", "com.google.android.googlequicksearchbox.VoiceSearchActivity"));


        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        context.startActivity(i);
        return true;
    }

    /**
     * A long press of POWER through execLongKeyEvent, unlike the single press that screenOff
     * sends.
     */
    private static boolean globalActionMenu(Context context) {
        return ProcessUtil.execLongKeyEvent(KeyEvent.KEYCODE_POWER, context);
    }

    /**
     * From the launchpad it starts AlertActivity with IME_ACTION set, in a new task; from any
     * other context it shows the input method picker through UIHandler. Always returns true.
     */
    private static boolean inputMethod(Context context, LaunchContextEnum launchContext) {
        if (launchContext == LaunchContextEnum.LAUNCH_PAD) {
            Intent intent = new Intent(context, AlertActivity.class);
            intent.putExtra("IME_ACTION", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else
            UIHandler.showIMPicker(context);

        return true;
    }

    /**
     * key starts at -1 as a no-key marker. Each of the seven media actions routed here maps to a
     * key, so the guard matters only if another action arrives. The injection result is ignored
     * and true is returned.
     */
    private static boolean media(Context context, ActionEnum action) {

        int key = -1;

        if (action == ActionEnum.MEDIA_PLAY)
            key = KeyEvent.KEYCODE_MEDIA_PLAY;
        else if (action == ActionEnum.MEDIA_PAUSE)
            key = KeyEvent.KEYCODE_MEDIA_PAUSE;
        else if (action == ActionEnum.MEDIA_PLAY_PAUSE)
            key = KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE;
        else if (action == ActionEnum.MEDIA_NEXT)
            key = KeyEvent.KEYCODE_MEDIA_NEXT;
        else if (action == ActionEnum.MEDIA_PREVIOUS)
            key = KeyEvent.KEYCODE_MEDIA_PREVIOUS;
        else if (action == ActionEnum.MEDIA_STOP)
            key = KeyEvent.KEYCODE_MEDIA_STOP;
        else if (action == ActionEnum.MEDIA_CLOSE)
            key = KeyEvent.KEYCODE_MEDIA_CLOSE;

        if (key >= 0)
            ProcessUtil.execKeyEvent(key, context);

        return true;
    }

    /**
     * Asks ApplicationCycleManager for an alt-tab, next or previous candidate and brings it
     * forward, trying up to 20 candidates. pass is false on the first query and true once a
     * candidate with an intent has been tried, and is handed back to the manager on each later
     * query. A null candidate or one equal to the current app ends the loop with true; false is
     * returned only after 20 tries without a switch.
     */
    private static boolean cycleApplication(Context context, ActionEnum action) throws InterruptedException {

        // The invert setting swaps meanings, so with it on APP_PREVIOUS cycles forward. For
        // ALT_TAB the value is computed but the ALT_TAB branch below is taken first.
        boolean cycleNext = PropertiesRepository.getInstance(context).getAppCycleInvertGestureDirection()
                ? (action == ActionEnum.APP_PREVIOUS)
                : (action == ActionEnum.APP_NEXT);

        boolean pass = false;

        for (int i = 0; i < 20; i++) {

            ActivityManager.RecentTaskInfo task;

            if (action == ActionEnum.ALT_TAB)
                task = ApplicationCycleManager.altTab(context, pass);
            else if (cycleNext)
                task = ApplicationCycleManager.nextApp(context, pass);
            else
                task = ApplicationCycleManager.prevApp(context, pass);

            if (task != null) {

                // A candidate without a base intent is skipped without setting pass, and the loop
                // asks again.
                if (task.baseIntent != null) {

                    // ALT_TAB switches without showing the cycle indicator.
                    if (action != ActionEnum.ALT_TAB)
                        UIHandler.showAppCycle(context, task);

                    // Checked before any switch, so a candidate already in front costs no task
                    // move.
                    if (ApplicationCycleManager.isSameAsCurrent(task))
                        return true;

                    pass = true;

                    try {

                        // First route: restoreTask, which can animate for APP_NEXT and
                        // APP_PREVIOUS. Only after it returns does the manager record the new
                        // current task.
                        restoreTask(context, task, action);
                        ApplicationCycleManager.update(context, task);
                        return true;
                    } catch (ActivityNotFoundException e) {
                        // A missing activity skips the second route and moves straight to the next
                        // candidate; any other exception falls through to the root launch below.
                        continue;
                    } catch (Exception e) {
                        SLF.d("cycleApplication (method1): " + e.getMessage());
                    }

                    // Second route: start the task's base component as a launcher intent through
                    // the root context, without animation; a failure is logged and the loop moves
                    // on.
                    try {

                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        intent.setComponent(task.baseIntent.getComponent());
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                        intent.addFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

                        RootAppUtil.getRootContext(context).runCommand("startActivity " + intent.toURI());
                        ApplicationCycleManager.update(context, task);
                        return true;
                    } catch (Exception e1) {

                        SLF.d("cycleApplication (method2): " + e1.getMessage());
                        pass = true;
                    }
                }
            } else {
                // No candidate left, so the indicator shows the current app and the call counts as
                // success.
                if (action != ActionEnum.ALT_TAB)
                    UIHandler.showAppCycle(context, ApplicationCycleManager.getCurrentApp());

                return true;
            }
        }

        return false;
    }

    /**
     * Brings a recent task to the front. With a non-negative id, the task is moved by the root
     * movetask command, with moveTaskToFront as fallback; an id of -1 means the task is not
     * running, so its base component is started afresh. Animation needs a non-null action; cycling
     * with the animation setting on uses slide resources, and with the setting off the anim
     * command is sent with 0 and 0.
     */
    private static void restoreTask(Context context, ActivityManager.RecentTaskInfo info, ActionEnum action) {

        boolean animation = action != null;
        int enterAnim = 0;
        int exitAnim = 0;

        // Any other action with the animation setting on turns animation off entirely; with the
        // setting off, animation stays true and both resource ids stay 0.
        if (action != null && PropertiesRepository.getInstance(context).getAppCycleAnimation()) {
            if (action == ActionEnum.APP_PREVIOUS || action == ActionEnum.APP_NEXT) {
                // The enter and exit slides are mirrored between APP_PREVIOUS and APP_NEXT.
                enterAnim = action == ActionEnum.APP_PREVIOUS ? R.anim.slide_in_left : R.anim.slide_in_right;
                exitAnim = action == ActionEnum.APP_PREVIOUS ? R.anim.slide_out_right : R.anim.slide_out_left;
            } else
                animation = false;
        }

        if (animation) {
            try {
                // Sent before the switch and again after it with the same values; failures are
                // only printed, so the switch still happens.
                RootAppUtil.getRootContext(context).runCommand("anim " + context.getPackageName() + " " + enterAnim + " " + exitAnim);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (info.id >= 0) {
            try {
                RootAppUtil.getRootContext(context).runCommand("movetask " + info.id);
            } catch (Exception e) {
                ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).moveTaskToFront(info.id, 0);
            }
        } else {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setComponent(info.baseIntent.getComponent());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);
        }

        if (animation) {
            try {
                RootAppUtil.getRootContext(context).runCommand("anim " + context.getPackageName() + " " + enterAnim + " " + exitAnim);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds NEW_TASK, and SINGLE_TOP when asked, to the caller's own intent object, then tries a
     * normal startActivity and returns on success. Only if that throws and root is true is the
     * intent retried as a root startActivity command. Both failures are logged and swallowed, so
     * the caller cannot tell whether anything started.
     */
    private static void startActivity(Context context, Intent intent, boolean root, boolean singleTop) {

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (singleTop)
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        try {
            context.startActivity(intent);
            return;
        } catch (Exception e) {
            SLF.d("startActivity  (method1): " + e.getMessage());
        }

        if (root) {
            try {
                RootAppUtil.getRootContext(context).runCommand("startActivity " + intent.toURI());
            } catch (Exception e) {
                SLF.d("startActivity (method2): " + e.getMessage());
            }
        }
    }

    /**
     * Forms the Pictures/Screenshots path under the external storage root; it only builds the File
     * and does not create the directory.
     */
    private File getScreenshotDir() {
        return new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES + File.separator + "Screenshots");
    }

    /**
     * Shows the volume panel without changing the level: ADJUST_SAME with FLAG_SHOW_UI, three
     * times one second apart, on a new thread so the caller returns at once. VOLUME_MEDIA targets
     * the music stream, while VOLUME lets the system pick the stream. Interrupts during a sleep
     * are ignored and the loop continues.
     */
    private static boolean volume(Context context, final ActionEnum action) throws InterruptedException {

        final AudioManager mgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        new Thread() {
            @Override
            public void run() {
                for (int i = 0; i < 3; i++) {
                    if (action == ActionEnum.VOLUME_MEDIA)
                        mgr.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
                    else
                        mgr.adjustVolume(AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
                    try {
                        sleep(1000);
                    } catch (InterruptedException e) {
                    }
                }
            }
        }.start();

        return true;
    }

    /**
     * If the screen is off, a POWER key wakes it and the root unlock command follows; if it is on,
     * unlock is sent only while the keyguard restricts input. Any failure is logged and true is
     * still returned.
     */
    public static boolean unlockScreen(Context context) {
        try {

            if (!((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isScreenOn()) {
                ProcessUtil.execKeyEvent(KeyEvent.KEYCODE_POWER, context);
                RootAppUtil.getRootContext(context).runCommand("unlock");
            } else {
                if (((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode())
                    RootAppUtil.getRootContext(context).runCommand("unlock");
            }
        } catch (Exception e) {
            SLF.e("screen unlock", e);
        }
        return true;
    }

    /**
     * Walks every recent task: home tasks are skipped, tasks of this app are removed with 0 as the
     * second argument, and all others with 1. Each task has its own try, so one failure does not
     * stop the rest, and getCategories or getComponent may be null, hence both checks.
     */
    private static void closeAllTasks(Context context) {

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RecentTaskInfo> infos = am.getRecentTasks(Integer.MAX_VALUE, 0);

        RootAppUtil.RootContext rc = RootAppUtil.getRootContext(context);

        for (ActivityManager.RecentTaskInfo info : infos) {
            try {

                if (info.baseIntent.getCategories() != null
                    && info.baseIntent.getCategories().contains(Intent.CATEGORY_HOME))
                    continue;
                else {
                    if (info.baseIntent.getComponent() != null
                        && info.baseIntent.getComponent().getPackageName().equals(context.getPackageName())) {
                        rc.runCommand("removetask " + info.id + " 0");
                        continue;
                    } else
                        rc.runCommand("removetask " + info.id + " 1");
                }
            } catch (Exception e) {
            }
        }
    }
}
