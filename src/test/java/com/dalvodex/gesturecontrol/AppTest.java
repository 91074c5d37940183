/*
 * Base class of the app tests: Robolectric runs the app against a device directory named by
 * GMD_DEVICE. Before each test, the directory is emptied and the app's static singletons and flags
 * are reset by reflection, so no state leaks between tests. host() plays the system's part by
 * creating, starting and destroying the services the app asked for and by draining the main
 * looper, and await and its helpers poll host() until a condition holds. Touch input is appended
 * as text lines to the events file, and the log file shows what the app asked the device to do.
 */
package com.dalvodex.gesturecontrol;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.dalvodex.gesturecontrol.parser.TouchParserContext;
import com.dalvodex.gesturecontrol.util.ProcessUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Robolectric as the app's host, with the stand-in device of stubs/: creates the services the app
 * starts, feeds touch events to the stand-in reader and reads what the device was asked to do.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = LegacyTextToast.class)
public abstract class AppTest {

    /**
     * Read when the class loads; with GMD_DEVICE unset, new File(null) throws NullPointerException
     * and no test in the class runs.
     */
    protected static final File DEVICE = new File(System.getenv("GMD_DEVICE"));

    protected Application app;
    /**
     * Controllers keyed by service class name, so a second start of a service reuses the created
     * instance, as Android does.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Incremented on every start command, so each delivered start id is distinct.
     */
    private int startId;

    @Before
    public void resetDevice() throws Exception {
        // Robolectric logs go to stdout only when the system property log is set.
        org.robolectric.shadows.ShadowLog.stream = System.getProperty("log") != null ? System.out : null;
        DEVICE.mkdirs();
        // Deletes the log, events and devices files a previous test left behind.
        for (File f : DEVICE.listFiles()) {
            f.delete();
        }
        app = RuntimeEnvironment.getApplication();
        // the app's singletons outlive a test in Robolectric's class loader
        for (String[] f : new String[][]{
                {"util.PropertiesRepository", "instance"}, {"gesture.GestureRepository", "instance"},
                {"launch.LaunchListRepository", "instance"}, {"UIHandler", "instance"},
                {"disable.DisableManager", "instance"}, {"util.VersionUtil", "fullVersion"},
                {"util.VersionUtil", "registrationKey"}, {"setup.RootAvailableTask", "suAvailable"},
                {"util.RootAppUtil", "rootContext"}, {"GestureControlSettingsActivity", "instance"},
                {"view.CustomGesturesFragment", "instance"},
                {"view.AdvancedFragment", "sStatusChangeHandler"}, {"view.LaunchPadFragment", "statusChangeHandler"}, {"blacklist.BlacklistManager", "instance"}}) {
            // Each pair names a class relative to com.dalvodex.gesturecontrol and one of its
            // static fields; a renamed field makes every test fail here with NoSuchFieldException.
            setStatic(f[0], f[1], null);
        }
        // Primitive fields get explicit starting values, because Field.set with null on a
        // primitive throws IllegalArgumentException.
        setStatic("BackgroundService", "running", false);
        setStatic("util.ProcessUtil", "consumeEvents", false);
        setStatic("trigger.TriggerManager", "dirty", true);
        setStatic("view.AbstractLaunchPadActivity", "lastPrepare", 0L);
        // TouchParserContext is reset through its own method rather than by reflection.
        TouchParserContext.reset();
    }

    @After
    public void stopServices() throws Exception {
        for (ServiceController<? extends Service> service : services.values()) {
            // Destroys every service host() created, before the next test resets the statics.
            service.destroy();
        }
        services.clear();
        // The touch observer thread and any process running the extracted gmdgetevent are stopped
        // as well.
        GlobalTouchObserverThread.quit(app);
        ProcessUtil.killall(app, app.getFilesDir() + "/gmdgetevent");
    }

