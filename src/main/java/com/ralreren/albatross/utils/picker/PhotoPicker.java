package com.ralreren.albatross.utils.picker;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

/**
 * Opens the picture picker (MultiImageSelectorActivity) or, after setVideoMode, the video picker
 * (MultiVideoSelectorActivity); the result comes back under "select_result".
 */
public class PhotoPicker {
    private boolean showCamera = true;
    private int maxCount = 9;
    private boolean multiMode = true;
    private boolean videoMode;
    private boolean showRecord = true;
    private ArrayList<String> selected = new ArrayList<>();

    /** A fresh picker each time, so settings of an earlier pick do not carry over. */
    public static PhotoPicker getInstance() {
        return new PhotoPicker();
    }

    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setMultiMode() {
        multiMode = true;
    }

    public void setSingleMode() {
        multiMode = false;
    }

    public void setVideoMode() {
        setVideoMode(true);
    }

    public void setVideoMode(boolean videoMode) {
        this.videoMode = videoMode;
    }

    /** In video mode, whether the grid starts with the record tile. */
    public void setShowRecord(boolean showRecord) {
        this.showRecord = showRecord;
    }

    public void setSelected(ArrayList<String> selected) {
        if (selected != null) {
            this.selected = selected;
        }
    }

    public void start(Activity activity, int requestCode) {
        Intent intent;
        if (videoMode) {
            intent = new Intent(activity, MultiVideoSelectorActivity.class);
            intent.putExtra("show_camera", showRecord);
        } else {
            intent = new Intent(activity, MultiImageSelectorActivity.class);
            intent.putExtra("show_camera", showCamera);
            intent.putExtra("max_select_count", maxCount);
            intent.putExtra("select_count_mode", multiMode ? 1 : 0);
            intent.putStringArrayListExtra("default_list", selected);
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
