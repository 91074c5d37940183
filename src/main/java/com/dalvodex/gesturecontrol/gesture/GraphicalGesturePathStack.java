/*
 * Records per-pointer strokes, dropping any point within threshold of the previous one. On
 * finishRecording it merges the strokes into one path, with null separators, and keeps it with its
 * start points and bounds as the last gesture. moveTo only stores a pending point, which the next
 * drawTo for that pointer uses. Current state is reset after every finishRecording, but last state
 * is replaced only when the merged path is valid.
 */
package com.dalvodex.gesturecontrol.gesture;

import android.graphics.PointF;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GraphicalGesturePathStack implements GraphicalGesturePathListener {
    /**
     * Null entries mark breaks between strokes.
     */
    private List<ContinuousGestureRecognizer.Pt> lastGesturePath;

    /**
     * One entry per pointer, the first point each one drew.
     */
    private List<ContinuousGestureRecognizer.Pt> lastStartPoints;

    private float threshold;
    private Rect bounds;
    /**
     * Starts empty so getWidth and getHeight give 0 before any gesture is kept.
     */
    private Rect lastBounds = new Rect();

    private List<ContinuousGestureRecognizer.Pt> currentStartPoints = new ArrayList<ContinuousGestureRecognizer.Pt>();

    private Map<Integer, List<ContinuousGestureRecognizer.Pt>> currentGesturePathMap = new HashMap<>();

    private ContinuousGestureRecognizer.Pt movePt = null;
    private int movePointerId;

    public GraphicalGesturePathStack(float threshold) {
        this.threshold = threshold;
    }

    private List<ContinuousGestureRecognizer.Pt> getList(int pointerId) {
        List<ContinuousGestureRecognizer.Pt> list = currentGesturePathMap.get(pointerId);
        if (list == null) {
            list = new ArrayList<ContinuousGestureRecognizer.Pt>();
            currentGesturePathMap.put(pointerId, list);
        }
        return list;
    }

    /**
     * Sorts pointer lists by their first point's distance from the origin. When two distances
     * differ by under 100, it compares distance from (5000,0) instead: starts (0,300) and (50,290)
     * are 300 and about 294 apart from the origin, so (50,290), about 4958 from (5000,0) against
     * 5009, sorts first. Returns null unless some list holds at least two entries.
     */
    private List<ContinuousGestureRecognizer.Pt> traverse() {
        List<List<ContinuousGestureRecognizer.Pt>> lists = new ArrayList<>(currentGesturePathMap.values());
        Collections.sort(lists, new Comparator<List<ContinuousGestureRecognizer.Pt>>() {
            @Override
            public int compare(List<ContinuousGestureRecognizer.Pt> lhs, List<ContinuousGestureRecognizer.Pt> rhs) {
                // get(0) is always present, because drawTo adds a point to every list it creates.
                float lhsDist = PointF.length(lhs.get(0).x, lhs.get(0).y);
                float rhsDist = PointF.length(rhs.get(0).x, rhs.get(0).y);
                float dist = lhsDist - rhsDist;
                if (Math.abs(dist) < 100) {
                    lhsDist = PointF.length(5000-lhs.get(0).x, lhs.get(0).y);
                    rhsDist = PointF.length(5000-rhs.get(0).x, rhs.get(0).y);
                    dist = lhsDist - rhsDist;
                }
                if (dist == 0) {
                    return 0;
                }
                return dist > 0 ? 1 : -1;

            }
        });

        List<ContinuousGestureRecognizer.Pt> list = new ArrayList<>();
        boolean first = true;
        boolean validGesture = false;
        for (List<ContinuousGestureRecognizer.Pt> l : lists) {
            if (first) {
                first = false;
            } else {
                list.add(null);
            }
            list.addAll(l);
            if (l.size() >= 2) {
                validGesture = true;
            }
        }

        return validGesture ? list : null;
    }

    /**
     * Every drawTo coordinate counts, including points the threshold drops.
     */
    private void updateBounds(int x, int y) {
        if (bounds == null) {
            bounds = new Rect(x, y, x, y);
        } else {
            bounds.left = Math.min(bounds.left, x);
            bounds.right = Math.max(bounds.right, x);
            bounds.top = Math.min(bounds.top, y);
            bounds.bottom = Math.max(bounds.bottom, y);
        }
    }

    /**
     * A pending moveTo for this pointer adds a null break and the move point, but only if the list
     * has points and the move point lies beyond threshold from the last one. The pending point is
     * cleared either way. lastPoint is taken before that, so with threshold 10, last (0,0),
     * moveTo(100,0) and drawTo(105,0), the new point is measured 105 from (0,0) and added.
     */
    public void drawTo(int pointerId, int x, int y) {
        updateBounds(x, y);

        List<ContinuousGestureRecognizer.Pt> list = getList(pointerId);

        ContinuousGestureRecognizer.Pt lastPoint = list.isEmpty() ? null : list.get(list.size() - 1);
        if (movePt != null && movePointerId == pointerId) {
            if (!list.isEmpty()) {
                float dist = PointF.length(lastPoint.x-movePt.x, lastPoint.y-movePt.y);
                if (dist > threshold) {
                    list.add(null);
                    list.add(movePt);
                }
            }
            movePt = null;
        }

        if (lastPoint == null || PointF.length(lastPoint.x - x, lastPoint.y - y) > threshold) {
            ContinuousGestureRecognizer.Pt p = new ContinuousGestureRecognizer.Pt(x, y);

            if (list.isEmpty()) {
                // Records only the first point of each pointer's list.
                currentStartPoints.add(new ContinuousGestureRecognizer.Pt(x, y));
            }

            list.add(p);
        }
    }

    public void finishRecording() {
        List<ContinuousGestureRecognizer.Pt> newList = traverse();
        if (newList != null && newList.size() > 1) {
            // A fresh list is made below, so the kept start points are not changed by later
            // recording.
            lastStartPoints = currentStartPoints;
            lastGesturePath = newList;
            lastBounds = bounds;
        }

        currentStartPoints = new ArrayList<ContinuousGestureRecognizer.Pt>();
        currentGesturePathMap.clear();
        bounds = null;
    }

    public int getHeight() {
        return lastBounds == null? 0: lastBounds.height();
    }

    public List<ContinuousGestureRecognizer.Pt> getLastGesturePath() {
        return lastGesturePath;
    }

    public List<ContinuousGestureRecognizer.Pt> getStartPoints() {
        return lastStartPoints;
    }

    public int getWidth() {
        return lastBounds == null ? 0 : lastBounds.width();
    }

    /**
     * Only one point can be pending; a later moveTo overwrites it, and drawTo for a different
     * pointer leaves it pending.
     */
    public void moveTo(int pointerId, int x, int y) {
        movePointerId = pointerId;
        movePt = new ContinuousGestureRecognizer.Pt(x, y);
    }

    /**
     * Clears only the last path and current strokes; start points, bounds and any pending move
     * remain.
     */
    public void reset(){
        lastGesturePath = null;
        currentGesturePathMap.clear();
    }
}
