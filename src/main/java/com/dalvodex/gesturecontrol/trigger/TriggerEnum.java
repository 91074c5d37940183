/*
 * Describes the screen zones a touch can start in, each with a border code, an inclusive fraction
 * range along one axis, a label string, an icon and a hidden flag. A caller tests a touch against
 * a zone with match and asks isCollision whether two zones may both fire for the same touch.
 * getRequiresBorder tells whether a zone checks the border code at all. Each constant lazily
 * builds and keeps its own collision set, which is the only mutable state.
 */
package com.dalvodex.gesturecontrol.trigger;

import android.content.Context;

import com.dalvodex.gesturecontrol.R;
import com.dalvodex.gesturecontrol.util.MessageContainer;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public enum TriggerEnum implements MessageContainer.Hideable, MessageContainer.MessageKey {

    /**
     * Arguments are message key, border code, lower and upper fraction, whether the fraction is
     * taken along the height, an optional hidden flag, and the icon. Border 0 skips the border
     * check, so NONE and the two halves match by position alone.
     */
    NONE(R.string.trigger_none, 0, 0, 1, false, true, R.drawable.zone_none),
    HALF_TOP(R.string.trigger_half_top, 0, 0, 0.5, true, true, R.drawable.zone_top),
    HALF_BOTTOM(R.string.trigger_half_bottom, 0, 0.5, 1, true, true, R.drawable.zone_bottom),
    LEFT(R.string.trigger_left, 4, 0, 1, true, true, R.drawable.zone_left_border),
    /**
     * Corner codes are sums of two edge codes (5 = LEFT's 4 + TOP's 1). Since match compares codes
     * with ==, a corner never matches a touch reported with a plain left or top code, and its 0 to
     * 1 range accepts any position.
     */
    LEFT_TOP_CORNER(R.string.trigger_left_top_corner, 5, 0, 1, true, R.drawable.zone_left_top_c),
    LEFT_TOP_THIRD(R.string.trigger_left_top_third, 4, 0, 0.33, true, R.drawable.zone_left_top),
    LEFT_CENTER_THIRD(R.string.trigger_left_center_third, 4, 0.33, 0.66, true, R.drawable.zone_left_center),
    LEFT_BOTTOM_THIRD(R.string.trigger_left_bottom_third, 4, 0.66, 1, true, R.drawable.zone_left_bottom),
    LEFT_BOTTOM_CORNER(R.string.trigger_left_bottom_corner, 6, 0, 1, true, R.drawable.zone_left_bottom_c),
    RIGHT(R.string.trigger_right, 8, 0, 1, true, true, R.drawable.zone_right_border),
    RIGHT_TOP_CORNER(R.string.trigger_right_top_corner, 9, 0, 1, true, R.drawable.zone_right_top_c),
    RIGHT_TOP_THIRD(R.string.trigger_right_top_third, 8, 0, 0.33, true, R.drawable.zone_right_top),
    RIGHT_CENTER_THIRD(R.string.trigger_right_center_third, 8, 0.33, 0.66, true, R.drawable.zone_right_center),
    RIGHT_BOTTOM_THIRD(R.string.trigger_right_bottom_third, 8, 0.66, 1, true, R.drawable.zone_right_bottom),
    RIGHT_BOTTOM_CORNER(R.string.trigger_right_bottom_corner, 10, 0, 1, true, R.drawable.zone_right_bottom_c),
    /**
     * Top and bottom zones pass vertical false, so their fraction is measured along the width.
     */
    TOP(R.string.trigger_top, 1, 0, 1, false, true, R.drawable.zone_top_border),
    TOP_LEFT_THIRD(R.string.trigger_top_left_third, 1, 0, 0.33, false, R.drawable.zone_top_left),
    TOP_CENTER_THIRD(R.string.trigger_top_center_third, 1, 0.33, 0.66, false, R.drawable.zone_top_center),
    TOP_RIGHT_THIRD(R.string.trigger_top_right_third, 1, 0.66, 1, false, R.drawable.zone_top_right),
    BOTTOM(R.string.trigger_bottom, 2, 0, 1, false, true, R.drawable.zone_bottom_border),
    BOTTOM_LEFT_THIRD(R.string.trigger_bottom_left_third, 2, 0, 0.33, false, R.drawable.zone_bottom_left),
    BOTTOM_CENTER_THIRD(R.string.trigger_bottom_center_third, 2, 0.33, 0.66, false, R.drawable.zone_bottom_center),
    BOTTOM_RIGHT_THIRD(R.string.trigger_bottom_right_third, 2, 0.66, 1, false, R.drawable.zone_bottom_rigth);

    /**
     * String resource id for the zone's label, returned by getMessageKey.
     */
    private int messageKey;

    /**
     * Border code a touch must report for match to succeed; 0 disables that check.
     */
    private int borders;

    /**
     * Inclusive bounds of the fraction of width or height, 0 being the left or top edge.
     */
    private double min, max;

    /**
     * Null until the first isCollision call, then kept for the life of the constant.
     */
    private Set<TriggerEnum> collisionSet;

    /**
     * Selects y / height instead of x / width in match.
     */
    private boolean vertical;

    private int icon;

    /**
     * Stays false for constants built with the six-argument constructor.
     */
    private boolean hidden;

    /**
     * Leaves hidden at its default, false.
     */
    TriggerEnum(int messageKey, int borders, double min, double max, boolean vertical, int icon) {
        this.messageKey = messageKey;
        this.borders = borders;
        this.min = min;
        this.max = max;
        this.vertical = vertical;
        this.icon = icon;
    }

    TriggerEnum(int messageKey, int borders, double min, double max, boolean vertical, boolean hidden, int icon) {
        this.messageKey = messageKey;
        this.borders = borders;
        this.min = min;
        this.max = max;
        this.hidden = hidden;
        this.vertical = vertical;
        this.icon = icon;
    }

    /**
     * Each list holds NONE and the constant itself, and NONE collides with every constant. A
     * corner leaves out the plain edge on its side, because their border codes differ and a touch
     * cannot match both. The halves take in the edges, corners and thirds that reach into them.
     */
    private TriggerEnum[] getCollision() {
        TriggerEnum[] collision;
        switch (this) {
            case HALF_TOP:
                collision =  new TriggerEnum[]{NONE, HALF_TOP, LEFT, LEFT_TOP_CORNER, LEFT_TOP_THIRD, LEFT_CENTER_THIRD,
                        RIGHT, RIGHT_TOP_CORNER, RIGHT_TOP_THIRD, RIGHT_CENTER_THIRD, TOP, TOP_LEFT_THIRD, TOP_CENTER_THIRD,
                        TOP_RIGHT_THIRD};
                break;
            case HALF_BOTTOM:
                collision =  new TriggerEnum[]{NONE, HALF_BOTTOM, LEFT, LEFT_CENTER_THIRD, LEFT_BOTTOM_THIRD,
                        LEFT_BOTTOM_CORNER, RIGHT, RIGHT_CENTER_THIRD, RIGHT_BOTTOM_THIRD, RIGHT_BOTTOM_CORNER,
                        BOTTOM, BOTTOM_LEFT_THIRD, BOTTOM_CENTER_THIRD, BOTTOM_RIGHT_THIRD};
                break;
            case LEFT:
                collision =  new TriggerEnum[]{NONE, HALF_TOP, HALF_BOTTOM, LEFT, LEFT_TOP_THIRD, LEFT_CENTER_THIRD,
                        LEFT_BOTTOM_THIRD};
                break;
            case LEFT_TOP_CORNER:
                collision =  new TriggerEnum[]{NONE, HALF_TOP, LEFT_TOP_CORNER};
                break;
            case LEFT_TOP_THIRD:
                collision =  new TriggerEnum[]{NONE, HALF_TOP, LEFT, LEFT_TOP_THIRD};
                break;
            case LEFT_CENTER_THIRD:
                collision =  new TriggerEnum[]{NONE, HALF_TOP, HALF_BOTTOM, LEFT, LEFT_CENTER_THIRD};
                break;
            case LEFT_BOTTOM_THIRD:
                collision =  new TriggerEnum[]{NONE, HALF_BOTTOM, LEFT, LEFT_BOTTOM_THIRD};
                break;
            case LEFT_BOTTOM_CORNER:
                collision =  new TriggerEnum[]{NONE, HALF_BOTTOM, LEFT_BOTTOM_CORNER};
                break;
            case RIGHT:
                collision =  new TriggerEnum[]{NONE, HALF_TOP, HALF_BOTTOM, RIGHT, RIGHT_TOP_THIRD, RIGHT_CENTER_THIRD, RIGHT_BOTTOM_THIRD};
                break;
            case RIGHT_TOP_CORNER:
                collision =  new TriggerEnum[]{NONE, HALF_TOP, RIGHT_TOP_CORNER};
                break;
            case RIGHT_TOP_THIRD:
                collision =  new TriggerEnum[]{NONE, HALF_TOP, RIGHT, RIGHT_TOP_THIRD};
                break;
            case RIGHT_CENTER_THIRD:
                collision =  new TriggerEnum[]{NONE, HALF_TOP, HALF_BOTTOM, RIGHT, RIGHT_CENTER_THIRD};
                break;
            case RIGHT_BOTTOM_THIRD:
                collision =  new TriggerEnum[]{NONE, HALF_BOTTOM, RIGHT, RIGHT_BOTTOM_THIRD};
                break;
            case RIGHT_BOTTOM_CORNER:
                collision =  new TriggerEnum[]{NONE, HALF_BOTTOM, RIGHT_BOTTOM_CORNER};
                break;
            case TOP:
                collision =  new TriggerEnum[]{NONE, HALF_TOP, TOP, TOP_LEFT_THIRD, TOP_CENTER_THIRD, TOP_RIGHT_THIRD};
                break;
            case TOP_LEFT_THIRD:
                collision =  new TriggerEnum[]{NONE, HALF_TOP, TOP, TOP_LEFT_THIRD};
                break;
            case TOP_CENTER_THIRD:
                collision =  new TriggerEnum[]{NONE, HALF_TOP, TOP, TOP_CENTER_THIRD};
                break;
            case TOP_RIGHT_THIRD:
                collision =  new TriggerEnum[]{NONE, HALF_TOP, TOP, TOP_RIGHT_THIRD};
                break;
            case BOTTOM:
                collision =  new TriggerEnum[]{NONE, HALF_BOTTOM, BOTTOM, BOTTOM_LEFT_THIRD, BOTTOM_CENTER_THIRD, BOTTOM_RIGHT_THIRD};
                break;
            case BOTTOM_LEFT_THIRD:
                collision =  new TriggerEnum[]{NONE, HALF_BOTTOM, BOTTOM, BOTTOM_LEFT_THIRD};
                break;
            case BOTTOM_CENTER_THIRD:
                collision =  new TriggerEnum[]{NONE, HALF_BOTTOM, BOTTOM, BOTTOM_CENTER_THIRD};
                break;
            case BOTTOM_RIGHT_THIRD:
                collision =  new TriggerEnum[]{NONE, HALF_BOTTOM, BOTTOM, BOTTOM_RIGHT_THIRD};
                break;
            case NONE:
            default:
                // values() returns a fresh array of all constants, NONE included.
                collision = values();
        }

        return collision;
    }

    public int getIcon() {
        return icon;
    }

    @Override
    public int getMessageKey() {
        return messageKey;
    }

    /**
     * True for every constant except NONE, HALF_TOP and HALF_BOTTOM, the only ones with border 0.
     */
    public boolean getRequiresBorder() {
        return borders == 0 ? false : true;
    }

    /**
     * The set is built from getCollision on the first call and reused afterwards. A null te is
     * simply not found, so the result is false.
     */
    public boolean isCollision(TriggerEnum te) {
        if(collisionSet == null) {
            collisionSet = new HashSet<TriggerEnum>(Arrays.asList(getCollision()));
        }

        return collisionSet.contains(te);
    }

    /**
     * Example: LEFT_CENTER_THIRD with border 4, y 500 and height 1000 gives 0.5, which lies inside
     * 0.33..0.66, so the result is true. With border 5 it fails whatever y is.
     */
    public boolean match(float x, float y, int border, int width, int height) {
        float position;
        boolean result = false;
        if (borders == 0 || border == borders) {
            if (vertical) {
                // Float division. A zero height gives infinity or NaN, which fails one of the
                // bounds tests, so the result is false.
                position = (y / height);
            } else {
                position = (x / width);
            }

            if (position >= min && position <= max) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public boolean isHidden(Context context) {
        return hidden;
    }
}
