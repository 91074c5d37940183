/*
 * Runs eight rounds of a three-finger tap at fresh positions through one MotionMap and checks that
 * the map's tap count then equals MotionMap.MAX.
 */
package com.dalvodex.gesturecontrol;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The tap table at its limit of MAX. */
public class MotionMapTest {

    @Test
    public void quickThreeFingerTapsInNewPlacesFillTheTapTable() {
        MotionMap map = new MotionMap();
        for (int tap = 0; tap < 8; tap++) {
            // clear() resets the fingers between rounds, and the assertion relies on the tap table
            // outliving it.
            map.clear();
            for (int finger = 0; finger < 3; finger++) {
                // The first argument is x: fingers sit 100 px apart and each round starts 300 px
                // further right, so round 2 uses x 600, 700 and 800.
                map.getOrCreatebySource(finger).push(tap * 300 + finger * 100, 100);
            }
            map.registerTap(50, 50, false, 0);
        }
        assertEquals(MotionMap.MAX, map.getTapPoints());
    }
}
