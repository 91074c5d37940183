/*
 * Exercises the settings screen end to end, one tab or dialog per test, using helpers inherited
 * from AppTest. Most tests call start, which builds GestureControlSettingsActivity and waits for
 * the BackgroundService. They then click views, walk the add-launch dialog with pick, and read the
 * outcome back from PropertiesRepository, GestureRepository or LaunchListRepository as well as
 * from the views. Where a dialog or service step must finish before those reads, host is called
 * first, and layout is called before any row is fetched with getChildAt.
 */
package com.dalvodex.gesturecontrol.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dalvodex.gesturecontrol.AppTest;
import com.dalvodex.gesturecontrol.BackgroundService;
import com.dalvodex.gesturecontrol.GestureControlSettingsActivity;
import com.dalvodex.gesturecontrol.R;
import com.dalvodex.gesturecontrol.blacklist.BlacklistTypeEnum;
import com.dalvodex.gesturecontrol.gesture.BackGesture;
import com.dalvodex.gesturecontrol.gesture.CustomGesture;
import com.dalvodex.gesturecontrol.gesture.Gesture;
import com.dalvodex.gesturecontrol.gesture.GestureRepository;
import com.dalvodex.gesturecontrol.launch.AddLaunchDialog;
import com.dalvodex.gesturecontrol.launch.Launch;
import com.dalvodex.gesturecontrol.launch.LaunchListRepository;
import com.dalvodex.gesturecontrol.launchpad.LaunchpadTypeEnum;
import com.dalvodex.gesturecontrol.setup.RootAvailableTask;
import com.dalvodex.gesturecontrol.util.PropertiesRepository;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

public class MainScreenTest extends AppTest {

    /**
     * Runs the activity through its full setup lifecycle and fails unless the BackgroundService
     * exists within the 20000 ms limit, so callers may rely on setup being done.
     */
    private GestureControlSettingsActivity start() throws Exception {
        final GestureControlSettingsActivity activity = Robolectric.buildActivity(GestureControlSettingsActivity.class).setup().get();
        assertTrue("setup done", await(new Callable<Boolean>() {
            public Boolean call() {
                return service(BackgroundService.class) != null;
            }
        }, 20000));
        return activity;
    }

    private static void click(View view) {
        view.performClick();
    }

    /** Picks an entry of the open add-launch dialog's current list. */
    private void pick(int position) {
        ListView list = dialog(AddLaunchDialog.class).findViewById(R.id.list);
        shadowOf(list).performItemClick(position);
    }

    @Test
    public void launcherStartsSetupServiceAndItsSwitch() throws Exception {
        // Restricting the launcher query to this package makes the settings activity the only
        // entry that can resolve.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
        assertEquals(GestureControlSettingsActivity.class.getName(), info.activityInfo.name);

        GestureControlSettingsActivity activity = start();
        // Six action bar tabs, root access and the three programs in the files directory are all
        // expected once start returns.
        assertEquals(6, activity.getActionBar().getTabCount());
        assertTrue(RootAvailableTask.isSuAvailable());
        for (String program : new String[]{"busybox", "gmdgetevent", app.getPackageName() + ".jar"}) {
            assertTrue(program, new File(app.getFilesDir(), program).exists());
        }
        // The foreground notification must carry the app icon and a content intent that reopens
        // the settings activity.
        Notification notification = shadowOf(service(BackgroundService.class)).getLastForegroundNotification();
        assertEquals(R.drawable.ic_launcher, notification.getSmallIcon().getResId());
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(GestureControlSettingsActivity.class.getName(), opened.getComponent().getClassName());

        // The Menu.FIRST item toggles the service: the first click stops it and stores the service
        // setting as off, the second starts it again.
        shadowOf(activity).clickMenuItem(android.view.Menu.FIRST);
        host();
        assertFalse(BackgroundService.isRunning());
        assertFalse(PropertiesRepository.getInstance(app).getService());
        shadowOf(activity).clickMenuItem(android.view.Menu.FIRST);
        host();
        assertTrue(BackgroundService.isRunning());

        // The old instance is kept so the wait can tell a new service from the one that was
        // running.
        final BackgroundService before = service(BackgroundService.class);
        click(activity.findViewById(R.id.buttonRestartService));
        assertTrue(await(() -> service(BackgroundService.class) != null && service(BackgroundService.class) != before, 15000));
        assertTrue(BackgroundService.isRunning());
    }

