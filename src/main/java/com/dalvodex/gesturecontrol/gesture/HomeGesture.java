/*
 * Built-in four-pointer gesture named Home that parses path "P" with flag false and launches the
 * HOME action; the repository places it in the non-pen multi-touch set.
 */
package com.dalvodex.gesturecontrol.gesture;

import com.dalvodex.gesturecontrol.launch.ActionEnum;
import com.dalvodex.gesturecontrol.launch.Launch;
import com.dalvodex.gesturecontrol.launch.LaunchTypeEnum;

public class HomeGesture extends DefaultGesture {

    public HomeGesture() {
        super();
        super.setPointCount(4);
        super.setName("Home");
        super.parse("P", false);
        Launch launch = new Launch(LaunchTypeEnum.ACTION);
        launch.setAction(ActionEnum.HOME);
        super.setLaunch(launch);
    }
}
