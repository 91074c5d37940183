/*
 * Feeds lines of the older event protocol, type, code and value in hex, to the parsers one at a
 * time and records every MotionEvent they hand the listener. The first test checks that a tracked
 * contact starts with ACTION_DOWN and ends with ACTION_UP; the second turns the display and checks
 * the mapped coordinates from two parsers that share the event list.
 */
package com.dalvodex.gesturecontrol.parser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;

import com.dalvodex.gesturecontrol.AppTest;
import com.dalvodex.gesturecontrol.util.PropertiesRepository;

import org.junit.Test;
import org.robolectric.shadows.ShadowDisplay;

import java.util.ArrayList;
import java.util.List;

/** The older touchscreens' line protocols, as the parsers turn them into touches. */
public class EventParserTest extends AppTest {

    private final List<MotionEvent> events = new ArrayList<>();
    private final View.OnTouchListener listener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            // MotionEvent.obtain stores a copy, so the recorded values are independent of the
            // event the parser passed in.
            events.add(MotionEvent.obtain(event));
            return true;
        }
    };

    private static void parse(AbstractEventParser parser, String... lines) throws Exception {
        for (String line : lines) {
            parser.parse(line);
        }
    }

    @Test
    public void aTrackedTouchEndsWithTheLiftMarker() throws Exception {
        HcDefaultEventParser parser = new HcDefaultEventParser(app, listener);
        parser.setTrackDownEvents(true);
        // In Linux input codes 0039 is the tracking id, 0035 and 0036 are x 100 and y 200, and
        // 0000 0002 and 0000 0000 are the report and frame syncs; an id of ffffffff, that is −1,
        // ends the contact.
        parse(parser, "0003 0039 00000000", "0003 0035 00000064", "0003 0036 000000c8", "0003 0030 00000005",
                "0000 0002 00000000", "0000 0000 00000000", "0003 0039 ffffffff", "0000 0002 00000000");
        assertEquals(MotionEvent.ACTION_DOWN, events.get(0).getAction());
        assertEquals(MotionEvent.ACTION_UP, events.get(events.size() - 1).getAction());
    }

    /** On a turned screen, a frame that moves only x keeps the y that the last frame gave. */
    @Test
    public void aRotatedFrameWithOneAxisMapsTheRawPoint() throws Exception {
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        // With a 90° turn, raw y becomes screen x and raw x becomes h minus screen y, using the
        // calibrated height for that rotation.
        int h = PropertiesRepository.getInstance(app).getCalibratedHeight(Surface.ROTATION_90);

        // eGalax raw x is 0xfa0 = 4000, then 0x1388 = 5000, and raw y 0xc80 = 3200; the second
        // frame carries only x.
        parse(new HcEgalaxi2cEventParser(app, listener), "0003 0035 00000fa0", "0003 0036 00000c80", "0000 0002 00000000",
                "0003 0035 00001388", "0000 0002 00000000");
        // ft5x values are 0xa0 = 160, 0xc8 = 200 and y 0x80 = 128; its frames end on 0000 0000
        // instead of 0000 0002.
        parse(new HcFt5x_tsEventParser(app, listener), "0003 0035 000000a0", "0003 0036 00000080", "0003 0030 00000005",
                "0000 0000 00000000", "0003 0035 000000c8", "0000 0000 00000000");
        // eGalax divides by 25: x 160 then 200, y 128; ft5x gives them as they are
        float[][] expected = {{128, h - 160}, {128, h - 200}, {128, h - 160}, {128, h - 200}};
        // Rows one and two come from eGalax and rows three and four from ft5x; each second row
        // keeps screen x 128 though its frame sent no y.
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i][0], events.get(i).getX(), 0);
            assertEquals(expected[i][1], events.get(i).getY(), 0);
        }
    }
}
