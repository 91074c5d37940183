/*
 * Turns raw touch events into gesture actions. onTouch runs on the caller's thread: it feeds
 * graphical path listeners and queues each event. The run loop on this thread drains that queue
 * into handleMessage, which builds one MotionStack of direction segments per event source in
 * motionsMap. handleMessage tests swipe gestures during the move and again on release, and
 * registers taps at the end of a touch. A TimerThread created at the start of run calls
 * testHoldGestures when a touch stays within gestureDelta for 700 ms, and some tap gestures are
 * delayed 500 ms on a scheduled executor. The dismissDownEvents flag is set when a gesture fires,
 * a stack is full or the screen is locked, and blocks the rest of that touch until the release
 * handling clears it.
 */
package com.dalvodex.gesturecontrol;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.dalvodex.gesturecontrol.blacklist.BlacklistManager;
import com.dalvodex.gesturecontrol.disable.DisableManager;
import com.dalvodex.gesturecontrol.gesture.ContinuousGestureRecognizer;
import com.dalvodex.gesturecontrol.gesture.CustomGesture;
import com.dalvodex.gesturecontrol.gesture.GestureRepository;
import com.dalvodex.gesturecontrol.gesture.GraphicalGesturePathListener;
import com.dalvodex.gesturecontrol.gesture.GraphicalGesturePathStack;
import com.dalvodex.gesturecontrol.gesture.NullGraphicalGesturePathListener;
import com.dalvodex.gesturecontrol.parser.TouchParserContext;
import com.dalvodex.gesturecontrol.trigger.TriggerEnum;
import com.dalvodex.gesturecontrol.trigger.TriggerFeedbackEnum;
import com.dalvodex.gesturecontrol.trigger.TriggerManager;
import com.dalvodex.gesturecontrol.util.ProcessUtil;
import com.dalvodex.gesturecontrol.util.PropertiesRepository;
import com.dalvodex.gesturecontrol.util.TimerThread;
import com.dalvodex.gesturecontrol.util.TriStateEnum;
import com.dalvodex.gesturecontrol.util.VersionUtil;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Is both the producer and the consumer of events: as a View.OnTouchListener it fills eventQueue,
 * and as a Thread it empties it. The timer and scheduler callbacks also read and change motionsMap
 * and dismissDownEvents from their own threads.
 */
public class MotionEventHandler extends Thread implements View.OnTouchListener {

    static final String TAG = "GestureControl";
    /**
     * Tangents of 22.5° and 67.5° bound |dy/dx| so that each of the eight directions covers a 45°
     * sector; for example dx=10 and dy=3 give 0.3, which falls below 0.4142 and so counts as
     * horizontal.
     */
    private static final float TAN_22_5 = 0.4142f;
    private static final float TAN_67_5 = 2.4142f;
    private Context context;
    /**
     * Volatile because quit() sets it from another thread while run and onTouch read it.
     */
    private volatile boolean quit = false;
    /**
     * Holds one stack per event source, plus the tap, border, meta state, keyboard and
     * notification panel data that gestures test against; it is cleared on the final release.
     */
    private MotionMap motionsMap = new MotionMap();
    /**
     * Bounded at 200 events; put in onTouch blocks the touch thread while the queue is full, until
     * run takes events off.
     */
    private BlockingQueue<MotionEvent> eventQueue = new ArrayBlockingQueue<MotionEvent>(200);
    /**
     * When true, handleMessage stops adding points, and onTouch drops every event except
     * ACTION_UP, so one gesture fires at most once per touch.
     */
    private boolean dismissDownEvents;
    /**
     * Latched true from DisableManager in onTouch; it is cleared again once a release has cleared
     * motionsMap, so the disable state is read afresh on the next touch.
     */
    private boolean disabledByManager;
    /**
     * Armed when a single first touch lands in a consume zone; a second touch, or a move beyond
     * half of gestureDelta, within 1500 ms of the map timestamp turns event consumption on. Any
     * release disarms it.
     */
    private boolean triggerConsumeInitialized = false;
    /**
     * Created at the start of run, before the loop that calls handleMessage, so every use in
     * handleMessage finds it set.
     */
    private TimerThread holdGestureTimer;
    /**
     * Created lazily by getGraphicalGesturePathListener; onTouch draws into it and
     * testGraphicalGestures reads and resets it.
     */
    private GraphicalGesturePathListener graphicalGesturePath;
    /**
     * Rebuilt on each handled event and reused on release, when the tap count is appended to it.
     */
    private StringBuilder debugToast = new StringBuilder();
    /**
     * When true, the lazily created listener is a NullGraphicalGesturePathListener and
     * testGraphicalGestures returns false at once.
     */
    private boolean graphicalGesturesDisabled = false;
    private int actionUpCount;
    /**
     * Created on first use and created again if it has been shut down; run shuts it down when the
     * loop ends.
     */
    private ScheduledExecutorService tapGestureScheduler;

    public MotionEventHandler(Context context) {
        super("MotionEventHandler");
        SLF.v("creating MotionEventHandler");

        // Keeps the application context, not the caller's, so this long-lived thread holds no
        // reference to a View or Activity context.
        this.context = context.getApplicationContext();
    }

