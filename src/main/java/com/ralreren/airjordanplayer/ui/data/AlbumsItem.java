package com.ralreren.airjordanplayer.ui.data;

/** One video of an album played one after another: its vid and title. */
public class AlbumsItem {
    private String vid;
    private String title;

    public AlbumsItem(String vid, String title) {
        this.vid = vid;
        this.title = title;
    }

    public String getVid() {
        return vid;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return "AlbumsItem <" + vid + "," + title + ">";
    }
}
