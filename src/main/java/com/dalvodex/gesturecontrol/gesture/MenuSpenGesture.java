/*
 * Preset one-pointer gesture. The constructor names it, parses the stroke "UR-DR" with the flag
 * true, sets metastate 1 and binds an ACTION launch for MENU.
 */
package com.dalvodex.gesturecontrol.gesture;

import com.dalvodex.gesturecontrol.launch.ActionEnum;
import com.dalvodex.gesturecontrol.launch.Launch;
import com.dalvodex.gesturecontrol.launch.LaunchTypeEnum;

public class MenuSpenGesture extends DefaultGesture {

    public MenuSpenGesture() {
        super();
        super.setName("Menu");
        super.setPointCount(1);
        super.parse("UR-DR", true);
        super.setMetastate(1);

        Launch launch = new Launch(LaunchTypeEnum.ACTION);
        launch.setAction(ActionEnum.MENU);

        super.setLaunch(launch);
    }
}
