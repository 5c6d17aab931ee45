/*
 * Adapter for a folder list where position 0 is a made-up all row and every other position maps to
 * the folder one index lower. The all row shows the sum of every folder's count and the first
 * folder's cover. size, cover and allName are hooks that subclasses override, so the same getView
 * serves other media kinds. selectedIndex marks which row shows the indicator, and both setters
 * call notifyDataSetChanged so the list redraws.
 */
package com.ralreren.albatross.utils.picker.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralreren.albatross.R;
import com.ralreren.albatross.utils.picker.bean.Folder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The picture folder list: entry 0 is "all pictures" (no Folder), entry i is folder i - 1. */
public class ImageFolderAdapter extends BaseAdapter {
    protected final Context context;
    private List<Folder> folders = new ArrayList<>();
    private int selectedIndex;

    public ImageFolderAdapter(Context context) {
        this.context = context;
    }

    public void setFolders(List<Folder> folders) {
        // The given list becomes the adapter's data as is.
        this.folders = folders;
        notifyDataSetChanged();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One row more than there are folders, for the all row: 3 folders give 4 rows.
        return folders.size() + 1;
    }

    @Override
    public Folder getItem(int position) {
        return position == 0 ? null : folders.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mis_list_item_folder, parent, false);
        }
        Folder folder = getItem(position);
        int total = 0;
        // The total is summed again for every row drawn, e.g. folders of 5 and 7 pictures give 12
        // on the all row.
        for (Folder f : folders) total += size(f);
        // The all row borrows the first folder's cover, and has no cover when there are no
        // folders.
        String cover = folder != null ? cover(folder) : folders.isEmpty() ? null : cover(folders.get(0));
        ((TextView) convertView.findViewById(R.id.name)).setText(folder != null ? folder.name : allName());
        ((TextView) convertView.findViewById(R.id.size)).setText(String.valueOf(folder != null ? size(folder) : total));
        ((SimpleDraweeView) convertView.findViewById(R.id.cover)).setImageURI(
                cover == null ? null : Uri.fromFile(new File(cover)));
        // selectedIndex is a row position, not a folder index, so 0 marks the all row.
        convertView.findViewById(R.id.indicator).setVisibility(position == selectedIndex ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }

    protected int size(Folder folder) {
        return folder.mImages.size();
    }

    protected String cover(Folder folder) {
        return folder.mCover.path;
    }

    protected String allName() {
        return context.getString(R.string.mis_folder_all);
    }
}
