/*
 * Fills the left launch pad with nine BACK launches through LaunchListRepository, opens
 * LaunchPadLeftActivity and checks what its item labels do. In this Lite build the ninth item
 * gives the buy alert, a long press removes an item from both the repository and the pad, and an
 * allowed item runs a back key command and finishes the pad. Two further cases check an action
 * outside the Lite list and a touch beside the top pad.
 */
package com.dalvodex.gesturecontrol.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvodex.gesturecontrol.AppTest;
import com.dalvodex.gesturecontrol.R;
import com.dalvodex.gesturecontrol.launch.ActionEnum;
import com.dalvodex.gesturecontrol.launch.Launch;
import com.dalvodex.gesturecontrol.launch.LaunchListRepository;
import com.dalvodex.gesturecontrol.launch.LaunchTypeEnum;
import com.dalvodex.gesturecontrol.launchpad.LaunchpadTypeEnum;
import com.dalvodex.gesturecontrol.util.ProcessUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

public class LaunchPadActivityTest extends AppTest {

    /**
     * Walks the view tree depth first and collects every view with id textView1 in child order, so
     * index 0 is the first item on the pad.
     */
    private static void labels(View view, List<TextView> found) {
        if (view.getId() == R.id.textView1) {
            found.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                labels(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /**
     * The labels are gathered again on each call, because the pad's views change after a removal.
     */
    private List<TextView> items(LaunchPadLeftActivity pad) {
        List<TextView> found = new ArrayList<>();
        labels(pad.findViewById(R.id.launchPadLayout), found);
        return found;
    }

    @Test
    public void itemsRunTheFirstEightInLiteAndCanBeRemoved() throws Exception {
        // Nine launches, one more than the eight a Lite build runs.
        for (int i = 0; i < 9; i++) {
            Launch back = new Launch(LaunchTypeEnum.ACTION);
            back.setAction(ActionEnum.BACK);
            LaunchListRepository.getInstance().addLaunch(app, LaunchpadTypeEnum.LEFT, back);
        }
        ActivityController<LaunchPadLeftActivity> controller = Robolectric.buildActivity(LaunchPadLeftActivity.class).setup();
        LaunchPadLeftActivity pad = controller.get();
        // The started flag is set while the pad is shown and must be cleared by the pause at the
        // end.
        assertTrue(ProcessUtil.isLaunchPadStarted());
        List<TextView> items = items(pad);
        assertEquals(9, items.size());
        assertEquals("返回", items.get(0).getText().toString());

        // Index 8 is the ninth item, just past the allowed eight.
        items.get(8).performClick();
        Intent alert = awaitStarted(AlertActivity.class.getName(), 5000);
        assertNotNull(alert);
        assertTrue(alert.getStringExtra("message").contains("first 8 items"));

        // long press: the item's menu removes it
        contextMenu(items.get(0), "Remove");
        // The removal must reach both the stored list and the views on the pad.
        assertEquals(8, LaunchListRepository.getInstance().getLaunchList(app, LaunchpadTypeEnum.LEFT).size());
        assertEquals(8, items(pad).size());

        items(pad).get(0).performClick();
        // KEYCODE_BACK is 4, so the log must show input keyevent 4 once the first remaining item
        // is clicked.
        assertTrue(awaitLog("input keyevent " + KeyEvent.KEYCODE_BACK, 5000));
        assertTrue(pad.isFinishing());
        controller.pause();
        assertTrue(!ProcessUtil.isLaunchPadStarted());
    }

    @Test
    public void actionsOutsideTheLiteListGiveTheBuyAlert() throws Exception {
        Launch pause = new Launch(LaunchTypeEnum.ACTION);
        pause.setAction(ActionEnum.PAUSE_GC);
        // PAUSE_GC is the only left launch, so it is item 0.
        LaunchListRepository.getInstance().addLaunch(app, LaunchpadTypeEnum.LEFT, pause);
        LaunchPadLeftActivity pad = Robolectric.buildActivity(LaunchPadLeftActivity.class).setup().get();
        items(pad).get(0).performClick();
        Intent alert = awaitStarted(AlertActivity.class.getName(), 5000);
        assertNotNull(alert);
        assertTrue(alert.getStringExtra("message").startsWith("Custom actions are enabled only in FULL version"));
        // The pause setting staying false shows that the action itself did not run.
        assertTrue(!com.dalvodex.gesturecontrol.util.PropertiesRepository.getInstance(app).getPauseGestures());
    }

    @Test
    public void aTouchBesideThePadClosesIt() throws Exception {
        LaunchPadTopActivity pad = Robolectric.buildActivity(LaunchPadTopActivity.class).setup().get();
        long t = android.os.SystemClock.uptimeMillis();
        // A down event at x 5, y 400 must fall beside the top pad, and the pad must finish on it.
        pad.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 400, 0));
        assertTrue(pad.isFinishing());
    }
}
