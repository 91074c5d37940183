package com.dalvodex.gesturecontrol;

/**
 * One tap location of MotionMap's tap counter: where it was, how often and when it was last hit.
 */
public class Tap {

	private float x;
	private float y;
	private int count;
	private long timestamp;

	public void clear() {
		x = 0;
		y = 0;
		count = 0;
		timestamp = 0;
	}

	/**
	 * Euclidean distance from this tap to the motion's point.
	 */
	public float getDistance(Motion m) {
		final float dx = m.getX() - x;
		final float dy = m.getY() - y;
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}

	public void incCount() {
		count++;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public int getCount() {
		return count;
	}
}