    /**
     * Returns a bit mask: 1 top, 2 bottom, 4 left, 8 right. Each band reaches borderDelta inside
     * and outside the display edge, and a point beyond the band gives 0. Example: width 1080,
     * deltas 30, point (1070, 5) gives 8 | 1 = 9, a top-right corner. Left is tested before right
     * and top before bottom, so each axis sets at most one bit.
     */
    private int checkBorders(float x, float y,
                             int displayWidth, int displayHeight,
                             int borderDeltaX, int borderDeltaY) {
        int border = 0;

        if (x < borderDeltaX && x >= -borderDeltaX) { // Left
            border |= 4;
        } else if (x > (displayWidth - borderDeltaX) && x <= displayWidth + borderDeltaX) { // Right
            border |= 8;
        }

        if (y < borderDeltaY && y >= -borderDeltaY) { // Top
            border |= 1;
        } else if (y > displayHeight - borderDeltaY && y <= displayHeight + borderDeltaY) { // Bottom
            border |= 2;
        }

        return border;

    }

    /**
     * Only the sign pattern and the ratio |dy/dx| decide the result, not the length of the move.
     * The callers make sure the move exceeds gestureDelta before they use the result.
     */
    private Motion.Direction getDirection(float dx, float dy) {

        /*
         * Compares |dy/dx| against tan(22.5°) and tan(67.5°) to split the
         * plane into 8 directions (screen y grows downwards).
         *
         *       up
         *       ^       x: left/right,
         *       |       y: up/down
         * left <+> right
         *       |
         *       v
         *      down
         */
        if (dx == 0) {
            // A dy of 0 here, meaning no movement at all, falls to Motion.Direction.下 because it
            // is not negative.
            return dy < 0 ? Motion.Direction.上 : Motion.Direction.下;
        } else {
            // Example: dx=10 and dy=-10 give a ratio of 1, which lies between both bounds and has
            // dx>0 and dy<0, so the result is Motion.Direction.上_右; dx=-2 and dy=8 give 4, above
            // 2.4142, so the result is 下.
            float ratio = Math.abs(dy / dx);
            if (ratio < TAN_22_5) {
                return dx > 0 ? Motion.Direction.右 : Motion.Direction.左;
            } else if (ratio > TAN_67_5) {
                return dy < 0 ? Motion.Direction.上 : Motion.Direction.下;
            } else if (dx > 0) {
                return dy < 0 ? Motion.Direction.上_右 : Motion.Direction.下_右;
            } else {
                return dy < 0 ? Motion.Direction.上_左 : Motion.Direction.下_左;
            }
        }
    }

    /**
     * Tests a single point: NONE matches everywhere; any other trigger decides from the
     * coordinates, the border mask from checkBorders and the display size.
     */
    private boolean hitTrigger(int x, int y,
                               int border,
                               int displayWidth, int displayHeight,
                               TriggerEnum trigger,
                               PropertiesRepository props) {
        if (trigger == TriggerEnum.NONE)
            return true;

        return trigger.match(x, y, border, displayWidth, displayHeight);
    }

    /**
     * Tests one trigger against the whole touch state kept in motionsMap, not against a single
     * point.
     */
    private boolean hitTrigger(TriggerEnum trigger, PropertiesRepository props) {
        if (trigger == TriggerEnum.NONE)
            return true;

        return motionsMap.hitTrigger(context, trigger, props);
    }

    /**
     * Is true as soon as any point of the path lies in the trigger. The border mask is computed
     * per point with the same deltas that handleMessage uses, and an empty path fails any trigger
     * other than NONE.
     */
    private boolean hitTrigger(List<ContinuousGestureRecognizer.Pt> path, int displayWidth, int displayHeight, TriggerEnum trigger, PropertiesRepository props) {
        if (trigger != TriggerEnum.NONE) {
            int deltaX = props.getBorderDeltaX();
            int deltaY = props.getBorderDeltaY();

            for (ContinuousGestureRecognizer.Pt p : path) {
                int border = checkBorders(p.x, p.y, displayWidth, displayHeight, deltaX, deltaY);
                if (trigger.match(p.x, p.y, border, displayWidth, displayHeight))
                    return true;
            }
        } else {
            return true;
        }

        return false;
    }

    /**
     * Every trigger must be hit, each by any point of the path; an empty array passes.
     */
    private boolean hitTrigger(List<ContinuousGestureRecognizer.Pt> path, int displayWidth, int displayHeight, TriggerEnum[] triggers, PropertiesRepository props) {
        for (TriggerEnum trigger : triggers) {
            if (!hitTrigger(path, displayWidth, displayHeight, trigger, props))
                return false;
        }

        return true;
    }

    /**
     * Every trigger must match motionsMap; an empty array passes.
     */
    private boolean hitTrigger(TriggerEnum[] triggers, PropertiesRepository props) {
        for (TriggerEnum trigger : triggers) {
            if (!hitTrigger(trigger, props))
                return false;
        }

        return true;
    }

    private boolean isDisabledByKeyboard(PropertiesRepository props, CustomGesture gesture) {
        // TRUE always disables, DEFAULT follows the global setting, and any other value never
        // disables. Keyboard visibility is the value cached in motionsMap while a single touch was
        // in progress.
        boolean disableOnKeyboard = gesture.getDisableOnKeyboard() == TriStateEnum.TRUE
                || (gesture.getDisableOnKeyboard() == TriStateEnum.DEFAULT
                && props.getDisableDefaultGesturesOnKeyboard());

        return disableOnKeyboard && motionsMap.isKeyboardVisible();
    }

