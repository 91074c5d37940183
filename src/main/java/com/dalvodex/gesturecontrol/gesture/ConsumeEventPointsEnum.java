/*
 * Finger-count thresholds, each pairing a number from 2 to 5 with a display label; for example,
 * FOUR shows as "4+" through toString while getPoints returns 4.
 */
package com.dalvodex.gesturecontrol.gesture;

/**
 * The fingers count to consume events.
 */
public enum ConsumeEventPointsEnum {

    TWO(2, "2+"),
    THREE(3, "3+"),
    FOUR(4, "4+"),
    FIVE(5, "5+");

    private String title;
    private int points;

    ConsumeEventPointsEnum(int points, String title) {
        this.title = title;
        this.points = points;
    }

    public int getPoints() {
        return points;
    }

    @Override
    public String toString() {
        return title;
    }
}
