/*
 * Built-in four-pointer LaunchPad gesture that parses "E" with flag false and opens the CENTER
 * launchpad; the repository puts it in the non-pen multi-touch set.
 */
package com.dalvodex.gesturecontrol.gesture;

import com.dalvodex.gesturecontrol.launch.Launch;
import com.dalvodex.gesturecontrol.launch.LaunchTypeEnum;
import com.dalvodex.gesturecontrol.launchpad.LaunchpadTypeEnum;

public class LaunchPadGesture extends DefaultGesture {

	public LaunchPadGesture() {
		super();
		super.setPointCount(4);
		super.setName("LaunchPad");
		super.parse("E", false);
		Launch launch = new Launch(LaunchTypeEnum.LAUNCHPAD);
		launch.setLaunchpad(LaunchpadTypeEnum.CENTER);
		super.setLaunch(launch);
	}
}
