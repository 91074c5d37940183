/*
 * Runs a task once, delay milliseconds after the timer is armed, on its own thread. The thread
 * must be started, and it begins paused. startTimer arms the timer, resetTimer pushes the deadline
 * back, cancelTimer disarms it, and stopTimer ends the loop. All of these only write volatile
 * fields that the run loop reads.
 */
package com.dalvodex.gesturecontrol.util;

import com.dalvodex.gesturecontrol.SLF;

public class TimerThread extends Thread {

    private long delay;
    private Runnable task;
    private volatile long startTime;
    /**
     * Paused means disarmed. While paused, the loop only sleeps in steps of delay and checks the
     * flags again.
     */
    private volatile boolean pause = true;
    private volatile boolean stop;

    public TimerThread(long delay, Runnable task) {
        this.delay = delay;
        this.task = task;
    }

    public void cancelTimer() {
        SLF.raw("Timer: cancel");
        this.pause = true;
    }

    public boolean isTimerStarted() {
        return !pause;
    }

    public void resetTimer() {
        SLF.raw("Timer: reset");
        this.startTime = System.currentTimeMillis();
    }

    @Override
    public void run() {
        startTime = System.currentTimeMillis();

        while (!stop) {
            try {
                if (!pause) {
                    long startTimeBackup = this.startTime;
                    // The deadline is startTime plus delay. For example, with a delay of 1000 and
                    // a start at 0, a reset at 600 wakes the loop at 1000. That pass is skipped,
                    // and the next one sleeps 600 more and fires at 1600.
                    long exTime = this.startTime + this.delay - System.currentTimeMillis();
                    if (exTime > 0) {
                        sleep(exTime);
                    }

                    // run only if the timer was neither cancelled nor reset while sleeping
                    if (!pause) {
                        // A changed startTime means resetTimer or startTimer ran during the sleep,
                        // so the task waits for the new deadline instead.
                        if (startTime == startTimeBackup) {
                            try {
                                SLF.raw("Timer: runAction");
                                task.run();
                                // Single shot: the timer disarms after each run, and also after a
                                // failing run, whose exception is only logged.
                                pause = true;
                            } catch (Exception e) {
                                SLF.e("TimerThread", e);
                                pause = true;
                            }
                        }
                    }
                } else {
                    sleep(delay);
                }
            } catch (InterruptedException e) {
            }
        }
    }

    public void startTimer() {
        SLF.raw("Timer: start");
        startTime = System.currentTimeMillis();
        pause = false;
    }

    public void stopTimer() {
        // The loop sees this only after its current sleep ends, up to delay later, because
        // interrupts are caught and ignored.
        stop = true;
    }

}
