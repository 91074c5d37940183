/*
 * Robolectric tests that drive two user flows through the app's activities and the helpers
 * inherited from AppTest. The first builds a launcher shortcut in CreateShortcutActivity by
 * clicking through AddLaunchDialog lists, then fires that shortcut at ActionActivity once with the
 * service switched off and once with it on. The second checks that AlertActivity, given a message
 * and the buy flag, shows that message and opens the store page. Both tests change app-wide state
 * through the PropertiesRepository singleton and wait with time limits.
 */
package com.dalvodex.gesturecontrol.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.ListView;

import com.dalvodex.gesturecontrol.AppTest;
import com.dalvodex.gesturecontrol.BackgroundService;
import com.dalvodex.gesturecontrol.R;
import com.dalvodex.gesturecontrol.launch.AddLaunchDialog;
import com.dalvodex.gesturecontrol.util.PropertiesRepository;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class ShortcutAndAlertTest extends AppTest {

    /**
     * Positions index whatever list the shown AddLaunchDialog holds at that moment, so successive
     * calls walk down one menu level each and their order matters.
     */
    private void pick(int position) {
        ListView list = dialog(AddLaunchDialog.class).findViewById(R.id.list);
        shadowOf(list).performItemClick(position);
    }

    @Test
    public void theLauncherGetsAnActionShortcutThatRunsItsLaunch() throws Exception {
        ActivityController<CreateShortcutActivity> create = Robolectric.buildActivity(CreateShortcutActivity.class,
                new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup();
        pick(1); // actions
        pick(0); // application manager
        pick(4); // back
        host();
        assertTrue(create.get().isFinishing());
        // The result intent is what a launcher would store as the shortcut.
        assertEquals(Activity.RESULT_OK, shadowOf(create.get()).getResultCode());
        Intent result = shadowOf(create.get()).getResultIntent();
        assertEquals("返回", result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent shortcut = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(ActionActivity.class.getName(), shortcut.getComponent().getClassName());

        // the service is switched off: the shortcut only says so
        PropertiesRepository.getInstance(app).setService(app, false);
        // Starting ActionActivity with the stored shortcut intent is what tapping the shortcut
        // would do; the activity finishes at once instead of staying on screen.
        ActivityController<ActionActivity> action = Robolectric.buildActivity(ActionActivity.class, shortcut).setup();
        assertTrue(action.get().isFinishing());
        assertTrue(await(() -> ShadowToast.showedToast("GMD GestureControl service is not running."), 5000));

        PropertiesRepository.getInstance(app).setService(app, true);
        Robolectric.buildActivity(ActionActivity.class, shortcut).setup();
        host();
        assertTrue(BackgroundService.isRunning());
        // KeyEvent.KEYCODE_BACK is 4, so this waits up to 5000 ms for the logged command "input
        // keyevent 4".
        assertTrue(awaitLog("input keyevent " + KeyEvent.KEYCODE_BACK, 5000));
    }

    @Test
    public void theBuyAlertLeadsToTheStore() throws Exception {
        // The buy extra set to true is what makes the dialog offer a positive button that leads to
        // the store.
        ActivityController<AlertActivity> controller = Robolectric.buildActivity(AlertActivity.class,
                new Intent().putExtra("message", "Custom gestures are disabled in Lite version.").putExtra("buy", true)).setup();
        AlertDialog alert = dialog(AlertDialog.class);
        assertEquals("Custom gestures are disabled in Lite version.", shadowOf(alert).getMessage().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host();
        // Waits up to 2000 ms for an ACTION_VIEW intent to be started; the activity is expected to
        // finish afterwards.
        Intent market = awaitStarted(Intent.ACTION_VIEW, 2000);
        assertEquals(Uri.parse("market://details?id=com.dalvodex.gesturecontrol"), market.getData());
        assertTrue(controller.get().isFinishing());
    }
}
