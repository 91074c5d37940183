package com.dalvodex.gesturecontrol;

import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.dalvodex.gesturecontrol.parser.TouchParserContext;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

public class GestureServiceTest extends AppTest {

    @Test
    public void threeFingersDownRunBack() throws Exception {
        Robolectric.buildActivity(GestureControlSettingsActivity.class).setup();
        assertTrue("parser chosen", await(new Callable<Boolean>() {
            public Boolean call() {
                return TouchParserContext.getParser() != null;
            }
        }, 20000));
        events(swipe(new int[][]{{100, 100}, {150, 100}, {200, 100}}, 0, 200, 8));
        assertTrue(String.valueOf(deviceLog()), awaitLog("input keyevent " + KeyEvent.KEYCODE_BACK, 10000));
    }
}