    @Test
    public void defaultGesturesTab() throws Exception {
        GestureControlSettingsActivity activity = start();
        Spinner type = activity.findViewById(R.id.spinnerGestureType);
        // Index 1 of the gesture type spinner is the single touch mode, so the multitouch setting
        // turns off and the single touch panel shows.
        type.setSelection(1);
        host();
        assertFalse(PropertiesRepository.getInstance(app).getDefaultGesturesMultitouch(app));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.LinearLayoutDefaultSingletouchGestures).getVisibility());

        ToggleButton back = activity.findViewById(R.id.toggleBackGesture);
        assertTrue(back.isChecked());
        // The back toggle starts checked, so one click must disable BackGesture in the repository.
        click(back);
        assertFalse(GestureRepository.getInstance(app).getDefaultGesture(BackGesture.class).isEnabled());

        CheckBox keyboard = activity.findViewById(R.id.checkBoxDisableDefaultGesturesOnKeyboard);
        click(keyboard);
        // Comparing with isChecked after the click holds whatever state the checkbox started in.
        assertEquals(keyboard.isChecked(), PropertiesRepository.getInstance(app).getDisableDefaultGesturesOnKeyboard());
    }

    @Test
    public void customPathGesturesAddEditReorderGroupDelete() throws Exception {
        GestureControlSettingsActivity activity = start();
        ListView list = activity.findViewById(R.id.tlv);
        // Row positions below are offset by this count, since header views come first in the
        // adapter.
        int headers = list.getHeaderViewsCount();

        click(activity.findViewById(R.id.buttonAddGesture));
        // The path is set to L-R and index 1 of the points spinner is chosen, which the checks
        // below expect stored as a point count of 2.
        EditGestureDialog edit = dialog(EditGestureDialog.class);
        ((EditText) edit.findViewById(R.id.editTextGesturePath)).setText("L-R");
        ((Spinner) edit.findViewById(R.id.spinnerPoints)).setSelection(1);
        click(edit.findViewById(R.id.buttonAction));
        pick(1); // actions
        pick(0); // application manager
        pick(4); // back
        click(edit.findViewById(R.id.buttonSaveCustomGesture));
        host();
        assertEquals(1, list.getAdapter().getCount() - headers);
        CustomGesture saved = (CustomGesture) GestureRepository.getInstance(app).getCustomGestures(app).get(0);
        assertEquals("L-R", saved.getPathString());
        assertEquals(2, saved.getPointCount());
        assertEquals("BACK", saved.getLaunch().getData());
        // The gesture is also kept as one entry of the string set gestures in the gestures
        // preferences.
        assertTrue(app.getSharedPreferences("gestures", 0).getStringSet("gestures", null).size() == 1);

        // a tap on the row opens it for editing
        shadowOf(list).performItemClick(headers);
        edit = dialog(EditGestureDialog.class);
        EditText path = edit.findViewById(R.id.editTextGesturePath);
        assertEquals("L-R", path.getText().toString());
        path.setText("U-D");
        click(edit.findViewById(R.id.buttonSaveCustomGesture));
        // The object read before the edit changes too, so the dialog edits that same gesture
        // instance.
        assertEquals("U-D", saved.getPathString());

        click(activity.findViewById(R.id.buttonAddGroup));
        AlertDialog groupDialog = dialog(AlertDialog.class);
        findEditText(groupDialog.getWindow().getDecorView()).setText("Gruppe");
        // The group name goes into the first EditText found in the dialog's view tree.
        click(groupDialog.getButton(AlertDialog.BUTTON_POSITIVE));
        host();
        List<Gesture> gestures = GestureRepository.getInstance(app).getCustomGestures(app);
        assertEquals(2, gestures.size());
        // The new group is appended after the existing gesture, at index 1.
        assertEquals(Gesture.GestureType.GROUP, gestures.get(1).getType());

        // the group is dragged by its grab strip onto the gesture's row
        layout(activity);
        // getChildAt counts the headers first, so headers plus 1 is the group row, and the rows
        // exist as children only after layout.
        View gestureRow = list.getChildAt(headers);
        View groupRow = list.getChildAt(headers + 1);
        drag(list, groupRow, gestureRow);
        // Dropping the group on the gesture's row moves the group to the front.
        assertEquals(Gesture.GestureType.GROUP, GestureRepository.getInstance(app).getCustomGestures(app).get(0).getType());

        // After the drag the gesture is the second row, so the delete below removes it and leaves
        // the group.
        layout(activity);
        contextMenu(list.getChildAt(headers + 1), "删除");
        gestures = GestureRepository.getInstance(app).getCustomGestures(app);
        assertEquals(1, gestures.size());
        assertEquals(Gesture.GestureType.GROUP, gestures.get(0).getType());
        // Deleting the group, now the only row, leaves no custom gestures.
        layout(activity);
        contextMenu(list.getChildAt(headers), "删除");
        assertEquals(0, GestureRepository.getInstance(app).getCustomGestures(app).size());
    }

    @Test
    public void addLaunchDialogPicksLaunchPadActionAndNone() throws Exception {
        GestureControlSettingsActivity activity = start();
        // The launch list is found by climbing from the add button in its header.
        ListView list = listOf(activity.findViewById(R.id.buttonAddLaunch));
        int headers = list.getHeaderViewsCount();
        // The same list object is read again after the adds, so the test expects the repository to
        // append to it in place.
        List<Launch> center = LaunchListRepository.getInstance().getLaunchList(app, LaunchpadTypeEnum.CENTER);
        int before = center.size();

        click(activity.findViewById(R.id.buttonAddLaunch));
        pick(0); // launch pads
        // Launch pads, then left, adds a launch whose data is the name LEFT.
        pick(1); // left
        click(activity.findViewById(R.id.buttonAddLaunch));
        pick(1); // actions
        pick(3); // toggles
        ListView actions = dialog(AddLaunchDialog.class).findViewById(R.id.list);
        // The toggles list holds eight actions; the back button returns to the list above it,
        // where entry 4 opens media.
        assertEquals(8, actions.getAdapter().getCount());
        click(dialog(AddLaunchDialog.class).findViewById(R.id.buttonBack));
        pick(4); // media
        pick(0); // play/pause
        click(activity.findViewById(R.id.buttonAddLaunch));
        // At the top level entry 4 adds a launch of type EMPTY, checked as the third new item.
        pick(4); // none
        host();

        // The three launches follow those present before, in the order they were added.
        assertEquals(before + 3, center.size());
        assertEquals(LaunchpadTypeEnum.LEFT.name(), center.get(before).getData());
        assertEquals("MEDIA_PLAY_PAUSE", center.get(before + 1).getData());
        assertEquals(com.dalvodex.gesturecontrol.launch.LaunchTypeEnum.EMPTY, center.get(before + 2).getType());
        // The list view shows one row per launch besides its headers.
        assertEquals(before + 3, list.getAdapter().getCount() - headers);
    }

    @Test
    public void launchPadTabSettingsAndItems() throws Exception {
        GestureControlSettingsActivity activity = start();
        PropertiesRepository prop = PropertiesRepository.getInstance(app);
        ((Spinner) activity.findViewById(R.id.spinnerLaunchPad)).setSelection(LaunchpadTypeEnum.RIGHT.ordinal());
        host();
        // Selecting the right pad must hide the horizontal position row.
        assertEquals(View.GONE, activity.findViewById(R.id.layoutHorizontalPosition).getVisibility());
        ((Spinner) activity.findViewById(R.id.spinnerIconSize)).setSelection(LaunchpadItemSizeEnum.大.ordinal());
        ((Spinner) activity.findViewById(R.id.spinnerLabelSize)).setSelection(LaunchpadLabelSizeEnum.无.ordinal());
        ((Spinner) activity.findViewById(R.id.spinnerLaunchpadTheme)).setSelection(LaunchPadFragment.LaunchpadThemeEnum.HOLO_DARK.ordinal());
        ((Spinner) activity.findViewById(R.id.spinnerVerticalPosition)).setSelection(2);
        host();
        // These settings are stored per pad: the right pad gets them, while the left keeps the 标准
        // item size.
        assertEquals(LaunchpadItemSizeEnum.大, prop.getLaunchpadItemSize(app, LaunchpadTypeEnum.RIGHT));
        assertEquals(LaunchpadLabelSizeEnum.无, prop.getLaunchpadLabelSize(app, LaunchpadTypeEnum.RIGHT));
        assertEquals(LaunchPadFragment.LaunchpadThemeEnum.HOLO_DARK, prop.getLaunchpadTheme(app, LaunchpadTypeEnum.RIGHT));
        assertEquals(LaunchpadItemSizeEnum.标准, prop.getLaunchpadItemSize(app, LaunchpadTypeEnum.LEFT));
        ToggleButton animation = activity.findViewById(R.id.toggleLaunchpadAnimation);
        click(animation);
        assertEquals(animation.isChecked(), prop.getLaunchpadAnimated());

        // a shortcut from this app's own provider, which opens its own add-launch dialog
        click(activity.findViewById(R.id.buttonAddLaunch));
        // Entry 2 opens shortcuts and entry 0 picks a provider; the activity then asks for a
        // result, which the test answers by building CreateShortcutActivity from that same intent.
        pick(2); // shortcuts
        pick(0);
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        CreateShortcutActivity provider = Robolectric.buildActivity(CreateShortcutActivity.class, asked).setup().get();
        // These picks go to the provider's own add-launch dialog and choose the left launch pad as
        // the shortcut's target.
        pick(0); // launch pads
        pick(1); // left
        host();
        assertTrue(provider.isFinishing());
        // The provider's result code and intent are handed back to the settings activity as the
        // result it asked for.
        shadowOf(activity).receiveResult(asked, shadowOf(provider).getResultCode(), shadowOf(provider).getResultIntent());
        host();
        List<Launch> right = LaunchListRepository.getInstance().getLaunchList(app, LaunchpadTypeEnum.RIGHT);
        assertEquals(1, right.size());
        assertEquals(com.dalvodex.gesturecontrol.launch.LaunchTypeEnum.SHORTCUT, right.get(0).getType());
        // The shortcut is titled with the string the test expects for the left pad.
        assertEquals("左侧启动板", right.get(0).getTitle(app).toString());

        ListView list = listOf(activity.findViewById(R.id.buttonAddLaunch));
        layout(activity);
        // the settings header above the items has nothing to edit
        contextMenu(list.getChildAt(0), "编辑");
        AddLaunchDialog picker = dialog(AddLaunchDialog.class);
        assertTrue(picker == null || !picker.isShowing());
        layout(activity);
        // The first row after the headers is the shortcut, so deleting it empties the right pad's
        // list.
        contextMenu(list.getChildAt(list.getHeaderViewsCount()), "删除");
        assertEquals(0, LaunchListRepository.getInstance().getLaunchList(app, LaunchpadTypeEnum.RIGHT).size());
    }

    @Test
    public void blacklistTabAddsAnApplication() throws Exception {
        // A launcher activity of another package is registered so the picker has a known entry to
        // find.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ResolveInfo other = new ResolveInfo();
        other.activityInfo = new ActivityInfo();
        other.activityInfo.packageName = "org.example.reader";
        other.activityInfo.name = "org.example.reader.Main";
        other.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        other.activityInfo.applicationInfo.packageName = "org.example.reader";
        other.nonLocalizedLabel = "Reader";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(main, other);

        GestureControlSettingsActivity activity = start();
        ToggleButton toast = activity.findViewById(R.id.toggleBlacklistNotification);
        click(toast);
        assertEquals(toast.isChecked(), PropertiesRepository.getInstance(app).getShowBlacklistNotification());

        click(activity.findViewById(R.id.buttonAddBlacklistItem));
        ListView apps = dialog(AddLaunchDialog.class).findViewById(R.id.list);
        int reader = -1;
        // The entry is searched by package rather than taken from a fixed position; if it is
        // absent, reader stays -1.
        for (int i = 0; i < apps.getAdapter().getCount(); i++) {
            if ("org.example.reader".equals(((ResolveInfo) apps.getAdapter().getItem(i)).activityInfo.packageName)) {
                reader = i;
            }
        }
        shadowOf(apps).performItemClick(reader);
        host();
        // Picking an application stores it in the BLACKLIST_PAUSE list and adds one row to the
        // blacklist view.
        List<Launch> paused = LaunchListRepository.getInstance().getLaunchList(app, BlacklistTypeEnum.BLACKLIST_PAUSE);
        assertEquals(1, paused.size());
        assertEquals("org.example.reader", paused.get(0).getApplicationPackage());
        assertEquals(1, ((ListView) activity.findViewById(R.id.blacklistView)).getAdapter().getCount());
    }

    @Test
    public void calibrationTakesTheTouchedMaxima() throws Exception {
        GestureControlSettingsActivity activity = start();
        // Calibration reads touches that reach the parser, so the test also waits for the parser,
        // not just the service.
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                return com.dalvodex.gesturecontrol.parser.TouchParserContext.getParser() != null;
            }
        }, 20000));
        click(activity.findViewById(R.id.buttonCalibrate));
        // Confirming the first prompt opens the calibration dialog and pauses gestures, which the
        // action bar subtitle reports.
        click(dialog(AlertDialog.class).getButton(AlertDialog.BUTTON_POSITIVE));
        host();
        final AlertDialog calibrate = dialog(AlertDialog.class);
        assertTrue(PropertiesRepository.getInstance(app).getPauseGestures());
        assertTrue(activity.getActionBar().getSubtitle().toString().contains("手势已暂停"));
        // The test expects this swipe to give maxima of 300 by 450.
        events(swipe(new int[][]{{10, 10}}, 290, 440, 4));
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                // The title is checked only after the stored width has reached 300.
                return PropertiesRepository.getInstance(app).getManualCalibratedWidth() == 300;
            }
        }, 10000));
        host();
        assertEquals("校准: 300x450", shadowOf(calibrate).getTitle().toString());
        // Accepting copies the values into the raw calibration, lifts the pause and shows 300 in
        // the calibration text.
        click(calibrate.getButton(AlertDialog.BUTTON_POSITIVE));
        host();
        assertEquals(300, PropertiesRepository.getInstance(app).getCalibratedWidthRaw());
        assertEquals(450, PropertiesRepository.getInstance(app).getCalibratedHeightRaw());
        assertFalse(PropertiesRepository.getInstance(app).getPauseGestures());
        assertTrue(((TextView) activity.findViewById(R.id.textCalibration)).getText().toString().contains("300"));
    }

    @Test
    public void helpTabShowsVersionDeviceAndMailsTheDeveloper() throws Exception {
        GestureControlSettingsActivity activity = start();
        // Device listing must be finished before the help tab and the second screen show the
        // detected device.
        assertTrue(await(() -> com.dalvodex.gesturecontrol.parser.TouchParserContext.isFinishedListingDevices(), 20000));
        assertEquals("版本:1.0", ((TextView) activity.findViewById(R.id.textHelpVersion)).getText().toString());

        // the device status shows when the screen opens again
        GestureControlSettingsActivity second = Robolectric.buildActivity(GestureControlSettingsActivity.class).setup().get();
        assertEquals("touch_mxt1188S ICS_DEFAULT", ((TextView) second.findViewById(R.id.textViewDetectedDevice)).getText().toString());

        click(second.findViewById(R.id.changeLogButton));
        assertTrue(shadowOf(dialog(AlertDialog.class)).getMessage().toString().contains("首个版本"));

        // The suggestion entry of the email button's menu starts a chooser around a mail whose
        // subject ends with that entry's name and whose body names the multitouch device.
        contextMenu(second.findViewById(R.id.buttonEmailDeveloper), "功能建议");
        Intent chooser = awaitStarted(Intent.ACTION_CHOOSER, 1000);
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("功能建议"));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Multitouch device: touch_mxt1188S"));

        // send log: touches are captured by a second reader while gestures pause
        contextMenu(second.findViewById(R.id.buttonEmailDeveloper), "发送记录日志");
        // Confirming starts the capture, which pauses gestures while its dialog is open; the
        // negative button ends it and resumes them.
        click(dialog(AlertDialog.class).getButton(AlertDialog.BUTTON_POSITIVE));
        host();
        assertTrue(PropertiesRepository.getInstance(app).getPauseGestures());
        AlertDialog capture = dialog(AlertDialog.class);
        assertEquals("记录日志", shadowOf(capture).getTitle().toString());
        click(capture.getButton(AlertDialog.BUTTON_NEGATIVE));
        host();
        assertFalse(PropertiesRepository.getInstance(app).getPauseGestures());
    }

    @Test
    public void appRaterAsksAfterSevenLaunchesAndThreeDays() throws Exception {
        // A stored count of 6 and a first launch 4 days back (345,600,000 ms) are set so that this
        // start must show the rate dialog.
        app.getSharedPreferences("apprater", 0).edit().putLong("launch_count", 6)
                .putLong("date_firstlaunch", System.currentTimeMillis() - 4L * 24 * 3600 * 1000).commit();
        Robolectric.buildActivity(GestureControlSettingsActivity.class).setup();
        android.app.Dialog rate = null;
        // The rate dialog is found by its title among all shown dialogs; the last match wins.
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (shadowOf(d).getTitle() != null && shadowOf(d).getTitle().toString().startsWith("评价")) {
                rate = d;
            }
        }
        assertNotNull(rate);
        // The test takes the fourth child of the dialog's content layout as the button that stops
        // further prompts.
        Button never = (Button) ((android.view.ViewGroup) findEditTextParent(rate)).getChildAt(3);
        click(never);
        assertTrue(app.getSharedPreferences("apprater", 0).getBoolean("dontshowagain", false));
    }

    @Test
    public void withoutRootTheServiceDoesNotStartAndAnAlertSaysWhy() throws Exception {
        // Creating deny_root under DEVICE before start makes root unavailable in this setup.
        new File(DEVICE, "deny_root").createNewFile();
        Robolectric.buildActivity(GestureControlSettingsActivity.class).setup();
        Intent alert = awaitStarted(AlertActivity.class.getName(), 10000);
        assertNotNull(alert);
        assertTrue(alert.getStringExtra("message").contains("Root"));
        assertFalse(RootAvailableTask.isSuAvailable());
        // Without root nothing is installed and the service stays off, while an AlertActivity says
        // why.
        assertFalse(new File(app.getFilesDir(), "gmdgetevent").exists());
        assertFalse(BackgroundService.isRunning());
    }

    /** The list whose header holds the view. */
    private static ListView listOf(View header) {
        View view = header;
        // Climbs parents until it reaches a ListView, so the view must sit inside one.
        while (!(view instanceof ListView)) {
            view = (View) view.getParent();
        }
        return (ListView) view;
    }

    /** The layout that the rate dialog sets as its content. */
    private static View findEditTextParent(android.app.Dialog dialog) {
        return ((android.view.ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Searches depth first and returns the first EditText found, or null when the tree has none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
