/*
 * Lists teaching albums, one per row. setAlbums replaces the adapter's own list and refreshes.
 * getView reuses an AlbumViewHolder stored in the row's tag, fills the title, the formatted
 * publish date and the thumbnail, and makes the row open the teaching screen for that album's id.
 */
package com.ralreren.albatross.adapter.learn;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralreren.albatross.R;
import com.ralreren.albatross.entity.learn.TeachingAlbumEntity;
import com.ralreren.albatross.utils.DateUtils2;
import com.ralreren.albatross.utils.ActivityNavigator;
import com.ralreren.albatross.utils.image.ImageConfig;
import com.ralreren.albatross.utils.image.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom BaseAdapter used to display teaching albums.
 */
public class LearningMainAlbumAdapter extends BaseAdapter{

    /**
     * The adapter owns this list: setAlbums copies into it rather than keeping the caller's list.
     */
    private ArrayList<TeachingAlbumEntity> albums;
    private final Context context;
    private LayoutInflater inflater;

    public LearningMainAlbumAdapter(Context context){
        this.context = context;
        this.albums = new ArrayList<>();
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Null or empty input clears the list, and the adapter refreshes in every case.
     */
    public void setAlbums(List<TeachingAlbumEntity> albums) {
        this.albums.clear();
        if (albums != null && albums.size() > 0) {
            this.albums.addAll(albums);
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public Object getItem(int position) {
        return albums.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AlbumViewHolder holder;
        // New rows look up their views once and keep them in the tag, and reused rows take the
        // holder from the tag. This only works while every row comes from this same layout.
        if (convertView == null) {
            holder = new AlbumViewHolder();
            convertView = inflater.inflate(R.layout.learn_main_album_list_item, parent, false);
            holder.image = ((SimpleDraweeView)convertView.findViewById(R.id.img_focus));
            holder.title = ((TextView)convertView.findViewById(R.id.tv_title));
            holder.time = ((TextView)convertView.findViewById(R.id.tv_time));
            holder.container = ((LinearLayout)convertView.findViewById(R.id.layout_album_item));
            convertView.setTag(holder);
        } else {
            holder = (AlbumViewHolder) convertView.getTag();
        }

        // A null album leaves a reused row showing whatever it was last bound to.
        final TeachingAlbumEntity album = (TeachingAlbumEntity) getItem(position);

        if (album != null) {
            holder.title.setText(album.getTitle());
            holder.time.setText(DateUtils2.formatDate(album.getPublishDate()));

            // Loads the album's image URI into the drawee at 192 by 144 and shows the default
            // diagram until the image arrives.
            ImageLoader2.getInstance().display(context, new ImageConfig.Builder()
                    .setUrl(album.getImageUris().get200150())
                    .setSize(192, 144)
                    .setPlaceholderResId(R.mipmap.default_diagram)
                    .setDraweeView(holder.image)
                    .build());

            // The listener is replaced on each bind and captures this position's album, so a click
            // opens the album that is shown now.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.goToTeaching(context, String.valueOf(album.getId()));
                }
            });
        }

        return convertView;
    }

    private class AlbumViewHolder {
        private SimpleDraweeView image;
        private TextView title;
        private TextView time;
        private LinearLayout container;
    }
}