    /**
     * Waits 500 ms before the tap gesture is tested again, on the scheduler thread. The second hit
     * call sees motionsMap as it is when the delay ends, so taps or clears that happen in the
     * meantime change whether the gesture fires.
     */
    private void scheduleTapGesture(final CustomGesture gesture, final boolean actionUp) {

        if (tapGestureScheduler == null || tapGestureScheduler.isShutdown())
            tapGestureScheduler = Executors.newSingleThreadScheduledExecutor();

        PropertiesRepository.getInstance(context);
        tapGestureScheduler.schedule(new Runnable() {

            @Override
            public void run() {
                try {
                    // Tests with opOnlyActionUp false and canTap true, so only the tap conditions
                    // of the gesture decide.
                    if (gesture.hit(context, motionsMap, false, true)) {
                        if (SLF.verboseRaw) {
                            SLF.raw("Tap gesture: ", gesture);
                            SLF.raw(motionsMap.toString());
                        }
                        // The taps are cleared before the action runs, so the same taps cannot
                        // fire another gesture.
                        motionsMap.clearTap();

                        gesture.executeAction(context);
                    }
                } catch (Exception e) {
                    SLF.e("scheduleTapGesture", e);
                }
            }
        }, 500L, TimeUnit.MILLISECONDS);
    }

    /**
     * canTap is true only when called from the release handling of handleMessage and false during
     * the move. The order is graphical gestures first on release, then border, plain,
     * border-expand and plain-expand swipe passes, stopping at the first one that fires.
     */
    private void testGesture(boolean canTap, int metaState) {
        SLF.raw("MotionEventHandler testGesture ", motionsMap);
        if (DisableManager.getInstance().isDisabled(context))
            return;

        PropertiesRepository props = PropertiesRepository.getInstance(context);

        // When gestures are evaluated only on release, every test made during the move returns
        // here without doing anything.
        boolean opOnlyActionUp = props.getEvaluateGestureOnlyOnRelease(context);
        if (opOnlyActionUp && !canTap)
            return;

        // A locked screen drops the recorded motions and marks the rest of the touch as dismissed
        // instead of testing anything.
        if (props.isScreenLocked()) {
            dismissDownEvents = true;
            motionsMap.clear();
        } else {

            boolean isPause = props.getPauseGestures();

            // In S Pen mode graphical gestures are tested only when the event carries a non-zero
            // meta state; outside S Pen mode they are tested on every release.
            if (canTap && ((VersionUtil.isSpenMode(context) && metaState > 0) || !VersionUtil.isSpenMode(context))) {
                if (testGraphicalGestures(props, isPause))
                    return;
            }

            // Border gestures before the others, expand gestures last:
            if (testGesture(props, canTap, isPause, opOnlyActionUp, true, false))
                return;
            if (testGesture(props, canTap, isPause, opOnlyActionUp, false, false))
                return;
            // The expand passes come last, so an expand gesture fires only when no other gesture
            // of either border kind matched first.
            if (testGesture(props, canTap, isPause, opOnlyActionUp, true, true))
                return;
            if (testGesture(props, canTap, isPause, opOnlyActionUp, false, true))
                return;
        }
    }

    /**
     * Returns true as soon as one gesture fires. requiresBorder selects either the gestures
     * that need a border and have starting zones, or all the others. Custom gestures are tried
     * before default gestures.
     */
    private boolean testGesture(PropertiesRepository props, boolean canTap, boolean isPause, boolean opOnlyActionUp, boolean requiresBorder, boolean expandOnly) {
        for (CustomGesture gesture :
                GestureRepository.getInstance(context).getCustomSwipeGestures(context)) {
            // Outside the expand passes, expand gestures are skipped. The expand passes skip
            // nothing, so gestures of the other kind are tested in them again too.
            if (!expandOnly && gesture.isExpandGesture())
                continue;
            try {
                // A gesture counts as a border gesture only if it has starting zones and requires
                // a border. Example: zones set but requiresBorder false puts it in the
                // requiresBorder=false pass.
                if (requiresBorder != (gesture.getStartingZones() != null && gesture.getRequiresBorder()))
                    continue;

                if (isPause && !gesture.isIgnorePause())
                    continue;
                if (isDisabledByKeyboard(props, gesture))
                    continue;
                if (motionsMap.isNotificationPanelVisible())
                    continue;
                if (!gesture.isEnabled())
                    continue;
                // The starting zones are tested against the whole touch in motionsMap and must all
                // be hit.
                if (!hitTrigger(gesture.getStartingZones(), props))
                    continue;

                if (gesture.hit(context, motionsMap, opOnlyActionUp, canTap)) {

                    // A tap gesture that may collide with another tap, or one evaluated only on
                    // release, is deferred and still reported as fired, which ends this round of
                    // tests. In S Pen mode custom taps run at once instead.
                    if (!VersionUtil.isSpenMode(context) && gesture.isTapGesture() && (gesture.isCollision() || opOnlyActionUp)) {
                        scheduleTapGesture(gesture, true);
                        return true;
                    }

                    if (SLF.verboseRaw) {
                        SLF.raw("Custom gesture: ", gesture);
                        SLF.raw(motionsMap.toString());
                    }
                    // Marks the touch as dismissed and clears the taps, so no further event of
                    // this touch fires another gesture.
                    dismissDownEvents = true;
                    motionsMap.clearTap();
                    gesture.executeAction(context);
                    return true;
                }
            } catch (Exception e) {
                // An exception from one gesture is logged and the loop goes on with the next
                // gesture.
                SLF.e("Gesture: " + gesture.getClass().getSimpleName(), e);
            }
        }

        // Test default gestures:
        // Multitouch?
        if (props.getDefaultGesturesMultitouch(context) && motionsMap.size() <= 1) {
            return false;
        }

        // Use default gestures only when keyboard is not visible on the screen:
        if (props.getDisableDefaultGesturesOnKeyboard() && motionsMap.isKeyboardVisible()) {
            return false;
        }

        if (motionsMap.isNotificationPanelVisible())
            return false;

        // Default gestures skip the per-gesture keyboard check, because the global keyboard rule
        // above already covered them.
        for (CustomGesture gesture : GestureRepository.getInstance(context).getDefaultGestures(context)) {
            if (!expandOnly && gesture.isExpandGesture())
                continue;
            try {
                if (requiresBorder != (gesture.getStartingZones() != null && gesture.getRequiresBorder()))
                    continue;
                if (isPause && !gesture.isIgnorePause())
                    continue;
                if (!gesture.isEnabled())
                    continue;
                if (!hitTrigger(gesture.getStartingZones(), props))
                    continue;

                if (gesture.hit(context, motionsMap, opOnlyActionUp, canTap)) {
                    // Unlike the custom loop, default tap gestures are deferred in S Pen mode as
                    // well.
                    if (gesture.isTapGesture() && (gesture.isCollision() || opOnlyActionUp)) {
                        scheduleTapGesture(gesture, true);
                        return true;
                    }

                    if (SLF.verboseRaw) {
                        SLF.raw("Default gesture: ", gesture.getClass().getSimpleName());
                        SLF.raw(motionsMap.toString());
                    }
                    dismissDownEvents = true;
                    motionsMap.clearTap();
                    gesture.executeAction(context);
                    return true;
                }
            } catch (Exception e) {
                SLF.e("Gesture: " + gesture.getClass().getSimpleName(), e);
            }
        }

        return false;
    }

