/*
 * Built-in one-pointer LaunchPad gesture that parses "R" with flag false, opens the LEFT launchpad
 * and starts only in LEFT_CENTER_THIRD; the repository uses it in the non-pen single-touch set.
 */
package com.dalvodex.gesturecontrol.gesture;

import com.dalvodex.gesturecontrol.launch.Launch;
import com.dalvodex.gesturecontrol.launch.LaunchTypeEnum;
import com.dalvodex.gesturecontrol.launchpad.LaunchpadTypeEnum;
import com.dalvodex.gesturecontrol.trigger.TriggerEnum;

public class LaunchPadSingletouchGesture  extends DefaultGesture {

	public LaunchPadSingletouchGesture() {
		super();
		super.setPointCount(1);
		super.setName("LaunchPad");
		super.parse("R", false);
		Launch launch = new Launch(LaunchTypeEnum.LAUNCHPAD);
		launch.setLaunchpad(LaunchpadTypeEnum.LEFT);
		super.setLaunch(launch);
		super.setStartingZones(TriggerEnum.LEFT_CENTER_THIRD);
	}
}
