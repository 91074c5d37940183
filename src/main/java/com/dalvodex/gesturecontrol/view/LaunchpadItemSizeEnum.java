/*
 * Scale factors for launchpad icons, from 0.75 to 1.5 times the launcher icon size.
 */
package com.dalvodex.gesturecontrol.view;

import android.util.DisplayMetrics;

/**
 * Icon size of a launchpad item: a factor applied to the launcher icon size.
 */
public enum LaunchpadItemSizeEnum {
	小(0.75f),
	标准(1f),
	大(1.25f),
	特大(1.5f);

	private float multiplier;

	private LaunchpadItemSizeEnum(float multiplier) {
		this.multiplier = multiplier;
	}

	/**
	 * Returns the factor given with the constant; 大 yields 1.25, so a 48 px icon becomes 60 px.
	 */
	public float getMultiplier(DisplayMetrics metrics) {
		return multiplier;
	}
}
