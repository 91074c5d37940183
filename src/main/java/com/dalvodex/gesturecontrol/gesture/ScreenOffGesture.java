/*
 * Preset five-pointer gesture that parses the stroke "CCW" with the flag false and binds an ACTION
 * launch of SCREEN_OFF. It sets no metastate or starting zone.
 */
package com.dalvodex.gesturecontrol.gesture;

import com.dalvodex.gesturecontrol.launch.ActionEnum;
import com.dalvodex.gesturecontrol.launch.Launch;
import com.dalvodex.gesturecontrol.launch.LaunchTypeEnum;

public class ScreenOffGesture extends DefaultGesture {

    public ScreenOffGesture() {
        super();

        super.setPointCount(5);
        super.setName("Screen Off");
        super.parse("CCW", false);

        Launch launch = new Launch(LaunchTypeEnum.ACTION);
        launch.setAction(ActionEnum.SCREEN_OFF);

        super.setLaunch(launch);
    }
}
