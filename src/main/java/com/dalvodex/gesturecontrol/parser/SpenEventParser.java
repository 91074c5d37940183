/*
 * Turns raw pen input lines, one "type code value" hex string per call, into MotionEvents for the
 * touch listener and into drawn gesture paths. parseInternal is a state machine. Most lines only
 * update flags (pen down, key held, pending up) or the x and y stored in pos. The line equal to
 * separator0000 is the sync point: it builds one event from that state, filters it and forwards
 * it. A 150 ms TimerThread shares the same flags and, under the same lock, replays a deferred
 * ACTION_UP by calling parseInternal itself, while recordGesture swaps which path listener
 * receives the strokes.
 */
package com.dalvodex.gesturecontrol.parser;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dalvodex.gesturecontrol.MotionEventHandler;
import com.dalvodex.gesturecontrol.SLF;
import com.dalvodex.gesturecontrol.gesture.GraphicalGesturePathListener;
import com.dalvodex.gesturecontrol.overlay.PathView;
import com.dalvodex.gesturecontrol.overlay.PathViewManager;
import com.dalvodex.gesturecontrol.util.ProcessUtil;
import com.dalvodex.gesturecontrol.util.PropertiesRepository;
import com.dalvodex.gesturecontrol.util.RootAppUtil;
import com.dalvodex.gesturecontrol.util.SpenTriggerHandler;
import com.dalvodex.gesturecontrol.util.TimerThread;

import java.io.EOFException;
import java.util.Iterator;
import java.util.List;

public class SpenEventParser extends AbstractEventParser {

    /**
     * Pixel distance in x or y that a new event must exceed from the last forwarded one to be sent
     * when its action and meta state are unchanged.
     */
    private static final float THRESHOLD = 100f;
	/**
	 * Holds the most recently constructed parser; each constructor call overwrites it.
	 */
	private static SpenEventParser instance;
	private boolean samsungGestureStarted;

	public SpenEventParser(Context parentContext,
			android.view.View.OnTouchListener listener) {
		super(EventParser.ParserEnum.SPEN, parentContext, listener);
		// Field initializers run after super() returns and before this line, so these assignments
		// replace the "-1" defaults that parseInternal would otherwise compare against.
		separator0003 = "0003 ";
		separator0000 = "0000 0000 00000000";
        context = parentContext;
        prop = PropertiesRepository.getInstance(context);
        // Timer task, started by parseInternal for each line while the key is held: it releases
        // event consumption unless touch input is disabled, hides the path overlay, and replays
        // any deferred up.
        timer = new TimerThread(150, new Runnable() {
            public void run() {
                if(!prop.isDisableTouchInput() && ProcessUtil.isConsumeEvents()) {
                    ProcessUtil.setConsumeEvents(context, false);
                }

                if (pathView != null) {
                    pathView.hide(context);
                }

                // Locked like parseInternal, so the reader thread's next line waits for the replay.
                synchronized (SpenEventParser.this) {
                // fireUpEvent is set by a key release or by a pen lift in multitouch mode; the
                // replay forces tracking and executeFireUpEvent so the sync line passes its
                // checks, and delayedExecution marks the sent event with source 1. Example: a lift
                // at (400,900) with the key held stores firePos (400,900), and here an ACTION_UP
                // at that point is emitted.
                if (fireUpEvent) {
                    try {
                        executeFireUpEvent = true;
                        tracking = true;
                        delayedExecution = true;
                        pathView.hide(context);
                        action = MotionEvent.ACTION_UP;
                        pos = firePos;
                        parseInternal(separator0000);
                    } catch (Exception e) {
                        SLF.e("fireUpEvent", e);
                    }
                }
                }
            }
        });
        timer.start();

		instance = this;

        if(listener instanceof MotionEventHandler) {
            evaluationListener = ((MotionEventHandler) listener).getGraphicalGesturePathListener();
            pathListener = evaluationListener;
        }
	}

	public static SpenEventParser getInstance() {
		return instance;
	}

    /**
     * Runs 40 polling rounds 50 ms apart, about two seconds, and kills through the root context,
     * by pid, each running service whose class name starts with the prefix. The break only ends
     * the current scan, so polling continues for all rounds. It uses its own thread so parsing is
     * not held up by the sleeps.
     */
    public static void killScreenshotAsync(final Context context) {
        new Thread() {
            @Override
            public void run() {
                boolean killed = false;
                try {
                    ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
                    if (manager != null) {
                        for(int i=0; i < 40; i++) {
                            List<ActivityManager.RunningServiceInfo> list = manager.getRunningServices(Integer.MAX_VALUE);
                            if(list != null) {
                                for (ActivityManager.RunningServiceInfo info : list) {
                                    if (info.service.getClassName().startsWith("com.sec.spen.flashannotatesvc")) {
                                        killed = true;
                                        SLF.d("FOUND IT *************************************");
                                        RootAppUtil.getRootContext(context).runCommand("kill " + info.pid);
                                        break;
                                    }
                                }
                            }
                            Thread.sleep(50);
                        }
                    }
                    if(!killed) {
                        SLF.d("NOTHING :( *************************************");
                    }
                } catch (Exception e) {
                    SLF.e("SpenEventParser.killScreenShot", e);
                }

            }
        }.start();
    }

