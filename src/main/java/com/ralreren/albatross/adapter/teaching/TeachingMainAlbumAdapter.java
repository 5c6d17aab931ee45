/*
 * Lists teaching albums as rows with an image, title and publish date. Tapping a row opens that
 * album's teaching screen and logs an analytics event. getView reuses rows through a ViewHolder
 * kept in the view's tag and rebinds text, image and click handler on every call.
 */
package com.ralreren.albatross.adapter.teaching;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralreren.albatross.R;
import com.ralreren.albatross.entity.teaching.TeachingAlbumEntity;
import com.ralreren.albatross.utils.ActivityNavigator;
import com.ralreren.albatross.utils.AnalyticsUtil;
import com.ralreren.albatross.utils.DateUtils2;
import com.ralreren.albatross.utils.image.ImageConfig;
import com.ralreren.albatross.utils.image.ImageLoader2;

import java.util.ArrayList;

@Deprecated
public class TeachingMainAlbumAdapter extends BaseAdapter {
    private final Context context;
    private LayoutInflater inflater;
    /**
     * Backing list for getCount and getItem; positions index it directly.
     */
    private ArrayList<TeachingAlbumEntity> items;

    public TeachingMainAlbumAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position is used as the id, so ids are not tied to a particular album.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // Views are looked up once per inflated row and cached in its tag; recycled rows reuse
        // that holder.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.teach_main_album_list_item, parent, false);
            viewHolder.imageView = (SimpleDraweeView) convertView.findViewById(R.id.img_focus);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.layoutItem = (LinearLayout) convertView.findViewById(R.id.layout_album_item);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final TeachingAlbumEntity item = (TeachingAlbumEntity) getItem(position);
        // A null item leaves the recycled row's old title, image and click handler in place.
        if (item != null) {
            viewHolder.titleView.setText(item.getTitle());
            viewHolder.timeView.setText(DateUtils2.formatDate(item.getPublishDate()));

            // getImageUris must be non-null. Its 200150 variant is loaded into a 192 by 144
            // target, with the default diagram shown as a placeholder.
            ImageConfig imageConfig = new ImageConfig.Builder()
                    .setUrl(item.getImageUris().get200150())
                    .setSize(192, 144)
                    .setPlaceholderResId(R.mipmap.default_diagram)
                    .setDraweeView(viewHolder.imageView)
                    .build();
            ImageLoader2.getInstance().loadImage(context, imageConfig);

            // Set again on every bind so a recycled row opens the album it now shows; the
            // analytics event is logged right after the navigation call.
            viewHolder.layoutItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.goToTeaching(context, item.getId());
                    AnalyticsUtil.trackEvent("app::teaching::select_subject");
                }
            });
        }
        return convertView;
    }

    private class ViewHolder {
        SimpleDraweeView imageView;
        TextView titleView;
        TextView timeView;
        LinearLayout layoutItem;
    }
}