    private boolean testGraphicalGestures(PropertiesRepository props, boolean isPause) {

        if (graphicalGesturesDisabled)
            return false;

        SLF.v("testGraphicalGestures");

        try {
            if (!VersionUtil.isSpenMode(context)) {
                // Use default graphical gestures only when keyboard is not visible on the screen:
                if (props.getDisableDefaultGesturesOnKeyboard() && motionsMap.isKeyboardVisible()) {
                    return false;
                }

                if (motionsMap.isNotificationPanelVisible())
                    return false;
            }

            // Without a recognizer there are no graphical templates to match, so nothing can fire.
            ContinuousGestureRecognizer recognizer = GestureRepository.getInstance(context).getGraphicalGesturesRecognizer(context);
            if (recognizer == null) {
                SLF.v("testGraphicalGestures recognizer==null");
                return false;
            }

            GraphicalGesturePathStack path = (GraphicalGesturePathStack) graphicalGesturePath;
            List<ContinuousGestureRecognizer.Pt> gesturePath = path.getLastGesturePath();
            List<ContinuousGestureRecognizer.Pt> startPoints = path.getStartPoints();
            // The recorded path is read and then reset, so each drawn path is tested only once.
            path.reset();

            // Example: gestureDelta 20 gives 100 px. Outside S Pen mode a path whose width and
            // height are both under 100 is treated as too small and is rejected.
            int delta = props.getGestureDelta() * 5;
            if (gesturePath == null || gesturePath.size() < 2 ||
                    (!VersionUtil.isSpenMode(context) && (path.getWidth() < delta && path.getHeight() < delta))) {
                SLF.v("testGraphicalGestures path==null");
                return false;
            }
            int rotation = props.getRotation(context);
            int screenWidth = props.getCalibratedWidth(rotation);
            int screenHeight = props.getCalibratedHeight(rotation);

            List<ContinuousGestureRecognizer.Result> results = recognizer.recognize(gesturePath);

            ContinuousGestureRecognizer.Result gestureResult = null;
            // Only full matches count; border gestures that hit their starting zones take priority.
            for (ContinuousGestureRecognizer.Result r : results) {
                CustomGesture customGesture = r.template.customGesture;

                if (r.percent != 100 || !customGesture.isEnabled())
                    break;

                if (isPause && !customGesture.isIgnorePause()) {
                    continue;
                }

                if (customGesture.getStartingZones() != null && customGesture.getRequiresBorder()) {
                    if (hitTrigger(startPoints, screenWidth, screenHeight, customGesture.getStartingZones(), props)) {
                        gestureResult = r;
                        break;
                    }
                } else if (gestureResult == null) {
                    if (hitTrigger(startPoints, screenWidth, screenHeight, customGesture.getStartingZones(), props)) {
                        gestureResult = r;
                    }
                }

            }

            if (gestureResult == null) {
                SLF.v("Graphical gestureResult=null");
                return false;
            }

            // Runs the action like the swipe tests do: it dismisses the rest of the touch and
            // clears the taps before the action runs.
            if (gestureResult.percent == 100) {
                SLF.v("Graphical gesture: ", gestureResult.template.customGesture, gestureResult.prob);

                dismissDownEvents = true;
                motionsMap.clearTap();
                gestureResult.template.customGesture.executeAction(context);
                return true;
            } else {
                SLF.v("Miss graphical gesture: ", gestureResult.template.customGesture, gestureResult.prob, "pathSize:" + gesturePath.size());
                if (PropertiesRepository.getInstance(context).isDeveloperMode())
                    UIHandler.showLongToast(context, gestureResult.prob > 1 ? "MATCH: " + gestureResult.prob : "NO MATCH: " + gestureResult.prob);
                return false;
            }

        } catch (Exception e) {
            SLF.e("testGraphicalGestures", e);
        }
        return false;
    }

