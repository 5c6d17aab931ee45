/*
 * Media-picker folder record that groups images and videos under one path; two folders are equal
 * when their path strings match, compared null-safely, and a non-Folder object falls back to
 * identity.
 */
package com.ralreren.albatross.utils.picker.bean;

import android.text.TextUtils;

import java.util.List;

public class Folder {
    public String name;
    public String path;
    public Image mCover;
    public Video mVideo;
    public List<Image> mImages;
    public List<Video> mVideos;

    @Override
    public boolean equals(Object o) {
        try {
            Folder other = (Folder) o;
            return TextUtils.equals(other.path, path);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return super.equals(o);
    }
}
