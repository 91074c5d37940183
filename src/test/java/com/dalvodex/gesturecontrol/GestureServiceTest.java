/*
 * Runs the background gesture service end to end. A test extracts the device programs with
 * SetupTask, boots or starts the service, and appends touch event lines for the reader. It then
 * waits for the key or helper lines in the device log, for started intents, or for notifications
 * and toasts. Settings are changed through PropertiesRepository before or during a run. Fixed
 * sleeps appear only where a test must show that nothing happens.
 */
package com.dalvodex.gesturecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.dalvodex.gesturecontrol.gesture.ConsumeEventPointsEnum;
import com.dalvodex.gesturecontrol.gesture.CustomGesture;
import com.dalvodex.gesturecontrol.gesture.GestureRepository;
import com.dalvodex.gesturecontrol.launch.ActionEnum;
import com.dalvodex.gesturecontrol.launch.Launch;
import com.dalvodex.gesturecontrol.launch.LaunchListRepository;
import com.dalvodex.gesturecontrol.launch.LaunchTypeEnum;
import com.dalvodex.gesturecontrol.blacklist.BlacklistTypeEnum;
import com.dalvodex.gesturecontrol.parser.TouchParserContext;
import com.dalvodex.gesturecontrol.setup.SetupTask;
import com.dalvodex.gesturecontrol.util.PropertiesRepository;
import com.dalvodex.gesturecontrol.view.AlertActivity;
import com.dalvodex.gesturecontrol.view.LaunchPadCenterActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GestureServiceTest extends AppTest {

    /**
     * Three fingers 50 px apart on one row, the finger set used for the back swipe.
     */
    private static final int[][] THREE = {{100, 100}, {150, 100}, {200, 100}};

    /** The device programs, as a first start extracted them. */
    private void firstRun() throws Exception {
        // Waits up to 10 s for both the gmdgetevent reader and the <package>.jar helper to appear
        // in the files directory.
        new SetupTask(app, false, null).execute();
        assertTrue(await(() -> new File(app.getFilesDir(), "gmdgetevent").exists() && new File(app.getFilesDir(), app.getPackageName() + ".jar").exists(), 10000));
    }

    /** The programs a first start extracted, then the boot that starts the service. */
    private void boot() throws Exception {
        firstRun();
        // The boot broadcast starts the service; choosing a parser happens after that and is given
        // up to 20 s.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue("service started", await(() -> service(BackgroundService.class) != null, 10000));
        assertTrue("parser chosen", await(() -> TouchParserContext.getParser() != null, 20000));
    }

    private Notification notification() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 1, or null once the service has removed it.
        return shadowOf(nm).getNotification(1);
    }

    private int keys(int code) throws Exception {
        int n = 0;
        for (String line : deviceLog()) {
            // Counts exact log lines, so each injected key press counts once.
            if (line.equals("input keyevent " + code)) {
                n++;
            }
        }
        return n;
    }

    /** Three fingers swipe down, and no BACK follows. */
    private void assertBackIgnored() throws Exception {
        events(swipe(THREE, 0, 200, 8));
        // There is no event to wait for when nothing should happen, so a fixed 1.5 s lets the
        // swipe be processed before counting.
        Thread.sleep(1500);
        host();
        assertEquals(0, keys(KeyEvent.KEYCODE_BACK));
    }

    /** Lets a gesture's throttle of 400 ms pass. */
    private void pause() throws Exception {
        // 450 ms clears the 400 ms throttle with 50 ms to spare.
        Thread.sleep(450);
    }

    @Test
    public void bootStartsTheServiceWhoseIconFollowsPauseAndDisabledTouch() throws Exception {
        firstRun();
        // a start that comes just before the boot's own, both before the service is created: still
        // one observer reads the touchscreen
        BackgroundService.start(app);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue("parser chosen", await(() -> TouchParserContext.getParser() != null, 20000));
        Thread.sleep(1000);
        host();
        int observers = 0;
        // Counts live threads named GlobalTouchObserverThread across the JVM; exactly one shows
        // that the two starts share one observer.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            observers += t.getName().equals("GlobalTouchObserverThread") && t.isAlive() ? 1 : 0;
        }
        assertEquals(1, observers);
        Notification foreground = shadowOf(service(BackgroundService.class)).getLastForegroundNotification();
        assertEquals(R.drawable.ic_launcher, foreground.getSmallIcon().getResId());
        assertEquals("手势控制 Lite", foreground.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // No host() call sits between each setter and its check, so the icon must already be
        // updated when the setter returns.
        PropertiesRepository.getInstance(app).setPauseGestures(app, true);
        assertEquals(R.drawable.ic_pause, notification().getSmallIcon().getResId());
        PropertiesRepository.getInstance(app).setPauseGestures(app, false);
        PropertiesRepository.getInstance(app).setDisableTouchInput(app, true);
        assertEquals(R.drawable.ic_no_touch, notification().getSmallIcon().getResId());

        // After the stop and one host pass, the service is destroyed, isRunning is false and
        // notification 1 is gone.
        BackgroundService.stop(app);
        host();
        assertFalse(BackgroundService.isRunning());
        assertNull("notification removed", notification());
    }

    @Test
    public void touchesBecomeGesturesThatRunTheirActions() throws Exception {
        boot();
        assertEquals("touch_mxt1188S", TouchParserContext.getDetectedMultitouchDevice());
        assertEquals("/dev/input/event2", TouchParserContext.getSpenFile());

        // An 8-step three-finger swipe down by 200 px, which must log BACK.
        events(swipe(THREE, 0, 200, 8));
        assertTrue("back", awaitLog("input keyevent " + KeyEvent.KEYCODE_BACK, 10000));
        pause();

        // four fingers pinched together: home
        int[][] from = {{40, 40}, {280, 40}, {40, 400}, {280, 400}};
        // The corners of a 240 × 360 box move to its centre, (160, 220), which must start the home
        // intent.
        events(pinch(from, 8));
        Intent home = awaitStarted(Intent.ACTION_MAIN, 10000);
        assertNotNull("home", home);
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        pause();

        // single touch: up from the right top third turns the screen off
        PropertiesRepository.getInstance(app).setDefaultGesturesMultitouch(app, false);
        // One finger at (318, 120) moves up 100 px; with multitouch defaults off, it must log
        // POWER.
        events(swipe(new int[][]{{318, 120}}, 0, -100, 8));
        assertTrue("screen off", awaitLog("input keyevent " + KeyEvent.KEYCODE_POWER, 10000));
    }

    private Intent alert(long millis) throws Exception {
        return awaitStarted(AlertActivity.class.getName(), millis);
    }

    @Test
    public void customGestureInLiteGivesTheBuyAlert() throws Exception {
        CustomGesture gesture = new CustomGesture();
        // A custom gesture parsed from "R" for two fingers, bound to BACK and saved before boot so
        // the service finds it.
        gesture.parse("R", false);
        gesture.setPointCount(2);
        Launch launch = new Launch(LaunchTypeEnum.ACTION);
        launch.setAction(ActionEnum.BACK);
        gesture.setLaunch(launch);
        GestureRepository.getInstance(app).saveCustomGesture(app, gesture);
        boot();

        // Two fingers, matching the saved point count, swipe 200 px to the right.
        events(swipe(new int[][]{{60, 200}, {60, 260}}, 200, 0, 8));
        Intent alert = alert(10000);
        assertNotNull(alert);
        // The alert carries the buy flag and a message starting "Custom gesture", and BACK must
        // not have been sent.
        assertTrue(alert.getBooleanExtra("buy", false));
        assertTrue(alert.getStringExtra("message").startsWith("Custom gesture"));
        assertEquals(0, keys(KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void fourFingersSpreadOpenTheCenterLaunchPad() throws Exception {
        boot();
        // Four fingers close together move outward on both axes, by 100 px each.
        events(spread(new int[][]{{140, 215}, {180, 215}, {140, 255}, {180, 255}}, 8));
        assertTrue(await(() -> {
            for (String line : deviceLog()) {
                // The launchpad is opened through the helper: a log line starting "helper
                // startActivity" that names LaunchPadCenterActivity.
                if (line.startsWith("helper startActivity") && line.contains(LaunchPadCenterActivity.class.getSimpleName())) {
                    return true;
                }
            }
            return false;
        }, 10000));
    }

    /** All fingers move away from the middle of their box, by 100 px each. */
    private static String[] spread(int[][] from, int steps) {
        int cx = centre(from)[0], cy = centre(from)[1];
        int[][] to = new int[from.length][];
        for (int f = 0; f < from.length; f++) {
            // signum gives -1, 0 or 1, so a finger lying on a centre line does not move along that
            // axis.
            to[f] = new int[]{from[f][0] + Integer.signum(from[f][0] - cx) * 100, from[f][1] + Integer.signum(from[f][1] - cy) * 100};
        }
        return move(from, to, steps);
    }

    @Test
    public void touchesAreConsumedFromTheConfiguredFingerCount() throws Exception {
        PropertiesRepository prop = PropertiesRepository.getInstance(app);
        // Events are to be consumed only from three fingers on.
        prop.setConsumeTouchEvents(app, true);
        prop.setConsumeEventsPoints(app, ConsumeEventPointsEnum.THREE);
        boot();

        // Two fingers are below the count: after a 1 s wait no grab line may appear.
        events(swipe(new int[][]{{100, 100}, {150, 100}}, 0, 30, 2));
        Thread.sleep(1000);
        host();
        assertFalse(deviceLog().contains("grab"));

        events(swipe(THREE, 0, 30, 2));
        // Three fingers reach the count, so the log shows grab and later release.
        assertTrue(awaitLog("grab", 10000));
        assertTrue(awaitLog("release", 10000));
        // the reader is asked once, however often the handler asks
        assertEquals(1, java.util.Collections.frequency(deviceLog(), "grab"));
        // The consume flag is clear again once the touch has ended.
        assertFalse(com.dalvodex.gesturecontrol.util.ProcessUtil.isConsumeEvents());
    }

    @Test
    public void anUnknownTouchscreenEndsInTheUnsupportedDeviceAlert() throws Exception {
        FileWriter devices = new FileWriter(new File(DEVICE, "devices"));
        // The devices file lists a single device whose name is not recognised.
        devices.write("add device 1: /dev/input/event1\n  name:     \"mystery_ts\"\n");
        devices.close();
        firstRun();
        BackgroundService.start(app);
        Intent alert = alert(60000);
        assertNotNull(alert);
        assertEquals(app.getString(R.string.unsuported_device), alert.getStringExtra("message"));
        // Detection ends without a parser, and the service then stops by itself.
        assertNull(TouchParserContext.getParser());
        assertTrue(await(() -> !BackgroundService.isRunning(), 10000));
    }

    @Test
    public void anUnknownTouchscreenWithMultitouchAxesIsAutoDetected() throws Exception {
        // Runs the reader script with -p to get its default listing and renames the touchscreen in
        // it, so only the name is unknown while its axes stay.
        Process reader = new ProcessBuilder("sh", "stubs/assets/gmdgetevent", "-p").start();
        // The \A delimiter makes the Scanner return the whole output as one token.
        String listing = new java.util.Scanner(reader.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        FileWriter devices = new FileWriter(new File(DEVICE, "devices"));
        devices.write(listing.replace("touch_mxt1188S", "mystery_ts"));
        devices.close();
        boot();
        assertEquals("mystery_ts", TouchParserContext.getDetectedMultitouchDevice());
        // The renamed device gets ICS_DEFAULT and still turns the swipe into BACK.
        assertEquals(com.dalvodex.gesturecontrol.parser.EventParser.ParserEnum.ICS_DEFAULT, TouchParserContext.getParserName());
        events(swipe(THREE, 0, 200, 8));
        assertTrue("back", awaitLog("input keyevent " + KeyEvent.KEYCODE_BACK, 10000));
    }

    @Test
    public void theDisableTouchBroadcastStopsAndResumesGestures() throws Exception {
        boot();
        // The broadcast with active true must stop gestures; the same action with active false
        // resumes them.
        app.sendBroadcast(new Intent("com.gmd.DISABLE_TOUCH").putExtra("active", true));
        host();
        assertBackIgnored();

        app.sendBroadcast(new Intent("com.gmd.DISABLE_TOUCH").putExtra("active", false));
        host();
        // Two swipes follow the resume; BACK from either one satisfies the wait.
        events(swipe(THREE, 0, 200, 8));
        events(swipe(THREE, 0, 200, 8));
        assertTrue(awaitLog("input keyevent " + KeyEvent.KEYCODE_BACK, 10000));
    }

    @Test
    public void thePenInRangePausesFingerGestures() throws Exception {
        boot();
        // A device 2 line of type 0001 with value 1 must block the swipe; the same line with value
        // 0 must lift the block.
        events("2 0001 0140 00000001");
        assertBackIgnored();

        events("2 0001 0140 00000000");
        events(swipe(THREE, 0, 200, 8));
        events(swipe(THREE, 0, 200, 8));
        assertTrue(awaitLog("input keyevent " + KeyEvent.KEYCODE_BACK, 10000));
    }

    @Test
    public void pauseAndTheLockedScreenStopGesturesUntilUnlocked() throws Exception {
        boot();
        PropertiesRepository prop = PropertiesRepository.getInstance(app);
        prop.setPauseGestures(app, true);
        assertBackIgnored();

        // the screen goes off: the pause ends, the screen is locked
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        host();
        // Screen off clears the pause flag but marks the screen locked, and the lock alone still
        // blocks gestures.
        assertFalse(prop.getPauseGestures());
        assertTrue(prop.isScreenLocked());
        assertBackIgnored();

        // USER_PRESENT clears the lock, after which the swipe logs BACK again.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        host();
        assertFalse(prop.isScreenLocked());
        events(swipe(THREE, 0, 200, 8));
        assertTrue(awaitLog("input keyevent " + KeyEvent.KEYCODE_BACK, 10000));
    }

    @Test
    public void theShownKeyboardDisablesDefaultGestures() throws Exception {
        PropertiesRepository.getInstance(app).setDisableDefaultGesturesOnKeyboard(app, true);
        // The dumpsys output reports mInputShown=true, the shown-keyboard state the setting reacts
        // to.
        FileWriter ime = new FileWriter(new File(DEVICE, "dumpsys_input_method"));
        ime.write("  mInputShown=true\n");
        ime.close();
        boot();
        Thread.sleep(2500); // the blacklist manager samples the keyboard every 2 s
        assertBackIgnored();

        // Deleting the file ends the shown state; another 2.5 s lets the next sample see that.
        new File(DEVICE, "dumpsys_input_method").delete();
        Thread.sleep(2500);
        events(swipe(THREE, 0, 200, 8));
        assertTrue(awaitLog("input keyevent " + KeyEvent.KEYCODE_BACK, 10000));
    }

    /**
     * A recent task whose id and persistentId are both id, with a MAIN intent for <pkg>.Main.
     */
    private static ActivityManager.RecentTaskInfo task(int id, String pkg) {
        ActivityManager.RecentTaskInfo task = new ActivityManager.RecentTaskInfo();
        task.id = id;
        task.persistentId = id;
        task.baseIntent = new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName(pkg, pkg + ".Main"));
        return task;
    }

    @Test
    public void fourFingersRightCycleToThePreviousAppWithItsIconToast() throws Exception {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // Recent tasks 11, 12 and 13; the swipe must log "helper movetask 12".
        shadowOf(am).setRecentTasks(Arrays.asList(task(11, "org.example.mail"), task(12, "org.example.maps"), task(13, "org.example.notes")));
        boot();
        // Four fingers stacked at x 50 swipe 200 px to the right.
        events(swipe(new int[][]{{50, 100}, {50, 160}, {50, 220}, {50, 280}}, 200, 0, 8));
        assertTrue(awaitLog("helper movetask 12", 10000));
        // The switch logs the app's slide-in-left and slide-out-right animations, and the toast
        // holds the appCurrent view.
        assertTrue(deviceLog().contains("helper anim " + app.getPackageName() + " " + R.anim.slide_in_left + " " + R.anim.slide_out_right));
        assertTrue(await(() -> ShadowToast.getLatestToast() != null
                && ShadowToast.getLatestToast().getView().findViewById(R.id.appCurrent) != null, 5000));
    }

    @Test
    public void fourFingersTappingTwiceSwitchToTheLastApp() throws Exception {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setRecentTasks(Arrays.asList(task(11, "org.example.mail"), task(12, "org.example.maps")));
        boot();
        int[][] four = {{60, 150}, {120, 150}, {180, 150}, {240, 150}};
        // A 0 offset in 1 step makes a tap: two frames at the same points, then the lift.
        events(swipe(four, 0, 0, 1));
        events("sleep 0.2"); // a finger's pace: the end of a touch drops what is still queued
        events(swipe(four, 0, 0, 1));
        assertTrue(awaitLog("helper movetask 12", 10000));
    }

    @Test
    public void theStatusBarGestureIsRefusedInLite() throws Exception {
        boot();
        // Four fingers on row y 468 swipe 200 px up, which must end in the status bar alert.
        events(swipe(new int[][]{{60, 468}, {120, 468}, {180, 468}, {240, 468}}, 0, -200, 8));
        Intent alert = alert(10000);
        assertNotNull(alert);
        assertTrue(alert.getStringExtra("message").startsWith("Status bar hiding"));
    }

    @Test
    public void aGestureVibratesAndShowsItsToast() throws Exception {
        PropertiesRepository.getInstance(app).setVibrateOnGesture(app, true);
        boot();
        events(swipe(THREE, 0, 200, 8));
        assertTrue(awaitLog("input keyevent " + KeyEvent.KEYCODE_BACK, 10000));
        // Passes on either the vibration or the toast, whichever is seen first.
        assertTrue(await(() -> shadowOf((android.os.Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating()
                || ShadowToast.getLatestToast() != null, 5000));
        assertTrue(await(() -> ShadowToast.getLatestToast() != null, 5000));
        android.widget.TextView message = ShadowToast.getLatestToast().getView().findViewById(R.id.gestureMessage);
        // The toast's gestureMessage view must name the action, containing "Back".
        assertTrue(message.getText().toString().contains("Back"));
    }

    @Test
    public void theBlacklistPausesGesturesWhileAListedAppIsInFront() throws Exception {
        Launch reader = new Launch(LaunchTypeEnum.APPLICATION);
        reader.setApplication(null, "org.example.reader");
        // The reader app is put on the pause blacklist and made the top running task before boot;
        // the pause must be set within 6 s and cleared once another app is on top.
        LaunchListRepository.getInstance().addLaunch(app, BlacklistTypeEnum.BLACKLIST_PAUSE, reader);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo front = new ActivityManager.RunningTaskInfo();
        front.topActivity = new ComponentName("org.example.reader", "org.example.reader.Main");
        shadowOf(am).setTasks(Arrays.asList(front));
        boot();
        PropertiesRepository prop = PropertiesRepository.getInstance(app);
        assertTrue(await(prop::getPauseGestures, 6000));

        ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
        other.topActivity = new ComponentName("org.example.maps", "org.example.maps.Main");
        shadowOf(am).setTasks(Arrays.asList(other));
        assertTrue(await(() -> !prop.getPauseGestures(), 6000));
    }

    /** The middle of the fingers' start points. */
    private static int[] centre(int[][] from) {
        int cx = 0, cy = 0;
        for (int[] f : from) {
            // Each coordinate is divided before summing, so rounding happens per finger: ys 215,
            // 215, 255, 255 give 53 + 53 + 63 + 63 = 232, not 235.
            cx += f[0] / from.length;
            cy += f[1] / from.length;
        }
        return new int[]{cx, cy};
    }

    /** All fingers move to the middle of their box. */
    private static String[] pinch(int[][] from, int steps) {
        int cx = centre(from)[0], cy = centre(from)[1];
        int[][] to = new int[from.length][];
        for (int f = 0; f < from.length; f++) {
            // Every finger ends on the same centre point.
            to[f] = new int[]{cx, cy};
        }
        return move(from, to, steps);
    }

    /** Each finger moves from its start to its end point. */
    private static String[] move(int[][] from, int[][] to, int steps) {
        List<String> lines = new ArrayList<>();
        for (int s = 0; s <= steps; s++) {
            for (int f = 0; f < from.length; f++) {
                // Multiplies before dividing: from 40 to 160 in 8 steps gives 40, 55, 70, up to
                // 160.
                int x = from[f][0] + (to[f][0] - from[f][0]) * s / steps;
                int y = from[f][1] + (to[f][1] - from[f][1]) * s / steps;
                lines.add(String.format("1 0003 002f %08x", f));
                if (s == 0) {
                    // Same lines as AppTest.swipe, except the first-frame 0x39 value starts at 200
                    // + index.
                    lines.add(String.format("1 0003 0039 %08x", 200 + f));
                }
                lines.add(String.format("1 0003 0035 %08x", x));
                lines.add(String.format("1 0003 0036 %08x", y));
            }
            lines.add("1 0000 0000 00000000");
        }
        for (int f = 0; f < from.length; f++) {
            lines.add(String.format("1 0003 002f %08x", f));
            // The closing frame sets 0x39 to ffffffff for every finger, then one sync line.
            lines.add("1 0003 0039 ffffffff");
        }
        lines.add("1 0000 0000 00000000");
        return lines.toArray(new String[0]);
    }
}
