/*
 * Launchpad kinds, each paired with a string resource id for its label and the
 * AbstractLaunchPadActivity subclass that shows it. Because the enum implements LaunchListType,
 * each constant can also key its own launch list in LaunchListRepository.
 */
package com.dalvodex.gesturecontrol.launchpad;

import com.dalvodex.gesturecontrol.R;
import com.dalvodex.gesturecontrol.launch.LaunchListType;
import com.dalvodex.gesturecontrol.util.MessageContainer;
import com.dalvodex.gesturecontrol.view.AbstractLaunchPadActivity;
import com.dalvodex.gesturecontrol.view.LaunchPadBottomActivity;
import com.dalvodex.gesturecontrol.view.LaunchPadCenterActivity;
import com.dalvodex.gesturecontrol.view.LaunchPadLeftActivity;
import com.dalvodex.gesturecontrol.view.LaunchPadRightActivity;
import com.dalvodex.gesturecontrol.view.LaunchPadTopActivity;

public enum LaunchpadTypeEnum implements LaunchListType, MessageContainer.MessageKey {
    CENTER(R.string.launchpad_center, LaunchPadCenterActivity.class),
    LEFT(R.string.launchpad_left, LaunchPadLeftActivity.class),
    RIGHT(R.string.launchpad_right, LaunchPadRightActivity.class),
    TOP(R.string.launchpad_top, LaunchPadTopActivity.class),
    BOTTOM(R.string.launchpad_bottom, LaunchPadBottomActivity.class);

	private int messageKey;
	/**
	 * Bounded to AbstractLaunchPadActivity subclasses, so only launchpad activities can be stored
	 * here.
	 */
	private Class <? extends AbstractLaunchPadActivity> activityClass;

	private LaunchpadTypeEnum(int messageKey, Class <? extends AbstractLaunchPadActivity> activityClass) {
    	this.messageKey = messageKey;
    	this.activityClass = activityClass;
    }

	public Class <? extends AbstractLaunchPadActivity> getActivityClass() {
		return activityClass;
	}

	@Override
	public int getMessageKey() {
		return messageKey;
	}

	/**
	 * Every launchpad returns false, so LaunchListRepository.sort leaves these lists in their
	 * saved index order instead of sorting by title.
	 */
	@Override
	public boolean isSortable() {
		return false;
	}
}
