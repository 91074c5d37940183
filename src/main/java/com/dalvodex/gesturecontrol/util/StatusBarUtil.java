/*
 * Shows or hides the status bar by adding or removing a tiny overlay view. A single Handler on the
 * main looper is created by init. hideBar and toggleBar post a message to it, and handleMessage
 * flips between two states. In one state it adds a 10x10, non-touchable, transparent system-alert
 * view at the top right, with STATUS_BAR_HIDDEN visibility. In the other it removes that view. The
 * last change time is recorded for callers. Before init, calls are dropped.
 */
package com.dalvodex.gesturecontrol.util;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

public class StatusBarUtil extends Handler {
    private static View rotationLockView;
    private static StatusBarUtil instance = null;

    private boolean locked;
    private boolean attached;

    /**
     * This is static and is updated on every handled message, so it holds the time of the latest
     * toggle in either direction.
     */
    private static long lastChangeTimeStamp;
    private Context context;

    private StatusBarUtil(Looper looper) {
        super(looper);
    }

    public static long getLastChangeTimestamp() {
        return lastChangeTimeStamp;
    }

    public static synchronized void hideBar() {
        if (instance != null) {
            // handleMessage reads nothing from the message, so this posts the same toggle as
            // toggleBar.
            Message message = instance.obtainMessage();
            instance.sendMessage(message);
        }
    }

    public static void init(Context context) {
        initInternal(context);
    }

    private static void initInternal(Context context) {
        // Only the first call creates the handler, and that first context is kept. Later calls
        // with another context change nothing.
        if (instance == null) {
            instance = new StatusBarUtil(context.getMainLooper());
            instance.setContext(context);
        }
    }

    public static void toggleBar() {
        if (instance != null) {
            Message message = instance.obtainMessage();
            message.arg1 = 0;

            instance.sendMessage(message);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // A locked bar (overlay attached) maps to 0, which removes the view; an unlocked one maps
        // to 1, which adds it.
        int newRotationLock = locked ? 0 : 1;
        lastChangeTimeStamp = System.currentTimeMillis();

        if (rotationLockView == null) {
            rotationLockView = new View(context);
        }

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (newRotationLock == 0) {
            // removeView runs only if the view was actually added, so a first message on an
            // unlocked bar doesn't remove a view that was never attached.
            if (attached) {
                wm.removeView(rotationLockView);
            }

            attached = false;
            locked = false;
        } else {
            final WindowManager.LayoutParams
                    p = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    PixelFormat.TRANSPARENT);
            p.gravity = Gravity.TOP | Gravity.RIGHT;
            p.height = 10;
            p.width = 10;

            if (locked) {
                wm.updateViewLayout(rotationLockView, p);
            } else {
                wm.addView(rotationLockView, p);
                // The hidden-status-bar visibility is set after the view is attached, so it
                // applies to a window that is on screen.
                rotationLockView.setSystemUiVisibility(View.STATUS_BAR_HIDDEN);

                attached = true;
                locked = true;
            }
        }

    }

    public void setContext(Context context) {
        this.context = context;
    }
}
