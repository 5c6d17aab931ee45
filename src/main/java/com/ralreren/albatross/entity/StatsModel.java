/*
 * A statistics record with user, stats type, video type and video ID strings. It has only setters,
 * and its field names keep their snake_case form.
 */
package com.ralreren.albatross.entity;

public class StatsModel {
    /**
     * Any field that is never set stays null.
     */
    private String user_id;
    private String stats_type;
    private String video_type;
    private String video_id;

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setStats_type(String stats_type) {
        this.stats_type = stats_type;
    }

    public void setVideo_type(String video_type) {
        this.video_type = video_type;
    }

    public void setVideo_id(String video_id) {
        this.video_id = video_id;
    }
}
