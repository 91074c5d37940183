/*
 * Starts a TimerThread whose task counts its runs and then throws, and expects one run for one
 * startTimer call.
 */
package com.dalvodex.gesturecontrol.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

/** The polling timer's one run per start, also when its task fails. */
@RunWith(RobolectricTestRunner.class)
public class TimerThreadTest {

    @Test
    public void aFailingTaskRunsOncePerStart() throws Exception {
        final AtomicInteger runs = new AtomicInteger();
        TimerThread timer = new TimerThread(50, new Runnable() {
            public void run() {
                runs.incrementAndGet();
                throw new IllegalStateException("failed");
            }
        });
        timer.start();
        timer.startTimer();
        // The 500 ms wait is ten times the 50 given to the constructor, so a task run again after
        // its failure would push the count above one.
        Thread.sleep(500);
        timer.stopTimer();
        assertEquals(1, runs.get());
    }
}
