/*
 * Shows teaching tags as tiles, marking the selected tag with a check icon. setTags replaces the
 * tags and selects the first one. selectTag picks a tag by name and falls back to the first tag
 * when that name is not in the list. getView compares each tile's name with the selected name and
 * splits names of four to six characters over two lines. The first tile gets a flat colour, while
 * the others load their cloud image under an overlay.
 */
package com.ralreren.albatross.adapter.teaching;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralreren.albatross.R;
import com.ralreren.albatross.entity.teaching.TeachingTagsEntity;
import com.ralreren.albatross.utils.StringUtil;
import com.ralreren.albatross.utils.image.ImageConfig;
import com.ralreren.albatross.utils.image.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

public class TeachingMainTagsAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Selection is held by name rather than position, and every tile whose name equals it shows
     * the check icon.
     */
    private String selectedTag = "";
    private LayoutInflater inflater;
    private ArrayList<TeachingTagsEntity> items;

    public TeachingMainTagsAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
        inflater = LayoutInflater.from(context);
    }

    public void setTags(List<TeachingTagsEntity> tags) {
        this.items.clear();
        // A null or empty list keeps the previous selected name even though no tags remain.
        if (tags != null && tags.size() > 0) {
            this.items.addAll(tags);
            selectedTag = items.get(0).getName();
        }
        notifyDataSetChanged();
    }

    public void selectTag(String tag) {
        this.selectedTag = tag;
        // The names are collected only to test membership and to find the first one.
        List<String> list = new ArrayList<String>();
        if (items != null && items.size() > 0) {
            for (TeachingTagsEntity entity : items) {
                list.add(entity.getName());
            }
        }
        // An unknown name falls back to the first tag; with no tags loaded the requested name is
        // kept unchanged.
        if (!list.contains(selectedTag) && list.size() > 0) {
            selectedTag = list.get(0);
        }
        notifyDataSetChanged();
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.teach_main_tags_list_item, parent, false);
            viewHolder.imageView = (SimpleDraweeView) convertView.findViewById(R.id.img_focus);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_tags_name);
            viewHolder.layoutItem = (LinearLayout) convertView.findViewById(R.id.layout_tags_item);
            viewHolder.checkIcon = (ImageView) convertView.findViewById(R.id.iv_imag_select);
            viewHolder.overlayView = convertView.findViewById(R.id.view_aplha);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final TeachingTagsEntity item = (TeachingTagsEntity) getItem(position);
        if (item != null) {
            // Visibility is set in both branches because a recycled tile may still carry the check
            // from another tag.
            if (StringUtil.isEqual(selectedTag, item.getName())) {
                viewHolder.checkIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.checkIcon.setVisibility(View.GONE);
            }
            //处理名称
            String competitionName=item.getName();
            // A null name makes length() throw, and the catch then sets the raw name as the text.
            try {
                //处理名称为4个字符就断行
                if (competitionName.length()==4){
                    String firsthalf=competitionName.substring(0,competitionName.length()-2);
                    String lasthalf=competitionName.substring(competitionName.length()-2,competitionName.length());
                    viewHolder.nameView.setText(firsthalf+"\n"+lasthalf);
                }//处理名称为5,6个字符就断行
                else if (competitionName.length()==5){
                    String firsthalf=competitionName.substring(0,competitionName.length()-3);
                    String lasthalf=competitionName.substring(competitionName.length()-3,competitionName.length());
                    viewHolder.nameView.setText(firsthalf+"\n"+lasthalf);
                }else if (competitionName.length()==6){
                    String firsthalf=competitionName.substring(0,competitionName.length()-3);
                    String lasthalf=competitionName.substring(competitionName.length()-3,competitionName.length());
                    viewHolder.nameView.setText(firsthalf+"\n"+lasthalf);
                }
                else {
                    viewHolder.nameView.setText(competitionName);

                }
            }catch (Exception e){
                viewHolder.nameView.setText(competitionName);
            }
            // The first tile uses a solid background colour, clears its image and hides the
            // overlay instead of loading a picture. Later tiles load cloud_image_url into a 192 by
            // 144 target.
            if (position == 0) {
                viewHolder.imageView.setBackgroundColor(Color.parseColor("#7d5198"));
                viewHolder.imageView.setImageURI(Uri.parse(""));
                viewHolder.overlayView.setVisibility(View.GONE);
            } else {
                // The overlay is made visible again because a recycled view may have been the
                // first tile.
                viewHolder.overlayView.setVisibility(View.VISIBLE);
                ImageConfig imageConfig = new ImageConfig.Builder()
                        .setUrl(item.getCloud_image_url())
                        .setSize(192, 144)
                        .setPlaceholderResId(R.mipmap.default_diagram)
                        .setDraweeView(viewHolder.imageView)
                        .build();
                ImageLoader2.getInstance().loadImage(context, imageConfig);
            }
        }

        return convertView;
    }

    private class ViewHolder {
        SimpleDraweeView imageView;
        TextView nameView;
        LinearLayout layoutItem;
        ImageView checkIcon;
        View overlayView;
    }
}