    /**
     * Runs on the hold timer thread 700 ms after a touch starts, unless a move or a release
     * cancelled the timer first. It returns true once a hold gesture has fired.
     */
    private boolean testHoldGestures() {
        SLF.raw("MotionEventHandler testHoldGesture ", motionsMap);
        PropertiesRepository props = PropertiesRepository.getInstance(context);

        props.getEvaluateGestureOnlyOnRelease(context);

        // On a locked screen the touch is dismissed and no hold gesture is tested.
        if (props.isScreenLocked()) {
            dismissDownEvents = true;
            return false;
        }

        boolean isPause = props.getPauseGestures();
        for (CustomGesture gesture :
                GestureRepository.getInstance(context).getCustomSwipeGestures(context)) {
            try {
                if (isPause && !gesture.isIgnorePause())
                    continue;
                if (isDisabledByKeyboard(props, gesture))
                    continue;
                if (motionsMap.isNotificationPanelVisible())
                    continue;
                if (!gesture.isEnabled())
                    continue;
                if (!gesture.isHoldGesture())
                    continue;

                // For custom gestures the hold condition is tested before the starting zones. A
                // zone miss moves on to the next gesture.
                if (gesture.hitOnHold(context, motionsMap, false, false)) {
                    if (!hitTrigger(gesture.getStartingZones(), props))
                        continue;
                    if (SLF.verboseRaw) {
                        SLF.raw("Custom gesture: ", gesture);
                        SLF.raw(motionsMap.toString());
                    }
                    dismissDownEvents = true;
                    motionsMap.clearTap();
                    gesture.executeAction(context);
                    return true;
                }
            } catch (Exception e) {
                SLF.e("Gesture: " + gesture.getClass().getSimpleName(), e);
            }
        }

        // Pause blocks all default hold gestures; ignorePause is not checked for them.
        if (isPause)
            return false;

        // Multitouch?
        if (props.getDefaultGesturesMultitouch(context) && motionsMap.size() <= 1) {
            return false;
        }

        // Use default gestures only when keyboard is not visible on the screen:
        if (props.getDisableDefaultGesturesOnKeyboard() && motionsMap.isKeyboardVisible()) {
            return false;
        }

        if (motionsMap.isNotificationPanelVisible())
            return false;

        for (CustomGesture gesture : GestureRepository.getInstance(context).getDefaultGestures(context)) {
            try {
                if (!gesture.isEnabled())
                    continue;
                if (!gesture.isHoldGesture())
                    continue;
                // For default gestures the starting zones are tested before the hold condition.
                if (!hitTrigger(gesture.getStartingZones(), props))
                    continue;

                if (gesture.hitOnHold(context, motionsMap, false, false)) {
                    if (SLF.verboseRaw) {
                        SLF.raw("Default gesture: ", gesture.getClass().getSimpleName());
                        SLF.raw(motionsMap.toString());
                    }
                    dismissDownEvents = true;
                    motionsMap.clearTap();
                    gesture.executeAction(context);
                    return true;
                }
            } catch (Exception e) {
                SLF.e("Gesture: " + gesture.getClass().getSimpleName(), e);
            }
        }
        return false;
    }

    public GraphicalGesturePathListener getGraphicalGesturePathListener() {
        // Chosen once and then kept for the life of this handler.
        if (graphicalGesturePath == null) {
            if (graphicalGesturesDisabled)
                graphicalGesturePath = new NullGraphicalGesturePathListener();
            else
                graphicalGesturePath = new GraphicalGesturePathStack(
                        PropertiesRepository.getInstance(context).getGraphicalGestureDelta(context));
        }
        return graphicalGesturePath;
    }

