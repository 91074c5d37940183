/*
 * Collects the touch points of one gesture as up to MAX preallocated MotionStack objects, one per
 * source id, and tracks repeated taps across gestures. getOrCreatebySource hands out stacks in
 * arrival order, and hitTrigger, isEmpty and registerTap then read what the stacks hold. The
 * border mask, metastate and visibility flags last until clear, which recycles every stack. The
 * tap fields are left alone by clear and are reset only by clearTap or inside registerTap, so a
 * tap count can build up over several gestures.
 */
package com.dalvodex.gesturecontrol;

import android.content.Context;

import com.dalvodex.gesturecontrol.trigger.TriggerEnum;
import com.dalvodex.gesturecontrol.util.PropertiesRepository;

import java.util.Arrays;

public class MotionMap {

    /**
     * One capacity for stacks, sources and taps; all arrays are filled once in the constructor and
     * reused afterwards.
     */
    public static final int MAX = 20;
    private boolean keyboardVisible;
    private boolean notificationPanelVisible;
    private long timestamp;
    
    private MotionStack[] pool = new MotionStack[MAX];
    /**
     * sourceArray[i] is the source that owns pool[i]; -1 marks a free slot, and only the first
     * size entries are meaningful.
     */
    private int[] sourceArray = new int[MAX];
    private int size = 0;
    /**
     * Bitmask built by OR-ing addBorder ids, passed unchanged to every stack's hitTrigger.
     */
    private int borders = 0;

    // tap tracking
    private Tap[] tap = new Tap[MAX];
    /**
     * Number of tap slots in use; tapCount is the highest per-tap count seen since the last
     * clearTap.
     */
    private int tapSize = 0;
    private int tapCount = 0;
    /**
     * Zero after clearTap, so the next registerTap always sees more than 700 ms elapsed and starts
     * a fresh sequence.
     */
    private long tapTimestamp = 0;
    private int metastate = 0;
    private int tapMetastate = 0;

    public MotionMap() {
        for (int i = 0; i < pool.length; i++) {
            pool[i] = new MotionStack();
            sourceArray[i] = -1;
            tap[i] = new Tap();
        }
    }

    public void addBorder(int borderId) {
        borders |= borderId;
    }

    public void clear() {
        for (int i = 0; i < MAX; i++) {
            pool[i].clear();
            sourceArray[i] = -1;
        }
        size = 0;
        borders = 0;
        timestamp = 0;
        metastate = 0;
        notificationPanelVisible = false;
        keyboardVisible = false;
    }

    public void clearTap() {
        tapSize = 0;
        tapCount = 0;
        tapTimestamp = 0;
        tapMetastate = 0;
        for (int i = 0; i < tap.length; i++) {
            tap[i].clear();
        }
    }

    public int getLastSource() {
        // Returns 0, not -1, when no stack has been claimed.
        return size > 0 ? sourceArray[size - 1] : 0;
    }

    public int getMetastate() {
        return metastate;
    }

    /**
     * Linear scan over the claimed prefix; the gesture timestamp is taken only when the first
     * stack is claimed.
     */
    public MotionStack getOrCreatebySource(final int source) {
        for (int i = 0; i < size; i++) {
            if (sourceArray[i] == source) {
                return pool[i];
            }
        }
        if (size == 0) {
            timestamp = System.currentTimeMillis();
        }
        // null once all MAX slots are in use
        if (size == pool.length) {
            return null;
        }
        sourceArray[size] = source;
        size++;

        return pool[size - 1];
    }

    public int getSource(final int index) {
        return sourceArray[index];
    }

    public MotionStack getStack(final int index) {
        return pool[index];
    }

    public int getTapCount() {
        return tapCount;
    }

    public int getTapMetastate() {
        return tapMetastate;
    }

