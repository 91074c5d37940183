/*
 * Works out which screen-edge trigger zones should have their touch events consumed, based on the
 * enabled gestures, and caches the result in static fields. getConsumeEventZones returns an empty
 * set in S Pen mode. Otherwise it calls init, which rebuilds the cache only while the dirty flag
 * is set, so markDirty must be called after gestures or disabled triggers change. A rebuild
 * expands each qualifying gesture's starting zones through add, then strips disabled triggers
 * through remove.
 */
package com.dalvodex.gesturecontrol.trigger;

import static com.dalvodex.gesturecontrol.trigger.TriggerEnum.*;

import android.content.Context;

import com.dalvodex.gesturecontrol.gesture.CustomGesture;
import com.dalvodex.gesturecontrol.gesture.GestureRepository;
import com.dalvodex.gesturecontrol.util.PropertiesRepository;
import com.dalvodex.gesturecontrol.util.VersionUtil;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class TriggerManager {

    /**
     * Shared static cache, null until the first init. Each rebuild assigns a fresh set, so a set
     * returned earlier keeps its old contents.
     */
    private static Set<TriggerEnum> consumeEventZones;
    /**
     * Starts true so that the first call builds the cache.
     */
    private static boolean dirty = true;

    /**
     * Expands the whole-edge values LEFT, RIGHT, TOP and BOTTOM into single zones and adds any
     * other trigger as is. For example, LEFT adds five zones (three thirds plus both corners),
     * while TOP adds only its three thirds, so corners come in only through the side edges.
     */
    private static void add(Set<TriggerEnum> set, TriggerEnum... triggers) {
        for (TriggerEnum trigger : triggers) {
            if (trigger == LEFT) {
                set.add(LEFT_BOTTOM_CORNER);
                set.add(LEFT_BOTTOM_THIRD);
                set.add(LEFT_CENTER_THIRD);
                set.add(LEFT_TOP_THIRD);
                set.add(LEFT_TOP_CORNER);
            } else if (trigger == RIGHT) {
                set.add(RIGHT_BOTTOM_CORNER);
                set.add(RIGHT_BOTTOM_THIRD);
                set.add(RIGHT_CENTER_THIRD);
                set.add(RIGHT_TOP_THIRD);
                set.add(RIGHT_TOP_CORNER);
            } else if (trigger == TOP) {
                set.add(TOP_RIGHT_THIRD);
                set.add(TOP_CENTER_THIRD);
                set.add(TOP_LEFT_THIRD);
            } else if (trigger == BOTTOM) {
                set.add(BOTTOM_RIGHT_THIRD);
                set.add(BOTTOM_CENTER_THIRD);
                set.add(BOTTOM_LEFT_THIRD);
            } else {
                set.add(trigger);
            }
        }
    }

    /**
     * The S Pen check comes before init, so in that mode the cache is neither built nor marked
     * clean.
     */
    public static Set<TriggerEnum> getConsumeEventZones(Context context) {
        if (VersionUtil.isSpenMode(context)) {
            return Collections.emptySet();
        }
        init(context);
        return consumeEventZones;
    }

    private static void init(Context context) {
        if (!dirty) {
            return;
        }
        // Cleared before the rebuild starts, so a markDirty call made while the loops run sets it
        // again and forces another rebuild on the next call.
        dirty = false;
        consumeEventZones = new HashSet<TriggerEnum>();
        PropertiesRepository.getInstance(context).getConsumeEventsPoints().getPoints();

        for (CustomGesture g : GestureRepository.getInstance(context).getDefaultGestures(context)) {
            // A gesture adds its starting zones only if it is enabled, is not a tap, needs a
            // border and has fewer than three points. The same filter is used for each of the
            // three gesture lists.
            if (g.isEnabled() && !g.isTapGesture() && g.getRequiresBorder() && g.getPointCount() < 3) {
                add(consumeEventZones, g.getStartingZones());
            }
        }
        for (CustomGesture g : GestureRepository.getInstance(context).getCustomSwipeGestures(context)) {
            if (g.isEnabled() && !g.isTapGesture() && g.getRequiresBorder() && g.getPointCount() < 3) {
                add(consumeEventZones, g.getStartingZones());
            }
        }
        for (CustomGesture g : GestureRepository.getInstance(context).getCustomGraphicalGestures(context)) {
            if (!VersionUtil.isSpenMode(context) //disable graphical gestures in spen mode
                    && g.isEnabled() && !g.isTapGesture() && g.getRequiresBorder() && g.getPointCount() < 3) {
                add(consumeEventZones, g.getStartingZones());
            }
        }
        // Removal runs after all additions, so a disabled trigger wins over any gesture that
        // starts in it.
        remove(consumeEventZones, PropertiesRepository.getInstance(context).getDisabledTriggers(context));
    }

    public static void markDirty() {
        dirty = true;
    }

    /**
     * Removes each disabled trigger, and for a disabled third next to a corner, that corner as
     * well. For example, disabling LEFT_BOTTOM_THIRD or BOTTOM_LEFT_THIRD drops
     * LEFT_BOTTOM_CORNER, while center thirds affect no corner.
     */
    private static void remove(Set<TriggerEnum> set, Set<TriggerEnum> disabled) {
        for (TriggerEnum t : disabled) {
            if (t == LEFT_BOTTOM_THIRD || t == BOTTOM_LEFT_THIRD) {
                set.remove(LEFT_BOTTOM_CORNER);
            } else if (t == LEFT_TOP_THIRD || t == TOP_LEFT_THIRD) {
                set.remove(LEFT_TOP_CORNER);
            } else if (t == RIGHT_TOP_THIRD || t == TOP_RIGHT_THIRD) {
                set.remove(RIGHT_TOP_CORNER);
            } else if (t == RIGHT_BOTTOM_THIRD || t == BOTTOM_RIGHT_THIRD) {
                set.remove(RIGHT_BOTTOM_CORNER);
            }
        }
        // Runs after the corner loop so the disabled thirds themselves are removed too; values not
        // in the set are simply skipped.
        set.removeAll(disabled);
    }
}
