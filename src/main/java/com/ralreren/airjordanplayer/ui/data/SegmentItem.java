package com.ralreren.airjordanplayer.ui.data;

import java.util.Date;

/** A row of the segment list: its text, its time, and the row kind (SegmentAdapter's view type). */
public class SegmentItem {
    private String content;
    private Date date;
    private int displayType;

    public SegmentItem(String content, Date date, int displayType) {
        this.content = content;
        this.date = date;
        this.displayType = displayType;
    }

    public String getContent() {
        return content;
    }

    public Date getDate() {
        return date;
    }

    public int getDisplayType() {
        return displayType;
    }
}