    protected static void setStatic(String className, String field, Object value) throws Exception {
        // getDeclaredField searches only the named class, so inherited fields are not found;
        // setAccessible lets private fields be set.
        Field f = Class.forName("com.dalvodex.gesturecontrol." + className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * The host's part: creates and starts the services that the app started and destroys those it
     * stopped, then runs the main looper.
     */
    @SuppressWarnings("unchecked")
    protected void host() throws Exception {
        ShadowApplication shadow = shadowOf(app);
        Intent intent;
        // Stops are handled before starts, so a stop and a start queued in the same pass end with
        // a freshly created service.
        while ((intent = shadow.getNextStoppedService()) != null) {
            ServiceController<? extends Service> service = services.remove(intent.getComponent().getClassName());
            if (service != null) {
                service.destroy();
            }
        }
        while ((intent = shadow.getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            if (service == null) {
                // A service not seen before is built with its intent and created once; later
                // starts only deliver onStartCommand.
                service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                services.put(name, service);
            }
            // Each start passes flags 0 and the next start id, counting 1, 2, 3 across all
            // services.
            service.withIntent(intent).startCommand(0, ++startId);
        }
        // Idling the main looper runs whatever the services and receivers posted to it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the last toast: UIHandler shows new texts in the view of one reused toast. */
    protected static String lastToastText() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        View view = toast == null ? null : toast.getView();
        View message = view == null ? null : view.findViewById(android.R.id.message);
        // Falls back to the text the shadow recorded when the toast has no view holding an
        // android.R.id.message TextView.
        return message instanceof android.widget.TextView ? ((android.widget.TextView) message).getText().toString()
                : org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    /** The last shown dialog of that type. */
    protected <T extends android.app.Dialog> T dialog(Class<T> type) {
        // Idles first so that dialogs posted to the main thread are shown, then searches from the
        // newest dialog back.
        shadowOf(Looper.getMainLooper()).idle();
        List<android.app.Dialog> shown = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (type.isInstance(shown.get(i))) {
                return type.cast(shown.get(i));
            }
        }
        return null;
    }

    /** Lays the activity out at a phone's size, so that lists have their rows. */
    protected static void layout(android.app.Activity activity) {
        View root = activity.getWindow().getDecorView();
        // Exact 480 × 2400 px measure and layout; without a layout pass a ListView creates no row
        // views.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 2400);
    }

    /** Long-presses the view and picks the item with that title from the context menu it opens. */
    protected void contextMenu(View view, String title) {
        // Fails the test when no long-click listener handles the press.
        org.junit.Assert.assertTrue(view.performLongClick());
        android.app.AlertDialog menu = dialog(android.app.AlertDialog.class);
        ListView items = menu.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // The item is matched by the exact toString of the adapter item; the first match is
            // clicked and the looper idled.
            if (items.getAdapter().getItem(i).toString().equals(title)) {
                shadowOf(items).performItemClick(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /** Drags a row of the list by its grab strip onto another row. */
    protected static void drag(ListView list, View from, View to) {
        long t = android.os.SystemClock.uptimeMillis();
        // x = 5 lies inside TouchListView's grab strip at any normal density, and y is the middle
        // of each row in list coordinates.
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, from.getTop() + from.getHeight() / 2f, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 5, to.getTop() + to.getHeight() / 2f, 0);
        // Only DOWN and UP are sent; TouchListView chooses the target row from the UP point.
        list.dispatchTouchEvent(down);
        list.dispatchTouchEvent(up);
    }

    /**
     * Started-activity intents drained from the shadow; they are kept across calls so a later
     * search still finds an intent an earlier call drained.
     */
    private final List<Intent> started = new ArrayList<>();

    /** The first activity started for that class (or action), waiting for it. */
    protected Intent awaitStarted(final String name, long millis) throws Exception {
        final Intent[] found = new Intent[1];
        await(() -> {
            Intent i;
            while ((i = shadowOf(app).getNextStartedActivity()) != null) {
                started.add(i);
            }
            for (Intent intent : started) {
                // The name matches either the action or the explicit component's class name, and
                // the earliest started match wins; Intent.ACTION_MAIN finds a home intent.
                if (name.equals(intent.getAction()) || intent.getComponent() != null && name.equals(intent.getComponent().getClassName())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        }, millis);
        // Null when nothing matched before the time ran out.
        return found[0];
    }

    protected boolean await(Callable<Boolean> condition, long millis) throws Exception {
        // Runs host() before each check and polls every 50 ms; returns false after millis instead
        // of failing.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            host();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    protected <T extends Service> T service(Class<T> type) {
        ServiceController<? extends Service> service = services.get(type.getName());
        // Null until host() has created that service.
        return service == null ? null : type.cast(service.get());
    }

    /** What the device was asked to do. */
    protected static List<String> deviceLog() throws Exception {
        File log = new File(DEVICE, "log");
        // Empty until the device has written its log.
        return log.exists() ? Files.readAllLines(log.toPath(), StandardCharsets.UTF_8) : new ArrayList<String>();
    }

    protected boolean awaitLog(final String line, long millis) throws Exception {
        return await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Matches a whole log line, not a substring.
                return deviceLog().contains(line);
            }
        }, millis);
    }

    protected static void events(String... lines) throws Exception {
        // Opened in append mode, so events written by several calls queue up in order.
        FileWriter w = new FileWriter(new File(DEVICE, "events"), true);
        for (String line : lines) {
            w.write(line + "\n");
        }
        w.close();
    }

    private static String abs(int device, int code, int value) {
        // Device number, then type, code and value in hex; abs(1, 0x35, 300) gives "1 0003 0035
        // 0000012c".
        return String.format(Locale.ROOT, "%d 0003 %04x %08x", device, code, value);
    }

    private static String sync(int device) {
        // Type 0000, code 0000 and value 0 for the device, written after each frame's finger
        // lines.
        return device + " 0000 0000 00000000";
    }

    /**
     * A touch of several fingers on the touchscreen (device 1, multitouch slots): each finger
     * starts at its point and moves by (dx, dy) in the given number of steps, then all lift.
     */
    protected static String[] swipe(int[][] fingers, int dx, int dy, int steps) {
        List<String> lines = new ArrayList<>();
        // steps + 1 frames from the start point to the full offset; with dx 200 and 8 steps, x
        // advances 25 per frame, multiplying before dividing to keep integer precision.
        for (int s = 0; s <= steps; s++) {
            for (int f = 0; f < fingers.length; f++) {
                lines.add(abs(1, 0x2f, f));
                // Each finger's lines begin with code 0x2f set to its index; only the first frame
                // also sets code 0x39, to 100 + index.
                if (s == 0) {
                    lines.add(abs(1, 0x39, 100 + f));
                }
                lines.add(abs(1, 0x35, fingers[f][0] + dx * s / steps));
                lines.add(abs(1, 0x36, fingers[f][1] + dy * s / steps));
            }
            lines.add(sync(1));
        }
        for (int f = 0; f < fingers.length; f++) {
            lines.add(abs(1, 0x2f, f));
            // The closing frame sets 0x39 to -1 for every finger, which %08x writes as ffffffff.
            lines.add(abs(1, 0x39, -1));
        }
        lines.add(sync(1));
        return lines.toArray(new String[0]);
    }
}
