/*
 * Lists teaching news entries through BaseListAdapter, which supplies items and inflater.
 * getItemView reuses a NewsViewHolder stored in the row's tag and fills the creation time, the
 * title and the image from the entity at that position, and it logs each entity's publish date.
 */
package com.ralreren.albatross.adapter.learn;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralreren.albatross.R;
import com.ralreren.albatross.adapter.BaseListAdapter;
import com.ralreren.albatross.entity.learn.TeachingAlbumEntity;
import com.ralreren.albatross.utils.DateUtils2;

import java.util.List;

public class TeachingNewsAdapter extends BaseListAdapter<TeachingAlbumEntity> {
    private String tag = TeachingNewsAdapter.class.getSimpleName();

    public TeachingNewsAdapter(Context context) {
        super(context);
    }

    public TeachingNewsAdapter(Context context, List<TeachingAlbumEntity> items) {
        super(context, items);
    }

    @Override
    protected View getItemView(View convertView, int position) {
        NewsViewHolder viewHolder;
        // New rows find their three views once and store them in the tag, and reused rows read
        // them back from it.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.learning_news_list_item, null);
            viewHolder = new NewsViewHolder();
            viewHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.time = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.image = (SimpleDraweeView) convertView.findViewById(R.id.iv_image);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (NewsViewHolder) convertView.getTag();
        }
        // The time shown is the entity's creation date as formatted by DateUtils2.formatTime; the
        // publish date is only logged.
        viewHolder.time.setText(DateUtils2.formatTime(items.get(position).getCreateDate()));
        Log.i(tag, "getPublishDate=" + items.get(position).getPublishDate());
        viewHolder.title.setText(items.get(position).getTitle());
        // The drawee is given the image URI string directly, with no size or placeholder settings.
        viewHolder.image.setImageURI(items.get(position).getImageUris().get200150());
        return convertView;
    }

    private class NewsViewHolder {
        private TextView title;
        private TextView time;
        private SimpleDraweeView image;
    }
}
