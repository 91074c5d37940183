/*
 * Preset four-pointer gesture that parses the stroke "L" with the flag false and binds an ACTION
 * launch of APP_NEXT. It sets no metastate or starting zone.
 */
package com.dalvodex.gesturecontrol.gesture;

import com.dalvodex.gesturecontrol.launch.ActionEnum;
import com.dalvodex.gesturecontrol.launch.Launch;
import com.dalvodex.gesturecontrol.launch.LaunchTypeEnum;

public class NextAppGesture extends DefaultGesture {

    public NextAppGesture() {
        super();

        super.setPointCount(4);
        super.setName("Next App");
        super.parse("L", false);

        Launch launch = new Launch(LaunchTypeEnum.ACTION);
        launch.setAction(ActionEnum.APP_NEXT);

        super.setLaunch(launch);
    }
}
