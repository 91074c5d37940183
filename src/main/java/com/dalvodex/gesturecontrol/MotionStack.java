/*
 * Holds the ordered points of one stroke in a reusable array of Motion objects and simplifies the
 * path as directional points arrive. Points are written into preallocated slots, and size marks
 * the live prefix, so clear only resets counters and leaves the objects for reuse. The directional
 * push and updateLastDirection merge consecutive points whose directions agree, and hitTrigger
 * tests only the first point. clear resets size, lastMotionSet and actionUp, but leaves borders
 * and lastTest as they are.
 */
package com.dalvodex.gesturecontrol;

import com.dalvodex.gesturecontrol.trigger.TriggerEnum;

import java.util.Arrays;

public class MotionStack {

    /**
     * Public and non-final; each stack sizes its pool from it at construction, so a later change
     * affects only stacks created afterwards.
     */
    public static int MAX = 80;

    private boolean actionUp;
    private boolean lastMotionSet;

    private int borders;
    private Motion lastMotion = null;
    /**
     * The push methods index pool[size] without a bounds check, so size must stay below MAX + 10.
     */
    private Motion[] pool = new Motion[MAX + 10];
    private Motion lastTest = null;
    private int size = 0;

    public MotionStack() {
        for (int i = 0; i < pool.length; i++) {
            pool[i] = new Motion();
        }
        lastMotion = new Motion();
        lastMotionSet = false;
        lastTest = new Motion();
    }

    public void clear() {
        size = 0;
        lastMotionSet = false;
        actionUp = false;
    }

    public Motion firstElement() {
        // Returns slot 0 whatever size is, so on an empty stack it is a leftover object.
        return pool[0];
    }

    public Motion get(final int index) {
        return pool[index];
    }

    public int getBorders() {
        return borders;
    }

    public float getLastDx() {
        // X delta between the last two points, or 0 with fewer than two points.
        return size > 1 ? pool[size - 1].getX() - pool[size - 2].getX() : 0;
    }

    public float getLastDy() {
        return size > 1 ? pool[size - 1].getY() - pool[size - 2].getY() : 0;
    }

    /**
     * Null until setLastMotion is called after construction or clear; the same Motion object is
     * reused each time.
     */
    public Motion getLastMotion() {
        return lastMotionSet ? lastMotion : null;
    }

    public Motion getLastTest() {
        return lastTest;
    }

    public boolean hitTrigger(final TriggerEnum te, final int borderId, final int cw, final int ch) {
        return size > 0 ? te.match(pool[0].getX(), pool[0].getY(), borderId, cw, ch) : false;
    }

    public boolean isActionUp() {
        return actionUp;
    }

    public boolean isBorder() {
        return borders != 0;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    public Motion peek() {
        return size > 0 ? pool[size - 1] : null;
    }

    public void push(final float x, final float y) {
        final Motion motion = pool[size];
        motion.setX(x);
        motion.setY(y);
        motion.setDirection(null);
        size++;
    }

    /**
     * With at least three points, a new direction similar to the last two drops the last point,
     * and drops one more if the new last point has exactly this direction. Example: size 5 with
     * similar directions at 3 and 4 gives size 4, and if pool[3] has this direction, size 3; the
     * new point then goes into slot 3.
     */
    public void push(final float x, final float y, final Motion.Direction direction) {
        if (size >= 3 && direction.isSimilarDirection(pool[size - 1].getDirection())
                && pool[size - 1].getDirection().isSimilarDirection(pool[size - 2].getDirection())) {
            size--;
            if (pool[size - 1].getDirection() == direction) {
                size--;
            }
        }

        final Motion motion = pool[size];
        motion.setX(x);
        motion.setY(y);
        motion.setDirection(direction);
        size++;
    }

    /**
     * Stores the caller's object in the slot, so a later in-place push that reuses this slot
     * writes into that same object.
     */
    public void push(final Motion m) {
        pool[size] = m;
        size++;
    }

    public void setActionUp(boolean actionUp) {
        this.actionUp = actionUp;
    }

    public void setBorders(final int borderId) {
        borders = borderId;
    }

    public void setLastMotion(final float x, final float y) {
        lastMotion.setX(x);
        lastMotion.setY(y);
        lastMotionSet = true;
    }

    public void setLastTest(float x, float y) {
        lastTest.setX(x);
        lastTest.setY(y);
    }

    public int size() {
        return size;
    }

    @Override
    public String toString() {
        return "MotionStack [size=" + size + ", pool=" + Arrays.toString(Arrays.copyOf(pool, size))
                + ", borders=" + borders + "]";
    }

    public void updateLastDirection(final Motion.Direction direction) {
        // Expects at least one point. When the new direction equals the one before the last point,
        // the last point is dropped and its coordinates move onto the previous point, which then
        // ends at the latest position; otherwise the last point is only relabelled.
        if (size > 1 && direction == pool[size - 2].getDirection()) {
            // collapse a back-and-forth such as UP_RIGHT,RIGHT,UP_RIGHT,RIGHT
            size--;
            pool[size - 1].setX(pool[size].getX());
            pool[size - 1].setY(pool[size].getY());
        } else {
            pool[size - 1].setDirection(direction);
        }
    }
}
