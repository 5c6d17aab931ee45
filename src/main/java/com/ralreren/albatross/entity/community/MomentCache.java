/*
 * Holds a mutable list of ThumbnailImageBean entries. getTempFiles returns that live list, so
 * changes a caller makes alter this cache directly.
 */
package com.ralreren.albatross.entity.community;

import java.util.ArrayList;
import java.util.List;

/**
 * 发动态缓存类
 */
public class MomentCache {
    private ArrayList<ThumbnailImageBean> tempFiles = new ArrayList<ThumbnailImageBean>();

    public List<ThumbnailImageBean> getTempFiles() {
        return tempFiles;
    }

    public void setTempFiles(ArrayList<ThumbnailImageBean> tempFiles) {
        this.tempFiles = tempFiles;
    }

}
