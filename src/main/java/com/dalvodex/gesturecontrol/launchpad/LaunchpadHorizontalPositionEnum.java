/*
 * Horizontal placement choices, each pairing a string resource id for its label (exposed as a
 * MessageContainer.MessageKey) with the android.view.Gravity horizontal flag that getGravity
 * returns.
 */
package com.dalvodex.gesturecontrol.launchpad;

import android.view.Gravity;

import com.dalvodex.gesturecontrol.R;
import com.dalvodex.gesturecontrol.util.MessageContainer;

public enum LaunchpadHorizontalPositionEnum implements MessageContainer.MessageKey {
	CENTER(R.string.position_center, Gravity.CENTER_HORIZONTAL), 
	LEFT(R.string.position_left, Gravity.LEFT), 
	RIGHT(R.string.position_right, Gravity.RIGHT);
	
  /**
   * A string resource id, not text; it must be resolved through resources.
   */
  private int messageKey;
  private int gravity;
	
  private LaunchpadHorizontalPositionEnum(int messageKey, int gravity) {
    this.messageKey = messageKey;
  	this.gravity = gravity;
  }

	public int getGravity() {
		return gravity;
	}
	
	@Override
	public int getMessageKey() {
		return messageKey;
	}
}
