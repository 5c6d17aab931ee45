/*
 * Video entry holding an id, file path and duration; equality compares only the path null-safely,
 * so entries for one file match even when their ids or durations differ.
 */
package com.ralreren.albatross.utils.picker.bean;

import android.text.TextUtils;

public class Video {

    public long id;
    public String path;
    public long duration;

    /**
     * Leaves the id at 0 when only the path and duration are known.
     */
    public Video(String path, long duration) {
        this(0, path, duration);
    }

    public Video(long id, String path, long duration) {
        this.id = id;
        this.path = path;
        this.duration = duration;
    }

    @Override
    public boolean equals(Object o) {
        try {
            Video other = (Video) o;
            return TextUtils.equals(this.path, other.path);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return super.equals(o);
    }
}
