package com.ralreren.albatross.utils.picker.adapter;

import android.content.Context;

import com.ralreren.albatross.R;
import com.ralreren.albatross.utils.picker.bean.Folder;

import java.util.List;

/** The video folder list: entry 0 is "all videos" (no Folder), entry i is folder i - 1. */
public class VideoFolderAdapter extends ImageFolderAdapter {

    public VideoFolderAdapter(Context context) {
        super(context);
    }

    public void setData(List<Folder> folders) {
        setFolders(folders);
    }

    @Override
    protected int size(Folder folder) {
        return folder.mVideos.size();
    }

    @Override
    protected String cover(Folder folder) {
        return folder.mVideo.path;
    }

    @Override
    protected String allName() {
        return context.getString(R.string.mvs_folder_all);
    }
}
