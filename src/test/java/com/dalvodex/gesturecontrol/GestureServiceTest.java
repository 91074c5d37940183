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

    private static final int[][] THREE = {{100, 100}, {150, 100}, {200, 100}};

    /** The programs a first start extracted, then the boot that starts the service. */
    private void boot() throws Exception {
        new SetupTask(app, false, null).execute();
        assertTrue(await(() -> new File(app.getFilesDir(), "gmdgetevent").exists() && new File(app.getFilesDir(), app.getPackageName() + ".jar").exists(), 10000));
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue("service started", await(() -> service(BackgroundService.class) != null, 10000));
        assertTrue("parser chosen", await(() -> TouchParserContext.getParser() != null, 20000));
    }

    private Notification notification() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(1);
    }

    private int keys(int code) throws Exception {
        int n = 0;
        for (String line : deviceLog()) {
            if (line.equals("input keyevent " + code)) {
                n++;
            }
        }
        return n;
    }

    /** Lets a gesture's throttle of 400 ms pass. */
    private void pause() throws Exception {
        Thread.sleep(450);
    }

    @Test
    public void bootStartsTheServiceWhoseIconFollowsPauseAndDisabledTouch() throws Exception {
        boot();
        Notification foreground = shadowOf(service(BackgroundService.class)).getLastForegroundNotification();
        assertEquals(R.drawable.ic_launcher, foreground.getSmallIcon().getResId());
        assertEquals("手势控制 Lite", foreground.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        PropertiesRepository.getInstance(app).setPauseGestures(app, true);
        assertEquals(R.drawable.ic_pause, notification().getSmallIcon().getResId());
        PropertiesRepository.getInstance(app).setPauseGestures(app, false);
        PropertiesRepository.getInstance(app).setDisableTouchInput(app, true);
        assertEquals(R.drawable.ic_no_touch, notification().getSmallIcon().getResId());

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

        events(swipe(THREE, 0, 200, 8));
        assertTrue("back", awaitLog("input keyevent " + KeyEvent.KEYCODE_BACK, 10000));
        pause();

        // four fingers pinched together: home
        int[][] from = {{40, 40}, {280, 40}, {40, 400}, {280, 400}};
        events(pinch(from, 8));
        Intent home = awaitStarted(Intent.ACTION_MAIN, 10000);
        assertNotNull("home", home);
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        pause();

        // single touch: up from the right top third turns the screen off
        PropertiesRepository.getInstance(app).setDefaultGesturesMultitouch(app, false);
        events(swipe(new int[][]{{318, 120}}, 0, -100, 8));
        assertTrue("screen off", awaitLog("input keyevent " + KeyEvent.KEYCODE_POWER, 10000));
    }

    /** All fingers move to the middle of their box. */
    private static String[] pinch(int[][] from, int steps) {
        List<String> lines = new ArrayList<>();
        int cx = 0, cy = 0;
        for (int[] f : from) {
            cx += f[0] / from.length;
            cy += f[1] / from.length;
        }
        int[][] one = new int[1][];
        for (int s = 0; s <= steps; s++) {
            for (int f = 0; f < from.length; f++) {
                int x = from[f][0] + (cx - from[f][0]) * s / steps;
                int y = from[f][1] + (cy - from[f][1]) * s / steps;
                lines.add(String.format("1 0003 002f %08x", f));
                if (s == 0) {
                    lines.add(String.format("1 0003 0039 %08x", 200 + f));
                }
                lines.add(String.format("1 0003 0035 %08x", x));
                lines.add(String.format("1 0003 0036 %08x", y));
            }
            lines.add("1 0000 0000 00000000");
        }
        for (int f = 0; f < from.length; f++) {
            lines.add(String.format("1 0003 002f %08x", f));
            lines.add("1 0003 0039 ffffffff");
        }
        lines.add("1 0000 0000 00000000");
        return lines.toArray(new String[0]);
    }
}
