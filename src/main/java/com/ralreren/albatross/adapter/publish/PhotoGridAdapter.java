/*
 * Feeds the publish screen's photo grid from a list of local file paths, with a trailing "add"
 * cell until nine photos are chosen. getCount, getPhotoPath and getItemViewType all derive the
 * grid layout from the list size. getCount also refreshes maxReached, which getItemViewType then
 * reads. Tapping the add cell asks the hosting PublishActivity to choose photos, and tapping a
 * photo opens PhotoPreviewActivity on the whole list at that position, so the context must be a
 * PublishActivity.
 */
package com.ralreren.albatross.adapter.publish;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralreren.albatross.R;
import com.ralreren.albatross.activity.community.PhotoPreviewActivity;
import com.ralreren.albatross.activity.community.PublishActivity;
import com.ralreren.albatross.utils.image.ImageConfig;
import com.ralreren.albatross.utils.image.ImageLoader2;

import java.io.File;
import java.util.ArrayList;

/**
 * 图片(GridView)的Adapter
 *
 */
public class PhotoGridAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;

    /**
     * The constructor replaces this with the caller's list by reference, so changes made to that
     * list elsewhere show up on the next getCount.
     */
    private ArrayList<String> photos = new ArrayList<String>();

    /**
     * True once nine photos are chosen, and then the grid has no "add" cell. getCount sets it back
     * to false when fewer are chosen.
     */
    private boolean maxReached = Boolean.FALSE;

    @Override
    public Object getItem(int position) {
        return getPhotoPath(position);
    }

    public PhotoGridAdapter(Context context, ArrayList<String> photos) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.photos = photos;

        // Sets the flag up front for a full list; getCount recomputes it on every call anyway.
        if (this.photos.size() == 9) {

            maxReached = true;
        }
    }

    @Override
    public int getCount() {
        // Nine is the cap, so a full list gives nine photo cells and no add cell. Otherwise the
        // count is the size plus one: three photos give four cells. An empty or null list gives
        // just the add cell.
        int count = 9;
        maxReached = false;
        if (photos == null || photos.isEmpty()) {
            count = 1;
        } else if (photos.size() == 9) {
            maxReached = true;
        } else {
            count = photos.size() + 1;
        }
        return count;
    }

    /**
     * Returns the literal "add" for the add cell and the stored path otherwise. With three photos,
     * positions 0 to 2 return paths and position 3 returns "add".
     */
    public String getPhotoPath(int position) {
        String photoPath = "";
        if (photos == null || photos.isEmpty()) {
            photoPath = "add";
        } else if (photos.size() == 9) {
            photoPath = photos.get(position);
        } else {
            if (position != getCount() - 1) {
                photoPath = photos.get(position);
            } else {
                photoPath = "add";
            }
        }
        return photoPath;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // A count of one means only the add cell exists. For larger counts the last position is
        // the add cell unless maxReached was set by the getCount call just above.
        if (this.getCount() != 1) {
            if (!maxReached && position == getCount() - 1) {
                return 0;
            }
            return 1;
        }
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Type 0 is the add cell and type 1 is a photo cell.
        int type = this.getItemViewType(position);
        switch (type) {
            case 0:
                // The add cell is inflated fresh on every call and never tagged, which is how the
                // photo branch recognises it.
                convertView = inflater.inflate(R.layout.publish_photo_add_grid_item, parent, false);
                ImageView addImageView = (ImageView) convertView.findViewById(R.id.image);
                addImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((PublishActivity) context).choosePhotos();
                    }
                });
                break;
            case 1:
                // A recycled view is reused only if it carries a ViewHolder tag. An untagged add
                // cell is replaced by a new photo cell.
                if (convertView == null || convertView.getTag() == null) {
                    holder = new ViewHolder();
                    convertView = inflater.inflate(R.layout.publish_photo_grid_item, parent, false);
                    holder.image = (SimpleDraweeView) convertView.findViewById(R.id.image);
                    holder.image.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, PhotoPreviewActivity.class);
                            // The position is read from the tag set on each bind, because this
                            // listener is created once per view while the view is reused for other
                            // positions. The result comes back with request code 2.
                            intent.putExtra("position", ((Integer) v.getTag(R.id.image)).intValue());
                            intent.putExtra("isLocal", true);
                            intent.putStringArrayListExtra("data", photos);
                            ((PublishActivity) context).startActivityForResult(intent, 2);
                        }
                    });
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                holder.image.setTag(R.id.image, position);
                File file = new File(getPhotoPath(position));

                // Only paths that exist on disk are loaded, at a square size of 200 with a
                // placeholder image.
                if (file.exists()) {
                    if (holder != null) {
                        ImageLoader2.getInstance().loadImage(context, new ImageConfig.Builder()
                                .setFilePath(getPhotoPath(position))
                                .setSquareSize(200)
                                .setPlaceholderResId(R.mipmap.default_image_bg) //默认图片
                                .setDraweeView(holder.image)//显示ImageView
                                .build());

                    }
                }
                break;
        }

        return convertView;
    }

    private class ViewHolder {
        SimpleDraweeView image;
    }
}
