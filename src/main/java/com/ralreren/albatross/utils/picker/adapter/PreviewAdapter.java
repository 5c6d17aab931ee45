/*
 * Shows each chosen path as a picture in a BaseQuickAdapter list; the path list passed in is the
 * adapter's data, and convert binds one path by loading it as a local file.
 */
package com.ralreren.albatross.utils.picker.adapter;

import android.net.Uri;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ralreren.albatross.R;

import java.io.File;
import java.util.List;

/** The strip of chosen pictures under the picker grid, one path a cell. */
public class PreviewAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public PreviewAdapter(List<String> paths) {
        super(R.layout.mis_list_item_preview, paths);
    }

    /**
     * Each path is read as a local file path and turned into a file uri for the drawee view.
     */
    @Override
    protected void convert(BaseViewHolder helper, String path) {
        ((SimpleDraweeView) helper.getView(R.id.image)).setImageURI(Uri.fromFile(new File(path)));
    }
}
