/*
 * Drives a drawn gesture from recording to use. The stroke helper turns point lists into text
 * event lines and events feeds them to the touch parser, which hands the path to the edit dialog
 * while that dialog is its graphical path listener. Saving the recording with a launch clears that
 * listener, so the next stroke reaches the running service instead.
 */
package com.dalvodex.gesturecontrol.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.dalvodex.gesturecontrol.AppTest;
import com.dalvodex.gesturecontrol.BackgroundService;
import com.dalvodex.gesturecontrol.GestureControlSettingsActivity;
import com.dalvodex.gesturecontrol.R;
import com.dalvodex.gesturecontrol.gesture.CustomGesture;
import com.dalvodex.gesturecontrol.gesture.Gesture;
import com.dalvodex.gesturecontrol.gesture.GestureRepository;
import com.dalvodex.gesturecontrol.launch.AddLaunchDialog;
import com.dalvodex.gesturecontrol.parser.TouchParserContext;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GraphicalGestureTest extends AppTest {

    /** One finger drawn through the points, 10 steps a segment. */
    private static String[] stroke(int... xy) {
        List<String> lines = new ArrayList<>();
        lines.add("1 0003 002f 00000000");
        lines.add("1 0003 0039 00000064");
        // Each pass draws one segment to the next point: for 60,60,60,300,200,300 it runs twice,
        // giving 11 points with x 60 and y 60 to 300, then 10 with y 300 and x 74 to 200; a
        // trailing odd number is ignored.
        for (int i = 0; i + 3 < xy.length; i += 2) {
            // Later segments start at s 1 because s 0 would repeat the corner the previous segment
            // ended on.
            for (int s = i == 0 ? 0 : 1; s <= 10; s++) {
                // Multiplying before dividing keeps each step exact when the span is a multiple of
                // 10: from y 60 to 300 it is 240*s/10, 24 per step.
                lines.add(String.format(Locale.ROOT, "1 0003 0035 %08x", xy[i] + (xy[i + 2] - xy[i]) * s / 10));
                lines.add(String.format(Locale.ROOT, "1 0003 0036 %08x", xy[i + 1] + (xy[i + 3] - xy[i + 1]) * s / 10));
                lines.add("1 0000 0000 00000000");
            }
        }
        // The 0039 line set to ffffffff and a last 0000 line end the stroke opened by the two
        // fixed lines at the start.
        lines.add("1 0003 0039 ffffffff");
        lines.add("1 0000 0000 00000000");
        return lines.toArray(new String[0]);
    }

    private void pick(int position) {
        ListView list = dialog(AddLaunchDialog.class).findViewById(R.id.list);
        shadowOf(list).performItemClick(position);
    }

    @Test
    public void aDrawnGestureIsRecordedTestedSavedAndRecognised() throws Exception {
        GestureControlSettingsActivity activity = Robolectric.buildActivity(GestureControlSettingsActivity.class).setup().get();
        // Both the service and the parser must exist before any stroke, because the event lines go
        // to the parser.
        assertTrue(await(() -> service(BackgroundService.class) != null && TouchParserContext.getParser() != null, 20000));

        activity.findViewById(R.id.buttonGesturePath).performClick();
        EditGraphicalGestureDialog dialog = dialog(EditGraphicalGestureDialog.class);
        events(stroke(60, 60, 60, 300, 200, 300));
        // Recording is complete once the dialog is the parser's path listener and its info text
        // shows the testing prompt; from then on strokes are compared, not recorded.
        assertTrue("recorded", await(() -> TouchParserContext.getParser().getGraphicalPathListener() == dialog
                && ((android.widget.TextView) dialog.findViewById(R.id.textViewInfo)).getText().toString()
                .equals(app.getString(R.string.info_gesture_testing)), 10000));

        // the test: a similar L matches, a Z does not
        events(stroke(90, 90, 90, 290, 210, 290));
        assertTrue(await(() -> "手势匹配: 100%".equals(lastToastText()), 10000));
        events(stroke(40, 40, 250, 40, 40, 300, 250, 300));
        assertTrue(await(() -> lastToastText() != null && lastToastText().startsWith("手势偏差"), 10000));

        dialog.findViewById(R.id.buttonSaveRecording).performClick();
        // The picks walk down the add-launch lists to the launch the saved gesture will fire.
        dialog.findViewById(R.id.buttonAction).performClick();
        pick(1);
        pick(0);
        pick(4); // back
        dialog.findViewById(R.id.buttonSaveCustomGesture).performClick();
        host();
        List<Gesture> gestures = GestureRepository.getInstance(app).getCustomGestures(app);
        assertEquals(1, gestures.size());
        assertEquals(Gesture.GestureType.GRAPHICAL, gestures.get(0).getType());
        assertNotNull(((CustomGesture) gestures.get(0)).getGraphicalGestureTemplate());
        ListView list = activity.findViewById(R.id.tlv);
        // Header rows are subtracted so that only gesture rows are counted.
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount());

        // in use: the service recognises it; a custom gesture in Lite ends in the buy alert
        assertTrue(TouchParserContext.getParser().getGraphicalPathListener() == null);
        // This third L is shifted and larger than the recorded one, yet it must still be
        // recognised for the alert to start.
        events(stroke(80, 80, 80, 380, 250, 380));
        Intent alert = awaitStarted(AlertActivity.class.getName(), 10000);
        assertNotNull(alert);
        assertTrue(alert.getStringExtra("message").startsWith("Custom gesture"));
    }
}
