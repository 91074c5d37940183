/*
 * Tests ContinuousGestureRecognizer on small point lists in which null marks a stroke break.
 * recognize returns one Result per template, ranked best first; each carries a probability
 * compared with THRESHOLD and a percent that reaches 100 when the shape matches. The cases cover
 * size and position, drawing direction, stroke order and splitting, refusal of inputs with fewer
 * than two points, and the exact coordinates that normalize produces.
 */
package com.dalvodex.gesturecontrol.gesture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalvodex.gesturecontrol.gesture.ContinuousGestureRecognizer.Pt;
import com.dalvodex.gesturecontrol.gesture.ContinuousGestureRecognizer.Result;
import com.dalvodex.gesturecontrol.gesture.ContinuousGestureRecognizer.Template;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ContinuousGestureRecognizerTest {

    /** Points from x,y pairs; a pair of -1 is a stroke break (null). */
    private static List<Pt> pts(int... xy) {
        List<Pt> list = new ArrayList<>();
        for (int i = 0; i < xy.length; i += 2) {
            // Only x is tested for the break, so any negative x gives a null and the y of that
            // pair is ignored.
            list.add(xy[i] < 0 ? null : new Pt(xy[i], xy[i + 1]));
        }
        return list;
    }

    private static final List<Pt> L = pts(0, 0, 0, 100, 0, 200, 100, 200);
    private static final List<Pt> Z = pts(0, 0, 200, 0, 0, 200, 200, 200);
    private static final List<Pt> LINE = pts(0, 0, 100, 0, 300, 0);

    /**
     * Ids are null because only the top result is read, never its template id.
     */
    private static Result best(List<Pt> input, List<Pt>... templates) {
        List<Template> list = new ArrayList<>();
        for (List<Pt> t : templates) {
            list.add(new Template(null, t));
        }
        return new ContinuousGestureRecognizer(list).recognize(input).get(0);
    }

    @Test
    public void theSameShapeAtAnotherSizeAndPlaceMatchesAndADifferentOneDoesNot() {
        // L at half size, moved by 50: segments of 50 down, 50 down and 50 right, the same
        // proportions as L's 100, 100, 100.
        Result same = best(pts(50, 50, 50, 100, 50, 150, 100, 150), L);
        assertTrue(same.prob >= ContinuousGestureRecognizer.THRESHOLD);
        assertEquals(100, same.percent);

        // Z differs in shape; the reversed L below has L's points but starts where L ends, so
        // direction alone must lower the percent.
        Result other = best(Z, L);
        assertTrue(other.prob < ContinuousGestureRecognizer.THRESHOLD);
        assertTrue(other.percent < 100);
        // drawn the other way round, the same shape does not match
        assertTrue(best(pts(100, 200, 0, 200, 0, 0), L).percent < 100);
    }

    @Test
    public void resultsAreRankedBestFirstAndTemplatesStayUntouched() {
        List<Template> templates = Arrays.asList(new Template("z", Z), new Template("l", L), new Template("line", LINE));
        // Copied before recognizing, so equality afterwards shows that recognize left the
        // template's point list unchanged.
        List<Pt> before = new ArrayList<>(L);
        List<Result> results = new ContinuousGestureRecognizer(templates).recognize(pts(10, 10, 10, 60, 10, 110, 60, 110));
        assertEquals(3, results.size());
        assertEquals("l", results.get(0).template.id);
        assertTrue(results.get(0).prob >= results.get(1).prob && results.get(1).prob >= results.get(2).prob);
        assertEquals(before, L);
    }

    @Test
    public void strokesAreComparedOneByOne() {
        // a cross of two strokes
        List<Pt> cross = pts(0, 100, 200, 100, -1, -1, 100, 0, 100, 200);
        // The input is the template cross at half size with strokes in the same order, so it
        // scores 100; joining both lines into one stroke, or swapping the strokes, must not.
        assertEquals(100, best(pts(0, 50, 100, 50, -1, -1, 50, 0, 50, 100), cross).percent);
        // the same lines as one stroke, or in the other order, are another gesture
        assertTrue(best(pts(0, 100, 200, 100, 100, 0, 100, 200), cross).percent < 100);
        assertTrue(best(pts(100, 0, 100, 200, -1, -1, 0, 100, 200, 100), cross).percent < 100);
    }

    @Test(expected = IllegalArgumentException.class)
    public void fewerThanTwoPointsAreRefused() {
        // One point and a break leave a single point, below the minimum of two, so recognize
        // throws IllegalArgumentException.
        best(pts(5, 5, -1, -1), L);
    }

    @Test
    public void normalizeCentresTheShapeUniformlyAndKeepsBreaks() {
        // The four numbers after the points are the box: left 10, top 10, width 40, height 40.
        List<Pt> out = ContinuousGestureRecognizer.normalize(pts(0, 0, 100, 50, -1, -1, 100, 0), 10, 10, 40, 40);
        assertEquals(4, out.size());
        assertNull(out.get(2));
        // 100 x 50 scaled by 0.4 to 40 x 20, centred vertically in the 40 x 40 box at (10, 10)
        assertEquals(10, out.get(0).x);
        // The scaled height 20 is centred with top 10 + (40 − 20) / 2 = 20, so (0, 0) maps to (10,
        // 20) and (100, 50) to (10 + 40, 20 + 20) = (50, 40).
        assertEquals(20, out.get(0).y);
        assertEquals(50, out.get(1).x);
        assertEquals(40, out.get(1).y);
    }
}
