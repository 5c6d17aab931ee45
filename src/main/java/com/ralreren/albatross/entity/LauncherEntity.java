/*
 * Launch-screen content from an answer: whether it is published, start and end times kept as
 * strings, an image URL, how many seconds to show it, and a resource type, URL and ID. The class
 * has only getters.
 */
package com.ralreren.albatross.entity;

public class LauncherEntity {
    private boolean published;
    private String startTime;
    private String endTime;
    private String imageUrl;
    /**
     * A plain int, so a missing value reads as 0.
     */
    private int showSeconds;
    private String resourceType;
    private String resourceUrl;
    private String resourceID;

    public boolean isPublished() {
        return published;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getShowSeconds() {
        return showSeconds;
    }

    public String getResourceType() {
        return resourceType;
    }

    public String getResourceUrl() {
        return resourceUrl;
    }

    public String getResourceID() {
        return resourceID;
    }
}
