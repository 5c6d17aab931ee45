/*
 * Binds album entries to list rows for the teaching detail screen, showing each entry's date,
 * title and image. Rows that are selected, or that match the album the activity currently shows,
 * are shaded. Rows are recycled through a ViewHolder kept in the view's tag.
 */
package com.ralreren.albatross.adapter.teaching;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralreren.albatross.R;
import com.ralreren.albatross.activity.teaching.TeachingDetailActivity;
import com.ralreren.albatross.adapter.BaseListAdapter;
import com.ralreren.albatross.entity.teaching.TeachingAlbumEntity;
import com.ralreren.albatross.utils.TimeUtil;

import java.util.List;

public class TeachingAlbumAdapter extends BaseListAdapter<TeachingAlbumEntity> {
    private TeachingDetailActivity activity;
    /**
     * -1 means no row is selected; the value is changed through setSelectedPosition.
     */
    private int selectedPosition = -1;

    public TeachingAlbumAdapter(TeachingDetailActivity activity, List<TeachingAlbumEntity> items) {
        super(activity, items);
        this.activity = activity;
    }

    @Override
    protected View getItemView(View convertView, int position) {
        TeachingAlbumEntity item = items.get(position);
        ViewHolder holder;
        // A new row is inflated only when there is nothing to recycle; otherwise the holder saved
        // in the tag is reused, and every view is rebound below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.teach_news_list_item, null);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.image = (SimpleDraweeView) convertView.findViewById(R.id.iv_image);
            holder.overlay = convertView.findViewById(R.id.match_item_overlay);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.time.setText(TimeUtil.formatTime(item.getCreateDate()));
        holder.title.setText(item.getTitle());
        holder.image.setImageURI(item.getImageUris().get200150());
        // Highlight the selected row or the album currently shown by the activity
        if (position == selectedPosition || activity.getAlbumId().equals(item.getId())) {
            // Both conditions are checked, so two rows can be shaded at once when the selected row
            // differs from the activity's album.
            convertView.setBackgroundColor(ContextCompat.getColor(activity, R.color.divider_color_2));
        } else {
            // This branch is needed because a recycled row may still carry the highlight color
            // from its previous position.
            convertView.setBackgroundColor(Color.WHITE);
        }
        return convertView;
    }

    /**
     * notifyDataSetChanged rebinds the visible rows, so the old highlight is cleared and the new
     * one is drawn.
     */
    public void setSelectedPosition(int pos) {
        selectedPosition = pos;
        notifyDataSetChanged();
    }

    private class ViewHolder {
        private TextView time, title;
        private SimpleDraweeView image;
        private View overlay;
    }
}
