/*
 * Groups ActionEnum constants into categories, each with a string resource title, a drawable icon
 * and an ordered action array; an action may appear in several groups. getActions filters a
 * group's array for the current mode via VersionUtil.isSpenMode. In spen mode it drops TOGGLE_BAR;
 * otherwise it drops SAMSUNG_GESTURE, DISABLE_TOUCH and SAMSUNG_AIR_COMMAND.
 */
package com.dalvodex.gesturecontrol.launch;

import static com.dalvodex.gesturecontrol.launch.ActionEnum.*;

import android.content.Context;

import com.dalvodex.gesturecontrol.R;
import com.dalvodex.gesturecontrol.util.VersionUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum ActionGroupEnum {

    APPLICATION_MANAGER(R.string.group_application_manager, R.drawable.group_application_manager, APP_PREVIOUS, APP_NEXT, ALT_TAB, HOME, BACK, RECENT, RECENT_LIST, MENU, SEARCH, KILL),
    STATUS_BAR(R.string.group_status_bar, R.drawable.group_status_bar, HOME, BACK, RECENT, RECENT_LIST, MENU, NOTIFICATION_PANEL, SETTINGS_PANEL, TOGGLE_BAR),
    BROWSER(R.string.group_browser, R.drawable.group_browser, BACK, FORWARD, PAGE_END, PAGE_TOP, PAGE_DOWN, PAGE_UP, MENU, SEARCH, SEARCH_VOICE, LONG_SEARCH),
    TOGGLES(R.string.group_toggles, R.drawable.group_toggles, TOGGLE_ROTATION, TOGGLE_WIFI, TOGGLE_BLUETOOTH, TOGGLE_SOUND, NOTIFICATION_PANEL, SETTINGS_PANEL, POWER_MENU, SCREEN_OFF),
    MEDIA(R.string.group_media, R.drawable.group_media, MEDIA_PLAY_PAUSE, MEDIA_PREVIOUS, MEDIA_NEXT, MEDIA_STOP, VOLUME, VOLUME_MEDIA),
    BUTTONS(R.string.group_buttons, R.drawable.group_buttons, HOME, BACK, MENU, SEARCH, SEARCH_VOICE, LONG_SEARCH, VOLUME, VOLUME_MEDIA, RECENT, RECENT_LIST, POWER_MENU, SCREEN_OFF, INPUT_METHOD),

    SAMSUNG(R.string.group_samsung, R.drawable.group_samsung, SAMSUNG_AIR_COMMAND, SAMSUNG_SNOTE, SAMSUNG_ACTION_MEMO, SAMSUNG_SCREENSHOT, SAMSUNG_MULTIWINDOW, SAMSUNG_GESTURE, DISABLE_TOUCH),

    GMD(R.string.group_gmd, R.drawable.group_gmd, PAUSE_GC, SAMSUNG_GESTURE, EXIT_GC);

    private ActionEnum[] actions;

    private int title;
    private int icon;

    ActionGroupEnum(int title, int icon, ActionEnum... actions) {
        this.title = title;
        this.icon = icon;

        this.actions = actions;
    }

    public List<ActionEnum> getActions(Context context) {

        // Copies into a new ArrayList because the list from Arrays.asList is fixed-size and remove
        // would throw on it. The copy also leaves the group's shared array untouched, so each call
        // returns a fresh mutable list in declaration order.
        List<ActionEnum> actionList = new ArrayList<ActionEnum>(Arrays.asList(this.actions));

        // remove(Object) deletes only the first match and does nothing when the action is absent.
        // For example, GMD outside spen mode loses SAMSUNG_GESTURE and keeps PAUSE_GC and EXIT_GC
        // in that order.
        if(VersionUtil.isSpenMode(context)) {
            actionList.remove(TOGGLE_BAR);
        } else {
            actionList.remove(SAMSUNG_GESTURE);
            actionList.remove(DISABLE_TOUCH);
            actionList.remove(SAMSUNG_AIR_COMMAND);
        }

        return actionList;
    }

    public int getIcon() {
        return icon;
    }

    public int getTitle() {
        return title;
    }

    /**
     * Each enum constant is a single shared instance, so these setters change the group for every
     * user of it until the process ends.
     */
    public void setActions(ActionEnum[] actions) {
        this.actions = actions;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setTitle(int title) {
        this.title = title;
    }
}
