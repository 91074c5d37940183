/*
 * Preset one-pointer gesture that parses the stroke "H" with the flag true and sets metastate 1.
 * It binds an ACTION launch of SAMSUNG_SCREENSHOT and sets no starting zone.
 */
package com.dalvodex.gesturecontrol.gesture;

import com.dalvodex.gesturecontrol.launch.ActionEnum;
import com.dalvodex.gesturecontrol.launch.Launch;
import com.dalvodex.gesturecontrol.launch.LaunchTypeEnum;

public class ScreenshotSpenGesture extends DefaultGesture {

    public ScreenshotSpenGesture() {
        super();

        super.setName("Samsung Screenshot");
        super.setPointCount(1);
        super.parse("H", true);
        super.setMetastate(1);

        Launch launch = new Launch(LaunchTypeEnum.ACTION);
        launch.setAction(ActionEnum.SAMSUNG_SCREENSHOT);

        super.setLaunch(launch);
    }

}