    public int getTapPoints() {
        return tapSize;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Only each stack's first point is tested, against the calibrated width and height for the
     * current rotation.
     */
    public boolean hitTrigger(final Context context, TriggerEnum te, PropertiesRepository pref) {
        final int rotation = pref.getRotation(context);
        int cw = pref.getCalibratedWidth(rotation);
        final int ch = pref.getCalibratedHeight(rotation);
        for (int i = 0; i < size; i++) {
            if (pool[i].hitTrigger(te, borders, cw, ch)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when no stack is claimed or every claimed stack holds zero points.
     */
    public boolean isEmpty() {
        if (size == 0) {
            return true;
        }
        for (int i = 0; i < size; i++) {
            if (pool[i].size() != 0) {
                return false;
            }
        }

        return true;
    }

    public boolean isKeyboardVisible() {
        return keyboardVisible;
    }

    public boolean isNotificationPanelVisible() {
        return notificationPanelVisible;
    }

    /**
     * Matches the first point of each stack to the nearest tracked tap and bumps that tap's count,
     * or starts a new tap. A tap that misses every tracked tap restarts the sequence when there
     * are at most two taps or two stacks; otherwise it is added as an extra tap.
     */
    public void registerTap(final int tapDistance, final int source, final boolean matchSource, final int metastate) {
        if (isEmpty()) {
            return;
        }

        // A stack with more than one point means movement rather than a tap, so the whole tap
        // sequence is dropped.
        boolean singleTapOnly = true;
        for (int i = 0; i < size; i++) {
            if (pool[i].size() > 1) {
                singleTapOnly = false;
                break;
            }
        }
        if (!singleTapOnly) {
            clearTap();
            return;
        }

        final long now = System.currentTimeMillis();

        final boolean timeOut = (now - tapTimestamp > 700);
        // && binds tighter than ||, so a reset happens on timeout, on a metastate change, or when
        // fewer stacks than tracked taps arrive and there are fewer than 3 stacks.
        if (timeOut || size < tapSize && size < 3 || metastate != tapMetastate) {
            clearTap();
        }
        // Read after the possible reset, so a timeout always yields a new sequence.
        final boolean newTap = tapSize == 0;

        for (int i = 0; i < size; i++) {
            if (!pool[i].isEmpty()) {
                final Motion m = pool[i].get(0);
                int index = -1;
                // find nearest point
                if (!timeOut && !newTap) {
                    // The nearest earlier tap wins, but only if its getDistance is below tapDistance.
                    float last = Integer.MAX_VALUE;
                    for (int j = 0; j < tapSize; j++) {
                        float d2 = tap[j].getDistance(m);

                        if (d2 < last && d2 < tapDistance) {
                            last = d2;
                            index = j;
                        }
                    }
                }

                // if point is far from available taps
                if (index == -1) {
                    // The recursive call starts with tapSize 0, so it takes the newTap branch and
                    // cannot recurse again.
                    if (!newTap && (tapSize <= 2 || size <= 2)) {
                        // start over
                        clearTap();
                        registerTap(tapDistance, source, matchSource, metastate);
                        return;
                    } else {
                        // A full table reuses its last entry.
                        if (tapSize < MAX) {
                            tapSize++;
                        }
                        index = tapSize - 1;
                    }
                }

                tap[index].setX(m.getX());
                tap[index].setY(m.getY());
                tap[index].incCount();
                tap[index].setTimestamp(now);

                tapTimestamp = now;
                // Example: two quick taps at the same spot leave tap[0] with its count bumped
                // twice, and tapCount takes that value; a different tap with a lower count leaves
                // tapCount unchanged.
                tapCount = Math.max(tapCount, tap[index].getCount());
                tapMetastate = metastate;
            }
        }
    }

    public void setKeyboardVisible(boolean visible) {
        this.keyboardVisible = visible;
    }

    public void setMetastate(int metastate) {
        this.metastate = metastate;
    }

    public void setNotificationPanelVisible(boolean notificationPanelVisible) {
        this.notificationPanelVisible = notificationPanelVisible;
    }

    public int size() {
        return size;
    }

    @Override
    public String toString() {
        // Copies only the claimed prefix so unused slots are not printed.
        return "MotionMap [size=" + size + ", pool=" + Arrays.toString(Arrays.copyOf(pool, size))
                + ", sourceArray=" + Arrays.toString(Arrays.copyOf(sourceArray, size)) + "]";
    }

}
