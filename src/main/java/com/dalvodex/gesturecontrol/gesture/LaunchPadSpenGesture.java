/*
 * Pen LaunchPad gesture with one pointer that parses "DR-UR" with flag true and metastate 1 and
 * opens the CENTER launchpad; the repository uses it only in pen mode.
 */
package com.dalvodex.gesturecontrol.gesture;

import com.dalvodex.gesturecontrol.launch.Launch;
import com.dalvodex.gesturecontrol.launch.LaunchTypeEnum;
import com.dalvodex.gesturecontrol.launchpad.LaunchpadTypeEnum;

public class LaunchPadSpenGesture extends DefaultGesture {

	public LaunchPadSpenGesture() {
		super();
		super.setName("LaunchPad");
		super.setPointCount(1);
		super.parse("DR-UR", true);
		super.setMetastate(1);
		Launch launch = new Launch(LaunchTypeEnum.LAUNCHPAD);
		launch.setLaunchpad(LaunchpadTypeEnum.CENTER);
		super.setLaunch(launch);
	}
}
