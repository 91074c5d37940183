/*
 * Tests CustomGesture's expand, pinch and turn checks on hand-built MotionMaps, and that
 * TriggerEnum zone collisions are reflexive and symmetric. Each finger is a MotionStack that
 * starts at one point; a move pushes the new point with its direction and updates the stack's last
 * motion, and the gesture checks read both. Each test creates its own map, so fingers from one
 * case never reach the next.
 */
package com.dalvodex.gesturecontrol.gesture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalvodex.gesturecontrol.AppTest;
import com.dalvodex.gesturecontrol.Motion.Direction;
import com.dalvodex.gesturecontrol.MotionMap;
import com.dalvodex.gesturecontrol.MotionStack;
import com.dalvodex.gesturecontrol.trigger.TriggerEnum;
import com.dalvodex.gesturecontrol.util.PropertiesRepository;

import org.junit.Test;

/** How custom gestures judge a touch, and which starting zones overlap. */
public class GestureRulesTest extends AppTest {

    private static CustomGesture gesture(String path) {
        CustomGesture gesture = new CustomGesture();
        gesture.parse(path, false);
        // The gesture is made for two points, which matches the two fingers every test places.
        gesture.setPointCount(2);
        return gesture;
    }

    private static MotionStack finger(MotionMap map, int x, int y) {
        // Keying by the map's current size gives each new finger a source not yet used: 0, then 1.
        MotionStack stack = map.getOrCreatebySource(map.size());
        stack.push(x, y);
        stack.setLastMotion(x, y);
        return stack;
    }

    private static void moveTo(MotionStack stack, int x, int y, Direction direction) {
        stack.push(x, y, direction);
        stack.setLastMotion(x, y);
    }

    /** Two fingers 100 px apart: only when both move does the touch expand or pinch. */
    @Test
    public void expandAndPinchNeedEveryFingerToMove() {
        // Fixes the delta for this device key at 40, so the outcome does not hang on a default
        // value.
        PropertiesRepository.getInstance(app).setGestureDelta(app, "touch_mxt1188S", 40);
        MotionMap map = new MotionMap();
        MotionStack still = finger(map, 150, 200);
        MotionStack moving = finger(map, 250, 200);
        moveTo(moving, 350, 200, Direction.右);
        // Only one finger has moved 100 px; the gap grew from 100 to 200, yet expand is still
        // refused.
        assertFalse(gesture("E").testExpand(app, map, 0));
        moveTo(still, 50, 200, Direction.左);
        assertTrue(gesture("E").testExpand(app, map, 0));

        map = new MotionMap();
        still = finger(map, 100, 200);
        moving = finger(map, 300, 200);
        // The moving finger cuts the gap from 200 to 110 alone and pinch fails; once the other one
        // moves to 190 the gap is 20 and pinch succeeds.
        moveTo(moving, 210, 200, Direction.左);
        assertFalse(gesture("P").testPinch(app, map, 0));
        moveTo(still, 190, 200, Direction.右);
        assertTrue(gesture("P").testPinch(app, map, 0));
    }

    /** A quarter turn to the right: the upper finger ends right, the lower one left, across the seam. */
    @Test
    public void aClockwiseTurnAcrossTheLeftSideIsClockwise() {
        MotionMap map = new MotionMap();
        // The upper finger goes from (200, 100) to (300, 205) and the lower from (200, 300) to
        // (100, 195), so the line between them turns from pointing up to pointing right, clockwise
        // with y growing downward.
        moveTo(finger(map, 200, 100), 300, 205, Direction.右);
        moveTo(finger(map, 200, 300), 100, 195, Direction.左);
        assertTrue(gesture("CW").hit(app, map, false, true));
        assertFalse(gesture("CCW").hit(app, map, false, true));
    }

    @Test
    public void zonesOverlapThemselvesAndEachOtherBothWays() {
        for (TriggerEnum a : TriggerEnum.values()) {
            // For every zone and every pair, in both orders, the collision answer must agree.
            assertTrue(a.name(), a.isCollision(a));
            for (TriggerEnum b : TriggerEnum.values()) {
                assertEquals(a + " " + b, a.isCollision(b), b.isCollision(a));
            }
        }
    }
}
