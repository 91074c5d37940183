/*
 * Actions a gesture can trigger, each with a readable title and the minimum Android SDK level it
 * needs.
 */
package com.dalvodex.gesturecontrol.gesture;

public enum GestureActionEnum {

    NONE("None"),
    HOME("Home"),
    BACK("Back"),
    FORWARD("Forward"),
    LAUNCH_PAD("Launch Pad"),
    RECENT("Recent Applications Dialog (HC 3.2)", 13),
    RECENT_LIST("Recent Applications List (ICS)", 15),
    MENU("Menu"),
    NOTIFICATION_PANEL("Notification Panel (ICS)", 15),
    TOGGLE_BAR("Toggle Status Bar"),
    APPLICATION("Start Application..."),
    TASKER("Tasker...")
    ;

    private String title;
    private int minSdk;

    /**
     * Entries given only a title default to SDK 12, so HOME gets minSdk 12 while RECENT_LIST
     * passes 15 explicitly.
     */
    private GestureActionEnum(final String title) {
        this.title = title;
        minSdk = 12;
    }

    private GestureActionEnum(final String title, final int minSdk) {
        this.title = title;
        this.minSdk = minSdk;
    }

    public int getMinSdk() {
        return minSdk;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returning the title lets list displays show the readable text instead of the constant name.
     */
    @Override
    public String toString() {
        return title;
    }
}
