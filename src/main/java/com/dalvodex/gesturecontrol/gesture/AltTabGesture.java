/*
 * Built-in four-finger gesture bound to the ALT_TAB action, with its pattern given as "T-T" and
 * parsed without S Pen mode.
 */
package com.dalvodex.gesturecontrol.gesture;

import com.dalvodex.gesturecontrol.launch.ActionEnum;
import com.dalvodex.gesturecontrol.launch.Launch;
import com.dalvodex.gesturecontrol.launch.LaunchTypeEnum;

public class AltTabGesture extends DefaultGesture {

    public AltTabGesture() {
        super.setPointCount(4);
        super.setName("Alt-Tab");
        super.parse("T-T", false);
        Launch launch = new Launch(LaunchTypeEnum.ACTION);
        launch.setAction(ActionEnum.ALT_TAB);
        super.setLaunch(launch);
    }

}