    // Raw input event lines in the form "type code value" (hex)
    private String separator0003 = "-1";
	private String separator0000 = "-1";
	private String separator0230_1 = "0001 0230 00000001";
	private String separator0230_0 = "0001 0230 00000000";
	private String separator01401 = "0001 0140 00000001";
	private String separator01400 = "0001 0140 00000000";
	private String separator014a1 = "0001 014a 00000001";
	private String separator014a0 = "0001 014a 00000000";
	private String separator014b1 = "0001 014b 00000001";
	private String separator014b0 = "0001 014b 00000000";
	private String separator050e01 = "0005 000e 00000001";
	private String separator050e00 = "0005 000e 00000000";
	private String separator051301 = "0005 0013 00000001";
	private String separator051300 = "0005 0013 00000000";

	/**
	 * -1 means no stroke in progress; it is set on the first pen-down line and cleared after an up
	 * is processed, so every event of one stroke shares it.
	 */
	private long downTime = -1L;
	private Point pos = new Point();
	private Point firePos = new Point();
	/**
	 * Action for the next event built at the sync line; it stays ACTION_DOWN while the pen moves,
	 * so successive points differ only in position.
	 */
	private int action = MotionEvent.ACTION_CANCEL;
	private boolean keyDown = false;
	private boolean penDown = false;
	private boolean tracking = false;
	/**
	 * Set on pen lift so that in multitouch mode the next drawn point starts a new sub-path with
	 * moveTo; cleared once an event passes the filter.
	 */
	private boolean penMove = false;
	private boolean penUpEvent = false;
	private MotionEvent lastEvent;
	/**
	 * Written and read by both the reader thread and the timer task, hence volatile.
	 */
	private volatile boolean fireUpEvent;
	private volatile boolean executeFireUpEvent;
	private volatile boolean delayedExecution;
	private volatile boolean recording = false;
    private TimerThread timer;
    private Context context;
    private PropertiesRepository prop;
    private PathView pathView;
    private GraphicalGesturePathListener evaluationListener;
    private GraphicalGesturePathListener pathListener;

