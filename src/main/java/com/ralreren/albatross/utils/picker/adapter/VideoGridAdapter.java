/*
 * Grid adapter over videos, with an optional record cell at position 0 for which getItem returns
 * null. The selection is kept as a list of paths, not Video objects, and a checkmark shows for any
 * video whose path is in it. A change to the videos, the selection or the record cell triggers
 * notifyDataSetChanged.
 */
package com.ralreren.albatross.utils.picker.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralreren.albatross.R;
import com.ralreren.albatross.utils.picker.bean.Video;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The video grid; with the record tile shown, cell 0 records and item i is video i - 1. */
public class VideoGridAdapter extends BaseAdapter {
    private static final int MAX_COUNT = 9;
    private final Context context;
    private boolean showCamera;
    private List<Video> videos = new ArrayList<>();
    private List<String> selectedPaths = new ArrayList<>();

    public VideoGridAdapter(Context context, boolean showCamera) {
        this.context = context;
        this.showCamera = showCamera;
    }

    /** True while cell 0 is the record tile. */
    public boolean isMultiSelectMode() {
        return showCamera;
    }

    public boolean isMaxSelected() {
        // Only compares against the cap of 9; nothing in this adapter stops more paths from being
        // selected.
        return selectedPaths.size() >= MAX_COUNT;
    }

    public void setShowCamera(boolean showCamera) {
        if (this.showCamera == showCamera) return;
        this.showCamera = showCamera;
        notifyDataSetChanged();
    }

    public void setData(List<Video> videos) {
        this.videos = videos == null ? new ArrayList<Video>() : videos;
        notifyDataSetChanged();
    }

    public void setSelectedPaths(ArrayList<String> paths) {
        // The caller's list becomes the selection itself, so later changes to it show on the next
        // redraw.
        selectedPaths = paths;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return showCamera ? videos.size() + 1 : videos.size();
    }

    @Override
    public Video getItem(int position) {
        // With the record cell shown, position 1 maps to videos[0].
        if (showCamera) return position == 0 ? null : videos.get(position - 1);
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Reuses the picture grid's cell layout, which supplies the image and checkmark views.
            convertView = LayoutInflater.from(context).inflate(R.layout.mis_list_item_image, parent, false);
        }
        SimpleDraweeView imageView = (SimpleDraweeView) convertView.findViewById(R.id.image);
        Video video = getItem(position);
        if (video == null) {
            imageView.setActualImageResource(R.drawable.mis_ic_camera);
        } else {
            imageView.setImageURI(Uri.fromFile(new File(video.path)));
        }
        // The record cell (a null video) never shows a checkmark; a video shows one when its path
        // is in the selection.
        convertView.findViewById(R.id.checkmark).setVisibility(
                video != null && selectedPaths.contains(video.path) ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
