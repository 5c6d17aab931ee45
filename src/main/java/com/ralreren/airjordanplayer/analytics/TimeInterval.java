package com.ralreren.airjordanplayer.analytics;

/** Measures a duration in ms: starts when created; the duration runs until now while no end is set. */
public class TimeInterval {
    private long startTime = System.currentTimeMillis();
    private long endTime = -1;

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getDuration() {
        return (endTime < 0 ? System.currentTimeMillis() : endTime) - startTime;
    }
}