    @Override
	public synchronized boolean parseInternal(String rawData) throws Exception {

        // Fetched on every line so later show and hide calls and the timer task use the manager's
        // current overlay.
        pathView = PathViewManager.getPathView();

        if (keyDown) {
			timer.startTimer();
		}

		if (rawData.equals(separator0230_1)) {
			/* Pen Hover Move Mode ON */
		} else if (rawData.equals(separator0230_0)) {
			/* Pen Hover Move Mode OFF */
		} else if (rawData.equals(separator01401)) {
			// With touch input disabled, this line releases event consumption and the next branch
			// restores it.
			if (prop.isDisableTouchInput()) {
				ProcessUtil.setConsumeEvents(context, false);
			}
		} else if (rawData.equals(separator01400)) {
			if (prop.isDisableTouchInput()) {
				ProcessUtil.setConsumeEvents(context, true);
			}
		} else if (rawData.equals(separator014a1)) {
			tracking = true;
			penDown = true;
			action = MotionEvent.ACTION_DOWN;
			// Only the first down line of a stroke sets downTime; repeated down lines keep it.
			if (downTime == -1L) {
				downTime = SystemClock.uptimeMillis();
			}
			if (keyDown) {
				if (prop.getConsumeSpenEvents() && !prop.getPauseGestures()) {
					ProcessUtil.setConsumeEvents(context, true);
				}
                pathView.show(context);
			}

            if (prop.getSamsungGesture()) {
                samsungGestureStarted = true;
            }

		} else if (rawData.equals(separator014a0)) {
			/* Pen Touch Up */
			penUpEvent = true;
			tracking = false;
			penDown = false;
			penMove = true;
			// In multitouch mode with the key held the up is deferred: the current point is saved
			// and the timer task replays it. Otherwise the next sync line emits ACTION_UP
			// directly.
			if (prop.isSpenMutitouch() && keyDown) {
				firePos = new Point(pos);
				fireUpEvent = true;
			} else {
				action = MotionEvent.ACTION_UP;
				executeFireUpEvent = true;

                pathView.hide(context);
			}

		} else if (rawData.equals(separator014b1)) {
			keyDown = true;

            pathView.show(context);

			if (prop.getConsumeSpenEvents() && !prop.getPauseGestures()) {
				ProcessUtil.setConsumeEvents(context, true);
			}

            if (prop.getSamsungGesture()) {
                samsungGestureStarted = true;
            }

		} else if (rawData.equals(separator014b0)) {
			// Key release stops consumption if it is active, launches the service kill, and flags
			// a pending up for the timer task.
			keyDown = false;
			if (ProcessUtil.isConsumeEvents()) {
				ProcessUtil.setConsumeEvents(context, false);
				killScreenshotAsync(context);
			}
			fireUpEvent = true;
		} else if (rawData.startsWith(separator0003)) {
			// Layout is "0003 TTTT VVVVVVVV": type is the four characters after the prefix, and
			// the value is the eight hex digits after the next space. Example: "0003 0000
			// 000001f4" sets pos.x to 500, while a value of "ffffffff" parses as a long and wraps
			// to -1 through the int cast.
			String type = rawData.substring(separator0003.length(),
					separator0003.length() + 4);
			int code = (int) Long.parseLong(rawData.substring(
					separator0003.length() + 5,
					separator0003.length() + 13), 16);
			if (type.equals("0000")) {
				pos.x = code;
				SLF.raw("received x:", code);
			} else if (type.equals("0001")) {
				pos.y = code;
				SLF.raw("received y:" , code);
			}
		} else if (rawData.equals(separator050e01) || rawData.equals(separator051301)) {
			SpenTriggerHandler.onSpenDetach(context);
		} else if (rawData.equals(separator050e00) || rawData.equals(separator051300)) {
			SpenTriggerHandler.onSpenAttach(context);
		} else if (rawData.equals(separator0000)) {
            // Sync line: builds one event from the accumulated state, with meta state 1 while the
            // key is held or an up is pending, else 0.
            long eventTime = SystemClock.uptimeMillis();
            Point newPos = normalizeScreenPosition(pos);
            MotionEvent event = MotionEvent.obtain(downTime, eventTime, action, newPos.x, newPos.y, keyDown || fireUpEvent ? 1 : 0);
            event.setSource(0);
			if (tracking || executeFireUpEvent) {
				// An up ends the stroke, and downTime returns to -1 so the next down starts fresh.
				if (action == MotionEvent.ACTION_UP) {
					fireUpEvent = false;
					downTime = -1L;
				}
				// Duplicate filter: the event is sent if there is no previous event, if action or
				// meta differ, or if x or y moved more than THRESHOLD. Example: with last at
				// (200,300), a new event at (250,380) with the same action and meta is dropped,
				// while one at (350,300) is sent.
				if (lastEvent == null
						|| lastEvent.getAction() != event.getAction()
						|| lastEvent.getMetaState() != event.getMetaState()
						|| Math.abs(lastEvent.getX() - event.getX()) > THRESHOLD
						|| Math.abs(lastEvent.getY() - event.getY()) > THRESHOLD) {
					// An up produced without tracking is placed at the last forwarded point rather
					// than at pos.
					if (!tracking && lastEvent != null) {
						event.setLocation(lastEvent.getX(), lastEvent.getY());
					}
					lastEvent = event;

					if (listener != null) {
						SLF.raw( "sending event:", event);

						if (keyDown) {
							if(penMove && prop.isSpenMutitouch()) {
                                pathView.move(context, newPos.x, newPos.y);
                            }
                            pathView.add(context, newPos.x, newPos.y);
						}

                        if(pathListener != null) {
                            if (keyDown) {
                                if (penMove && prop.isSpenMutitouch()) {
                                    pathListener.moveTo(0, newPos.x, newPos.y);
                                }
                                pathListener.drawTo(0, newPos.x, newPos.y);
                            }
                            if (action == MotionEvent.ACTION_UP) {
                                pathListener.finishRecording();
                            }
                        }

                        // The touch listener gets the event only when not recording, the
                        // gesture-mode property is off, and either the pen is down, an up is being
                        // emitted or replayed, or multitouch is off.
                        if (!recording && !prop.getSamsungGesture() && (penDown || executeFireUpEvent || !prop.isSpenMutitouch())) {
                            if (delayedExecution) {
                                event.setSource(1);
                            }
                            listener.onTouch(null, event);
                        }

						// After an up, all up-related flags are cleared; if this stroke began the
						// gesture mode, that mode is switched off and gestures are unpaused.
						if (action == MotionEvent.ACTION_UP) {
							tracking = false;
							delayedExecution = false;
							executeFireUpEvent = false;
							if (pathView != null) {
                                pathView.hide(context);
							}

                            if(samsungGestureStarted && prop.getSamsungGesture()) {
                                samsungGestureStarted = false;
                                prop.setSamsungGesture(false);
                                prop.setPauseGestures(context, false);
                            }
						}
					}
					penMove = false;
				}
			} else if (penUpEvent) {
				// send pen up
				event.setAction(MotionEvent.ACTION_POINTER_UP);
				listener.onTouch(null, event);
			}
			// Reset on every sync line so a lift is reported at most once.
			penUpEvent = false;
		} else if (rawData.equals("---")) {
			throw new EOFException();
		}
		return true;
	}

    @Override
    public void recordGesture(GraphicalGesturePathListener listener) {
        if(listener != null) {
            pathListener = listener;
            recording = true;
        } else {
            pathListener = evaluationListener;
            recording = false;
        }
    }

    /**
     * Changes only the listener that recordGesture(null) restores; the current pathListener is
     * left as is.
     */
    public void setEvaluationListener(GraphicalGesturePathListener listener) {
        evaluationListener = listener;
    }

    public void setTrackDownEvents(boolean trackDownEvents) {
    }

    @Override
    public void shutdown(Context context) {
        pathView = null;
        timer.stopTimer();
        timer = null;
        super.shutdown(this.context);
    }
}
