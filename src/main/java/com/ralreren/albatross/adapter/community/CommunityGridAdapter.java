/*
 * Backs a grid of remote image URLs. addImages appends URLs and refreshes the grid. getView reuses
 * a cell, loads its URL as a 200-square thumbnail through ImageLoader2, and sets a tap handler. A
 * tap opens PhotoActivity with the tapped position, isLocal false and the whole URL list, so the
 * viewer can page through every image starting from the one tapped.
 */
package com.ralreren.albatross.adapter.community;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralreren.albatross.R;
import com.ralreren.albatross.activity.PhotoActivity;
import com.ralreren.albatross.utils.AnalyticsUtil;
import com.ralreren.albatross.utils.image.ImageConfig;
import com.ralreren.albatross.utils.image.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

public class CommunityGridAdapter extends BaseAdapter {
   private Context                    context;
   private LayoutInflater             inflater;
   private ArrayList<String> imageUrls;

    @Override
    public Object getItem(int position) {

        return getUrl(position);
    }

    public CommunityGridAdapter(Context context){
        inflater = LayoutInflater.from(context);
        this.context = context;
        imageUrls = new ArrayList<>();
    }
    @Override
    public int getCount() {
        return imageUrls != null ? imageUrls.size() : 0;
    }

    public String getUrl(int position){return imageUrls.get(position);}
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new cell is inflated only when no recycled view is offered. A recycled view carries
        // its holder in the tag set below, so findViewById runs once per cell rather than on every
        // bind.
        ViewHolder holder = null;
        if (convertView == null) {
           holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.community_image_grid_item, parent,false);
            holder.image= (SimpleDraweeView) convertView.findViewById(R.id.gv_image_id);
            convertView.setTag(holder);
        } else {
           holder = (ViewHolder) convertView.getTag();
        }
        ImageLoader2.getInstance().display(context,
                new ImageConfig.Builder().setUrl(getUrl(position)).setSquareSize(200).setDraweeView(holder.image).build());

        // The listener is replaced on every bind so that a recycled cell opens the position it now
        // shows, not the position it was first built for.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtil.trackEvent("app::community::view_photo");
                Intent intent = new Intent(context, PhotoActivity.class);
                intent.putExtra("position",position);
                intent.putExtra("isLocal",false);
                intent.putStringArrayListExtra("data",imageUrls);
                context.startActivity(intent);
            }
        });
        return convertView;
    }
    private class ViewHolder {
        SimpleDraweeView image;
    }

    /**
     * Appends rather than replaces, so repeated calls grow the grid. A null list leaves the data
     * unchanged but still notifies the grid.
     */
    public void addImages(List<String> images){
        if (images!=null){
            imageUrls.addAll(images);
        }
        notifyDataSetChanged();
    }
}
