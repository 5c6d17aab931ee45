/*
 * Grid adapter over a list of pictures, with an optional camera cell at position 0 that getItem
 * reports as null. The selection is a separate list of Image objects, matched by path through
 * Image.equals, emptied whenever new pictures are set, and drawn as a checkmark only in
 * multi-select mode. Every change to the pictures, the selection or the camera cell calls
 * notifyDataSetChanged so the grid rebinds.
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
import com.ralreren.albatross.utils.picker.bean.Image;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The picture grid; with the camera shown, cell 0 is the camera and item i is picture i - 1. */
public class ImageGridAdapter extends BaseAdapter {
    private static final int MAX_COUNT = 9;
    private final Context context;
    private boolean showCamera;
    private boolean multiSelect = true;
    private List<Image> images = new ArrayList<>();
    private final List<Image> selected = new ArrayList<>();

    public ImageGridAdapter(Context context, boolean showCamera) {
        this.context = context;
        this.showCamera = showCamera;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    public void setShowCamera(boolean showCamera) {
        // An unchanged value returns early and skips a redraw.
        if (this.showCamera == showCamera) return;
        this.showCamera = showCamera;
        notifyDataSetChanged();
    }

    public boolean isLimitReached() {
        // Only reports the cap of 9; toggleSelection does not check it, so callers test this
        // before adding.
        return selected.size() >= MAX_COUNT;
    }

    public void setImages(List<Image> images) {
        // A new picture list starts with nothing selected.
        selected.clear();
        this.images = images == null ? new ArrayList<Image>() : images;
        notifyDataSetChanged();
    }

    /** Marks the shown pictures whose paths are in the list. */
    public void setSelected(ArrayList<String> paths) {
        // Matching uses the current pictures, so this must come after setImages, which would clear
        // the selection again.
        selected.clear();
        // Paths not among the current pictures are skipped, and the break stops at the first
        // picture with that path.
        for (String path : paths) {
            for (Image image : images) {
                if (image.path.equals(path)) {
                    selected.add(image);
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    public void toggleSelection(Image image) {
        // remove compares by path through Image.equals: a picked picture is dropped, an unpicked
        // one is added.
        if (!selected.remove(image)) selected.add(image);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return showCamera ? images.size() + 1 : images.size();
    }

    @Override
    public Image getItem(int position) {
        // With the camera shown, position 3 maps to images[2].
        if (showCamera) return position == 0 ? null : images.get(position - 1);
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mis_list_item_image, parent, false);
        }
        SimpleDraweeView imageView = (SimpleDraweeView) convertView.findViewById(R.id.image);
        View check = convertView.findViewById(R.id.checkmark);
        Image image = getItem(position);
        // A null item is the camera cell, whose checkmark stays hidden.
        if (image == null) {
            imageView.setActualImageResource(R.drawable.mis_ic_camera);
            check.setVisibility(View.GONE);
        } else {
            imageView.setImageURI(Uri.fromFile(new File(image.path)));
            // In single-select mode no checkmark shows, even for selected pictures.
            check.setVisibility(multiSelect && selected.contains(image) ? View.VISIBLE : View.GONE);
        }
        return convertView;
    }
}
