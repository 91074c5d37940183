/*
 * Runs the pen edition end to end under Robolectric: settings on the pen tab, pen strokes and
 * detach or attach switches fed as event lines, launchpad actions and the trial limit. start()
 * builds the settings activity and then polls until the background service, the touch parser and
 * the path view all exist, since input and path checks need all three. The tests then feed lines
 * with events() and read the effects from the device log, started intents, PropertiesRepository
 * and the shadowed system services, each test building its own state before acting.
 */
package com.dalvodex.gesturecontrol.spen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.dalvodex.gesturecontrol.AppTest;
import com.dalvodex.gesturecontrol.BackgroundService;
import com.dalvodex.gesturecontrol.GestureControlSettingsActivity;
import com.dalvodex.gesturecontrol.OnResultEnum;
import com.dalvodex.gesturecontrol.R;
import com.dalvodex.gesturecontrol.gesture.GestureRepository;
import com.dalvodex.gesturecontrol.gesture.HomeSpenGesture;
import com.dalvodex.gesturecontrol.launch.ActionEnum;
import com.dalvodex.gesturecontrol.launch.AddLaunchDialog;
import com.dalvodex.gesturecontrol.launch.Launch;
import com.dalvodex.gesturecontrol.launch.LaunchTypeEnum;
import com.dalvodex.gesturecontrol.overlay.PathViewManager;
import com.dalvodex.gesturecontrol.parser.TouchParserContext;
import com.dalvodex.gesturecontrol.util.PropertiesRepository;
import com.dalvodex.gesturecontrol.util.VersionUtil;
import com.dalvodex.gesturecontrol.view.AlertActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class SpenEditionTest extends AppTest {

    private GestureControlSettingsActivity start() throws Exception {
        GestureControlSettingsActivity activity = Robolectric.buildActivity(GestureControlSettingsActivity.class).setup().get();
        // Polled for up to 20 s because these three appear only after the activity's setup has
        // returned.
        assertTrue(await(() -> service(BackgroundService.class) != null && TouchParserContext.getParser() != null
                && PathViewManager.getPathView() != null, 20000));
        return activity;
    }

    /** The pen, in range, drawn through the points with its button held or not. */
    private static String[] pen(boolean button, int... xy) {
        List<String> lines = new ArrayList<>();
        // Each line is a device, a type, a code and a value in hex: key 0140 puts the pen tool in
        // range, 014b is the side button and 014a the tip touch.
        lines.add("1 0001 0140 00000001");
        if (button) {
            lines.add("1 0001 014b 00000001");
        }
        lines.add("1 0001 014a 00000001");
        for (int i = 0; i < xy.length; i += 2) {
            // Each point is an x axis line, a y axis line and a sync, in eight hex digits; 160
            // becomes 000000a0.
            lines.add(String.format(Locale.ROOT, "1 0003 0000 %08x", xy[i]));
            lines.add(String.format(Locale.ROOT, "1 0003 0001 %08x", xy[i + 1]));
            lines.add("1 0000 0000 00000000");
        }
        // The tip lifts before the button is released, each followed by a sync; no line takes the
        // pen tool out of range.
        lines.add("1 0001 014a 00000000");
        lines.add("1 0000 0000 00000000");
        if (button) {
            lines.add("1 0001 014b 00000000");
            lines.add("1 0000 0000 00000000");
        }
        return lines.toArray(new String[0]);
    }

    /** The media store's answer for a picked file: its path. */
    public static class MediaStoreOf extends android.content.ContentProvider {
        /**
         * Every query answers one row holding path, whatever the uri; the row fits only a
         * projection of one column, and a null path gives a row whose value is null.
         */
        private final String path;

        MediaStoreOf(String path) {
            this.path = path;
        }

        @Override
        public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(projection);
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // Every uri reports the same audio type.
            return "audio/ogg";
        }

        @Override
        public Uri insert(Uri uri, android.content.ContentValues values) {
            // Writes change nothing: insert returns null and delete and update report zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private void pick(int position) {
        // The list is looked up on every call, so each pick acts on what the dialog shows by then.
        ListView list = dialog(AddLaunchDialog.class).findViewById(R.id.list);
        shadowOf(list).performItemClick(position);
    }

    @Test
    public void theSpenTabChangesSettingsAndPicksLaunchesAndSounds() throws Exception {
        // The pen tab and trial checks below hold only for the pen edition, so the run must have
        // its package name.
        assertEquals("com.gmd.spencontrol", app.getPackageName());
        GestureControlSettingsActivity activity = start();
        assertTrue(VersionUtil.isSpenTrialVersion(app));

        // Both settings are expected on at start, so one click turns each off.
        activity.findViewById(R.id.toggleHomeGesture).performClick();
        assertFalse(GestureRepository.getInstance(app).getDefaultGesture(HomeSpenGesture.class).isEnabled());
        activity.findViewById(R.id.checkBoxDrawSpenPath).performClick();
        assertFalse(PropertiesRepository.getInstance(app).getDrawSpenPath());
        // finger touch comes back when the screen turns off, and the box and its confirmation say so
        android.widget.CheckBox restore = activity.findViewById(R.id.checkBoxRestoreTouchInput);
        // The box and its confirmation must both mention the screen turning off; the setting
        // changes only after the positive button and host().
        assertTrue(restore.getText().toString().contains("屏幕关闭"));
        restore.performClick();
        AlertDialog confirm = dialog(AlertDialog.class);
        assertTrue(shadowOf(confirm).getMessage().toString().contains("屏幕关闭"));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host();
        assertFalse(PropertiesRepository.getInstance(app).getRestoreTouchInputOnScreenOff());

        // The detach launch is chosen in three picks, item 1, then item 0, then item 4, and is
        // stored with the data BACK.
        activity.findViewById(R.id.buttonOnDetach).performClick();
        pick(1);
        pick(0);
        pick(4); // back
        assertEquals("BACK", PropertiesRepository.getInstance(app).getSpenDetachLaunch().getData());

        // the device's media store knows the picked file
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal("media", new MediaStoreOf("/sdcard/Music/chime.ogg"));
        activity.findViewById(R.id.buttonOnDetachSound).performClick();
        // Item 1 of the sound choices opens a picker, which must be started for a result with
        // ACTION_GET_CONTENT.
        shadowOf(dialog(AlertDialog.class).getListView()).performItemClick(1); // a sound file
        host();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // The picked uri itself is stored, while the button shows only the file name from the
        // provider's path.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/audio/media/chime.ogg")));
        assertEquals("content://media/external/audio/media/chime.ogg", PropertiesRepository.getInstance(app).getSpenDetachMediaFile());
        assertEquals("chime.ogg", ((android.widget.Button) activity.findViewById(R.id.buttonOnDetachSound)).getText().toString());

        // a provider that knows no path for the file: its name comes from the picked address
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal("org.example.files", new MediaStoreOf(null));
        // Here the provider's row is null, so the name bell.ogg must come from the uri's last
        // segment.
        activity.findViewById(R.id.buttonOnAttachSound).performClick();
        shadowOf(dialog(AlertDialog.class).getListView()).performItemClick(1);
        host();
        picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://org.example.files/sounds/bell.ogg")));
        assertEquals("bell.ogg", ((android.widget.Button) activity.findViewById(R.id.buttonOnAttachSound)).getText().toString());
    }

    @Test
    public void aPenGestureWithTheButtonRunsAndItsPathShows() throws Exception {
        // the screenshot service that the button's release ends
        ActivityManager.RunningServiceInfo screenshot = new ActivityManager.RunningServiceInfo();
        screenshot.service = new android.content.ComponentName("com.sec.spen.flashannotatesvc", "com.sec.spen.flashannotatesvc.FlashAnnotateService");
        // The running-services list holds this service with pid 4321, which must reappear in the
        // logged kill command.
        screenshot.pid = 4321;
        start();
        shadowOf((ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE)).setServices(Arrays.asList(screenshot));
        // An upward stroke at x 160 from y 400 to 70 with the button held; all but its last four
        // lines (tip lift, sync, button release, sync) go first, so tip and button are still down
        // when the path is checked.
        String[] stroke = pen(true, 160, 400, 160, 290, 160, 180, 160, 70);
        // while the button is held and the tip is down, the path shows
        events(Arrays.copyOfRange(stroke, 0, stroke.length - 4));
        assertTrue("the path shows", await(() -> PathViewManager.getPathView().getVisibility() == View.VISIBLE, 5000));
        // The remaining four lines end the stroke; the outcome expected is a home intent and the
        // kill of pid 4321.
        events(Arrays.copyOfRange(stroke, stroke.length - 4, stroke.length));
        Intent home = awaitStarted(Intent.ACTION_MAIN, 10000);
        assertNotNull(home);
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(awaitLog("helper kill 4321", 5000));
    }

    @Test
    public void detachAndAttachPlayTheirSoundAndRunTheirLaunch() throws Exception {
        start();
        PropertiesRepository prop = PropertiesRepository.getInstance(app);
        Uri chime = Uri.parse("content://media/external/audio/media/chime.ogg");
        // Registers the chime uri as 500 ms long with no preparation delay, so playback can start
        // and ends after half a second of looper time.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, chime), new ShadowMediaPlayer.MediaInfo(500, 0));
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        // Records the shadow of every player as it is created, to count players and read their
        // state.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        prop.setSpenDetachMediaFile(app, chime.toString());
        Launch back = new Launch(LaunchTypeEnum.ACTION);
        back.setAction(ActionEnum.BACK);
        prop.setSpenDetachLaunch(app, back);
        prop.setUnlockOnDetach(app, true);
        // The keyguard is in restricted input mode, so detaching must also unlock it.
        shadowOf((android.app.KeyguardManager) app.getSystemService(android.content.Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);

        // Type 0005 is a switch event; code 000e at 1 reports the pen detached and at 0, further
        // down, attached.
        events("1 0005 000e 00000001", "1 0000 0000 00000000");
        // Key code 4 is BACK, the stored detach launch.
        assertTrue(awaitLog("input keyevent 4", 10000));
        assertTrue(deviceLog().contains("helper unlock"));
        assertTrue(prop.isSpenDetached());
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        // the player is let go once the sound is over
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());

        Thread.sleep(450);
        Launch disable = new Launch(LaunchTypeEnum.ACTION);
        disable.setAction(ActionEnum.DISABLE_TOUCH);
        // The attach launch is stored only now, after the detach has run.
        prop.setSpenAttachLaunch(app, disable);
        events("1 0005 000e 00000000", "1 0000 0000 00000000");
        assertTrue(await(() -> !prop.isSpenDetached(), 10000));

        // the attach launch, DISABLE_TOUCH, asked for the finger touches
        assertTrue(awaitLog("grab", 10000));
    }

    private static Launch action(ActionEnum action) {
        Launch launch = new Launch(LaunchTypeEnum.ACTION);
        launch.setAction(action);
        return launch;
    }

    @Test
    public void theFullEditionRunsItsLaunchesAndExits() throws Exception {
        android.app.ActivityManager am = (android.app.ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE);
        // A recent task of another package with id 21, for KILL to remove and to kill by package
        // name.
        android.app.ActivityManager.RecentTaskInfo mail = new android.app.ActivityManager.RecentTaskInfo();
        mail.id = 21;
        mail.baseIntent = new Intent(Intent.ACTION_MAIN).setComponent(new android.content.ComponentName("org.example.mail", "org.example.mail.Main"));
        shadowOf(am).setRecentTasks(Arrays.asList(mail));
        start();
        // The center pad is cleared and refilled with five launches in order, so label i on the
        // pad is the i-th launch.
        Launch left = new Launch(LaunchTypeEnum.LAUNCHPAD);
        left.setLaunchpad(com.dalvodex.gesturecontrol.launchpad.LaunchpadTypeEnum.LEFT);
        com.dalvodex.gesturecontrol.launch.LaunchListRepository.getInstance().getLaunchList(app,
                com.dalvodex.gesturecontrol.launchpad.LaunchpadTypeEnum.CENTER).clear();
        for (Launch launch : new Launch[]{action(ActionEnum.MEDIA_PLAY_PAUSE), action(ActionEnum.TOGGLE_WIFI),
                action(ActionEnum.KILL), left, action(ActionEnum.EXIT_GC)}) {
            com.dalvodex.gesturecontrol.launch.LaunchListRepository.getInstance().addLaunch(app,
                    com.dalvodex.gesturecontrol.launchpad.LaunchpadTypeEnum.CENTER, launch);
        }
        android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) app.getSystemService(android.content.Context.WIFI_SERVICE);
        boolean wifiBefore = wifi.isWifiEnabled();

        // Each click uses a new pad activity; labels are collected fresh from its view tree.
        for (int item = 0; item < 5; item++) {
            com.dalvodex.gesturecontrol.view.LaunchPadCenterActivity pad =
                    Robolectric.buildActivity(com.dalvodex.gesturecontrol.view.LaunchPadCenterActivity.class).setup().get();
            List<android.widget.TextView> labels = new ArrayList<>();
            collect(pad.findViewById(R.id.launchPadLayout), labels);
            labels.get(item).performClick();
            host();
        }
        assertTrue(awaitLog("input keyevent " + android.view.KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 5000));
        // TOGGLE_WIFI must flip the state read before the clicks.
        assertEquals(!wifiBefore, wifi.isWifiEnabled());
        // KILL removes recent task 21 and kills its package.
        assertTrue(deviceLog().contains("helper removetask 21 1"));
        assertTrue(deviceLog().contains("helper kill org.example.mail"));
        boolean pad = false;
        // The LEFT launchpad opens through the helper's startActivity, so the whole log is scanned
        // for that line.
        for (String line : deviceLog()) {
            pad |= line.startsWith("helper startActivity") && line.contains("LaunchPadLeftActivity");
        }
        assertTrue(pad);
        // exit: the reader ends, the helper is told to exit and the service stops for good
        assertTrue(awaitLog("helper exit", 5000));
        // Exit also clears autostart.
        assertTrue(await(() -> !BackgroundService.isRunning(), 10000));
        assertFalse(PropertiesRepository.getInstance(app).getAutostart());
    }

    /**
     * Depth first with children in index order, so labels come out in layout order.
     */
    private static void collect(View view, List<android.widget.TextView> found) {
        if (view.getId() == R.id.textView1) {
            found.add((android.widget.TextView) view);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    @Test
    public void disabledTouchIsReleasedWhileThePenHovers() throws Exception {
        start();
        // Disabling touch logs grab; bringing the pen into range must log release, and taking it
        // out of range must log a grab after that first release.
        com.dalvodex.gesturecontrol.launch.LaunchExecutor.disableTouch(app, true);
        assertTrue(awaitLog("grab", 5000));
        events("1 0001 0140 00000001");
        assertTrue(awaitLog("release", 5000));
        events("1 0001 0140 00000000");
        assertTrue(await(() -> deviceLog().lastIndexOf("grab") > deviceLog().indexOf("release"), 5000));
        // Turning the screen off restores touch input, so the disable flag is cleared.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        host();
        assertFalse(PropertiesRepository.getInstance(app).isDisableTouchInput());
    }

    @Test
    public void afterTheTwoDaysTrialAnActionGivesTheBuyAlert() throws Exception {
        start();
        // the trial started three days ago
        long started = System.currentTimeMillis() - 3L * 24 * 3600 * 1000;
        // Writes the trial record: key1 holds the start time and key2 the private hash of the same
        // text followed by that time, so the record matches but is three days old.
        Method hash = VersionUtil.class.getDeclaredMethod("hash", String.class);
        hash.setAccessible(true);
        app.getSharedPreferences("spenkey", 0).edit().putLong("key1", started)
                .putString("key2", (String) hash.invoke(null, "REPLACE_WITH_SPEN_TRIAL_SALT" + started)).commit();
        // The same button stroke that starts home in the gesture test above.
        events(pen(true, 160, 400, 160, 290, 160, 180, 160, 70));
        Intent alert = awaitStarted(AlertActivity.class.getName(), 10000);
        assertNotNull(alert);
        assertTrue(alert.getBooleanExtra("buy", false));
        assertTrue(alert.getStringExtra("message").startsWith("This Beta version requires"));
        // No home intent within 500 ms, so the action was blocked rather than run.
        assertTrue(awaitStarted(Intent.ACTION_MAIN, 500) == null);
    }
}