    /**
     * Always returns true. It runs on the handler thread for each queued event: it adds the event
     * to the stack for its source, tests gestures while the finger moves, and on a release
     * registers taps, tests gestures once more and clears the state.
     */
    public boolean handleMessage(MotionEvent event) {
        SLF.raw("MotionEventHandler handleMessage, dismissDownEvents=", dismissDownEvents);

        PropertiesRepository props = PropertiesRepository.getInstance(context);

        boolean isSpenEvent = false;
        // S Pen events are moved to source 0 so they share one stack. isSpenEvent later keeps
        // their release from being registered as a tap.
        if (VersionUtil.isSpenMode(context) && event.getSource() > 0) { // Force S Pen events onto source 0
            event.setSource(0);
            isSpenEvent = true;
        }

        int gestureDelta = props.getGestureDelta();

        int rotation = props.getRotation(context);
        int screenWidth = props.getCalibratedWidth(rotation);
        int screenHeight = props.getCalibratedHeight(rotation);

        int borderDeltaX = PropertiesRepository.getInstance(context).getBorderDeltaX();
        int borderDeltaY = PropertiesRepository.getInstance(context).getBorderDeltaY();

        // The first event with a non-zero meta state starts a fresh map that records it. A later
        // change of meta state is caught by the release branch below.
        if (event.getMetaState() > 0 && motionsMap.getMetastate() == 0) {
            motionsMap.clear();
            motionsMap.setMetastate(event.getMetaState());
        }

        // Measured before this event is added: exactly one source whose stack holds only its start
        // point.
        boolean singleTouch = motionsMap.size() == 1 && motionsMap.getStack(0).size() == 1;

        MotionStack stack = motionsMap.getOrCreatebySource(event.getSource());

        // Events are added only while the touch is not dismissed, the stack exists, the event is
        // not a release on an empty stack, and it is not ACTION_POINTER_UP.
        boolean canHandleEvent = !dismissDownEvents && stack != null && ((event.getAction() != MotionEvent.ACTION_UP || !stack.isEmpty()));
        canHandleEvent = canHandleEvent && event.getAction() != MotionEvent.ACTION_POINTER_UP;

        if (canHandleEvent) {
            // A stack that has reached MotionStack.MAX dismisses the rest of the touch.
            if (stack.size() < MotionStack.MAX) {
                if (!VersionUtil.isSpenMode(context)) {
                    if (singleTouch) {
                        // Cache keyboard visibility while a single touch is in progress.
                        motionsMap.setKeyboardVisible(BlacklistManager.getInstance().isKeyboardVisible(context));
                    }
                }

                // On the first event of a source, the first finger of a touch starts the hold
                // timer and each later finger restarts it, so the 700 ms count from the newest
                // finger.
                if (stack.isEmpty()) {
                    if (motionsMap.isEmpty()) {
                        holdGestureTimer.startTimer();
                    } else {
                        holdGestureTimer.resetTimer();
                    }

                    // The border mask of the start point is stored on the stack and also added to
                    // the map, so starting-zone triggers can test it.
                    int border = checkBorders(
                            event.getX(), event.getY(),
                            screenWidth, screenHeight, borderDeltaX, borderDeltaY);

                    stack.setBorders(border);
                    motionsMap.addBorder(border);
                    // The start point is pushed without a direction; segments are added only after
                    // the finger has moved far enough.
                    stack.push(event.getX(), event.getY());
                    stack.setLastMotion(event.getX(), event.getY());

                    // Consume-zone handling is skipped while the launch pad runs, the notification
                    // panel is cached as visible, or the keyboard is up with the matching setting.
                    if (ProcessUtil.isLaunchPadStarted()
                            || (props.getDisableTriggerConsumeOnKeyboard()
                            && BlacklistManager.getInstance().isKeyboardVisible(context))
                            || motionsMap.isNotificationPanelVisible()) {
                        // Ignore consume triggerzone
                    } else {

                        // Only for a first finger in the bottom zone is the notification panel
                        // visibility read and cached for the rest of the touch.
                        if (motionsMap.size() == 1 && motionsMap.hitTrigger(context, TriggerEnum.BOTTOM, props)) {
                            motionsMap.setNotificationPanelVisible(BlacklistManager.getInstance().isNotificationPanelVisible(context));
                        }

                        // A new finger within 1500 ms of the map timestamp while armed switches on
                        // event consumption; after 1500 ms it only disarms.
                        if (triggerConsumeInitialized) {
                            // Another touch soon after the trigger zone was initialized: consume events.
                            if (System.currentTimeMillis() - motionsMap.getTimestamp() < 1500) {
                                SLF.raw("Consume triggerzone 1");
                                ProcessUtil.setConsumeEvents(context, true);
                            }
                            triggerConsumeInitialized = false;
                        } else {
                            Set<TriggerEnum> triggers = TriggerManager.getConsumeEventZones(context);
                            // border != 0 means the touch must start in some border band; the
                            // other terms mirror the states in which gestures are suspended
                            // anyway.
                            if (props.getConsumeTriggerTouchEvents(context) && !triggers.isEmpty() && border != 0
                                    && props.getTriggersEnabled()
                                    && !dismissDownEvents
                                    && !ProcessUtil.isConsumeEvents()
                                    && !ProcessUtil.isLaunchPadStarted()
                                    && !props.getPauseGestures()
                                    && !props.isScreenLocked()
                                    && (!props.getDisableTriggerConsumeOnKeyboard()
                                    || !BlacklistManager.getInstance().isKeyboardVisible(context))
                                    && !motionsMap.isNotificationPanelVisible()) {

                                for (TriggerEnum t : triggers) {
                                    if (t.match(event.getX(), event.getY(), border, screenWidth, screenHeight)) {

                                        if (props.getConsumeTriggerFeedback() == TriggerFeedbackEnum.VIBRATE)
                                            UIHandler.vibrate(context, props.getVibrationStrength());
                                        else if (props.getConsumeTriggerFeedback() == TriggerFeedbackEnum.BEEP)
                                            UIHandler.beep(context, 20);

                                        // If another source is already down, consumption starts at
                                        // once; a lone first finger only arms the zone and waits
                                        // for a second touch or enough movement.
                                        if (motionsMap.size() > 1) {
                                            SLF.raw("Consume triggerzone 2");
                                            ProcessUtil.setConsumeEvents(context, true);
                                        } else {
                                            SLF.raw("Init triggerzone");
                                            triggerConsumeInitialized = true;
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }

                } else /* is not first motion */ {

                    // Later events update the last known position of this source before it is
                    // compared with the top segment.
                    stack.setLastMotion(event.getX(), event.getY());

                    Motion lastMotionDir = stack.peek();
                    float dx = event.getX() - lastMotionDir.getX();
                    float dy = event.getY() - lastMotionDir.getY();

                    if (!lastMotionDir.hasDirection()) {

                        // Example: gestureDelta 20 means a move of more than 10 px on either axis
                        // while armed switches consumption on, if 1500 ms have not yet passed.
                        if (triggerConsumeInitialized && (Math.abs(dx) > gestureDelta / 2 || Math.abs(dy) > gestureDelta / 2)) {
                            if (System.currentTimeMillis() - motionsMap.getTimestamp() < 1500) {
                                ProcessUtil.setConsumeEvents(context, true);
                            }
                            triggerConsumeInitialized = false;
                        }

                        // The first direction is recorded only after the finger leaves a square of
                        // ±gestureDelta around the start point. From then on it is no longer a
                        // hold.
                        if (Math.abs(dx) > gestureDelta || Math.abs(dy) > gestureDelta) {
                            holdGestureTimer.cancelTimer();

                            // initial push of motion's direction
                            Motion.Direction direction = getDirection(dx, dy);
                            stack.push(event.getX(), event.getY(), direction);
                            // Gestures are tested during the move (canTap false). The test point
                            // is remembered so the next test waits for another gestureDelta of
                            // travel.
                            testGesture(false, event.getMetaState());
                            stack.setLastTest(event.getX(), event.getY());
                        }

                    } else {
                        // The direction is measured from the end point of the current segment, not
                        // from the start of the touch.
                        Motion.Direction dir = getDirection(dx, dy);

                        // Moving on in the same direction extends the current segment instead of
                        // adding a new one.
                        if (dir == lastMotionDir.getDirection()) {
                            // Same direction: move the last point along
                            lastMotionDir.setX(event.getX());
                            lastMotionDir.setY(event.getY());
                        } else {
                            // A change of direction counts only past gestureDelta on either axis.
                            // Example: with gestureDelta 20, a 5 px sideways wobble leaves the
                            // segment as it was.
                            if (Math.abs(dx) > gestureDelta || Math.abs(dy) > gestureDelta) {
                                // A neighbouring direction whose dx and dy signs match the stack's
                                // last deltas bends the current segment instead of adding a new
                                // one. Its direction is then recomputed from those deltas.
                                if (dir.isSimilarDirection(lastMotionDir.getDirection())
                                        && (Math.signum(dx) == Math.signum(stack.getLastDx()))
                                        && (Math.signum(dy) == Math.signum(stack.getLastDy()))) {

                                    // update last point
                                    lastMotionDir.setX(event.getX());
                                    lastMotionDir.setY(event.getY());

                                    dir = getDirection(stack.getLastDx(), stack.getLastDy());

                                    // the overall direction of the last motion may have changed
                                    if (dir != lastMotionDir.getDirection()) {
                                        stack.updateLastDirection(dir);
                                    }

                                } else {
                                    // new direction
                                    stack.push(event.getX(), event.getY(), dir);
                                }
                            }
                        }
                        // The distance is measured from the point of the last mid-move test, which
                        // is set when the first segment is pushed.
                        float deltaX = event.getX() - stack.getLastTest().getX();
                        float deltaY = event.getY() - stack.getLastTest().getY();

                        // Repeats the mid-move test each time the finger has travelled more than
                        // gestureDelta since the last test.
                        if (Math.abs(deltaX) > gestureDelta || Math.abs(deltaY) > gestureDelta) {
                            testGesture(false, event.getMetaState());
                            stack.setLastTest(event.getX(), event.getY());
                        }
                    }
                }
            } else {
                // Ignore this event
                dismissDownEvents = true;
            }
        }
        // A stack with more than its start point is a movement, so any taps registered so far are
        // cleared.
        if (stack != null && stack.size() > 1) {
            motionsMap.clearTap();
        }

        if (!dismissDownEvents && !ProcessUtil.isConsumeEvents()
                && !props.getPauseGestures() && !props.isScreenLocked()
                && props.getConsumeTouchEvents()) {
            // Example: with a required points value of 3, consumption starts once three sources
            // are down.
            if (motionsMap.size() >= props.getConsumeEventsPoints().getPoints()) {
                ProcessUtil.setConsumeEvents(context, true);
            }
        }

        // Each source gets one toast line listing the abbreviations of its segments from index 1,
        // since index 0 is the start point and has no direction.
        if (props.getDebugDisplayToast() && !props.isScreenLocked() && stack != null && stack.size() > 0) {
            debugToast = new StringBuilder();

            for (int i = 0; i < motionsMap.size(); i++) {
                MotionStack ms = motionsMap.getStack(i);
                debugToast.append(motionsMap.getSource(i)).append(": ");
                for (int j = 1; j < ms.size(); j++) {
                    debugToast.append(ms.get(j).getDirection().getAbreviation());
                    if (j + 1 < ms.size())
                        debugToast.append("-");
                }
                if (holdGestureTimer.isTimerStarted() && ms.size() == 1) {
                    debugToast.append(" (H)");
                }
                if (i + 1 < motionsMap.size())
                    debugToast.append("\n");
            }
            debugToast.append("\nRotation: " + props.getRotation(context) + " (+" + props.getRotationOffset(context) + ")");
            debugToast.append("\nKeyboard: " + motionsMap.isKeyboardVisible());
            debugToast.append("\nNotification: " + motionsMap.isNotificationPanelVisible());
            debugToast.append("\nBorder: " + checkBorders(event.getX(), event.getY(), screenWidth, screenHeight, borderDeltaX, borderDeltaY));

            if (event.getAction() != MotionEvent.ACTION_UP && event.getAction() != MotionEvent.ACTION_POINTER_UP)
                UIHandler.showToast(context, debugToast.toString());
        }

        // Handles the end of a touch: ACTION_UP, ACTION_POINTER_UP, a missing stack, or a meta
        // state that differs from the one the map recorded.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_POINTER_UP ||
                stack == null || motionsMap.getMetastate() != event.getMetaState()) {
            actionUpCount++;
            if (actionUpCount < 0) {
                return true;
            } else {
                actionUpCount = 0;
            }
            // Any release cancels a pending hold test and disarms the consume zone.
            holdGestureTimer.cancelTimer();

            SLF.raw("Reset triggerzone");
            triggerConsumeInitialized = false;

            if (stack != null && !stack.isEmpty() && !isSpenEvent) {
                SLF.raw("Register tap: " + motionsMap);
                // Try to detect multiple taps on touch-end events:
                motionsMap.registerTap(2 * gestureDelta, event.getSource(), props.getMatchTapSource(), event.getMetaState());
            }
            if (SLF.verboseRaw) {
                SLF.raw("Map: " + motionsMap);
                SLF.raw("Tap: " + motionsMap.getTapCount() + "x" + motionsMap.getTapPoints());
            }
            if (props.getDebugDisplayToast() && !props.isScreenLocked()) {
                String toast = debugToast + "\nTap: " + motionsMap.getTapCount() + "x" + motionsMap.getTapPoints();
                UIHandler.showToast(context, toast);
            }

            // Only the final ACTION_UP of a touch that fired nothing yet runs the release test
            // with canTap true; a lifted extra finger does not.
            if (!dismissDownEvents && stack != null && event.getAction() == MotionEvent.ACTION_UP)
                testGesture(true, event.getMetaState());

            dismissDownEvents = false;

            if (stack != null) {
                stack.setActionUp(true);
            }

            // After a pointer-up the map is kept so that the remaining fingers can go on; only
            // ACTION_UP clears it along with any queued events.
            if (event.getAction() != MotionEvent.ACTION_POINTER_UP) {
                motionsMap.clear();
                eventQueue.clear();
            }

            // Consumption that was switched on during the touch is switched off again at the final
            // release, outside S Pen mode.
            if (ProcessUtil.isConsumeEvents() && !VersionUtil.isSpenMode(context) && event.getAction() == MotionEvent.ACTION_UP)
                ProcessUtil.setConsumeEvents(context, false);

            // A meta state change that is not itself a release dismisses the events that follow,
            // until the next release.
            if (event.getAction() != MotionEvent.ACTION_UP && event.getAction() != MotionEvent.ACTION_POINTER_UP) {
                if (motionsMap.getMetastate() != event.getMetaState()) {
                    // Meta state changed: dismiss the following events
                    UIHandler.showToast(context, "dismiss :(");
                    dismissDownEvents = true;
                }
            }
        }
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Once latched, the disable state is not read again until a release has cleared it.
        if (!disabledByManager)
            disabledByManager = DisableManager.getInstance().isDisabled(context);
        // While disabled or dismissed, only ACTION_UP gets through. That lets the release clear
        // the state, or reach the queue so that handleMessage resets dismissDownEvents.
        if ((disabledByManager || dismissDownEvents) && event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        try {

            if (disabledByManager) {
                // Drop the current motions and check the disable state again on the next touch
                motionsMap.clear();
                disabledByManager = false;
                return true;
            }

            if (quit) {
                return true;
            }

            if (!VersionUtil.isSpenMode(context)) {
                // When the parser supplies its own path listener, every event goes to it only and
                // none is queued for gesture tests.
                GraphicalGesturePathListener pathListener = TouchParserContext.getParser().getGraphicalPathListener();
                if (pathListener != null) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        pathListener.finishRecording();
                    } else {
                        pathListener.drawTo(event.getSource(), (int) event.getX(), (int) event.getY());
                    }
                    return true;
                } else {
                    // With custom graphical gestures, the path is also drawn into this handler's
                    // listener, and the event is still queued for swipe tests.
                    if (!GestureRepository.getInstance(context).getCustomGraphicalGestures(context).isEmpty()) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            getGraphicalGesturePathListener().finishRecording();
                        } else {
                            getGraphicalGesturePathListener().drawTo(event.getSource(), (int) event.getX(), (int) event.getY());
                        }
                    }
                }
            }

            // Hand the event over to the handler thread:
            eventQueue.put(event);
            SLF.raw("MotionEventHandler publishing message");
        } catch (Exception e) {
            SLF.e("MotionEventHandler.onTouch", e);
        }
        return true;
    }


    /**
     * The run loop sees the flag within one poll timeout of 1000 ms; onTouch ignores events from
     * then on.
     */
    public void quit() {
        quit = true;
    }

    @Override
    public void run() {

        // The hold timer must exist before the first event is handled, since handleMessage starts
        // and cancels it.
        holdGestureTimer = new TimerThread(700L, new Runnable() {

            @Override
            public void run() {
                testHoldGestures();
            }
        });

        holdGestureTimer.start();

        while (!quit) {
            try {
                // The 1000 ms timeout keeps the loop waking up so it can see quit even when no
                // touches arrive.
                MotionEvent event = eventQueue.poll(1000, TimeUnit.MILLISECONDS);
                if (event != null) {
                    handleMessage(event);
                }
            } catch (Exception e) {
                // An exception while handling one event is logged, and the loop goes on with the
                // next event.
                SLF.e("MotionEventHandler.run", e);
            }
        }

        // Stops the hold timer and the tap scheduler once the loop has ended.
        holdGestureTimer.stopTimer();
        if (tapGestureScheduler != null) {
            tapGestureScheduler.shutdown();
        }
    }
}
