/*
 * Shows a moment's thumbnails as fixed-size images and opens PhotoPreviewActivity when one is
 * tapped. The constructor copies each thumbnail's base URI into photoUris in list order. This lets
 * the tapped row's adapter position index the same image in the list sent to the preview.
 */
package com.ralreren.albatross.adapter.community;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ralreren.albatross.R;
import com.ralreren.albatross.activity.community.PhotoPreviewActivity;
import com.ralreren.albatross.entity.community.ThumbnailImageBean;
import com.ralreren.albatross.utils.AnalyticsUtil;
import com.ralreren.albatross.utils.image.ImageConfig;
import com.ralreren.albatross.utils.image.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

class RecommendImageAdapter extends BaseQuickAdapter<ThumbnailImageBean, BaseViewHolder> {
    private Context context;
    private ArrayList<String> photoUris;

    /**
     * The list is iterated directly, so it must not be null; RecentMomentAdapter only builds this
     * adapter for a non-empty list.
     */
    RecommendImageAdapter(Context context, List<ThumbnailImageBean> thumbnailUris) {
        super(R.layout.community_recommend_image_grid_item, thumbnailUris);
        this.context = context;
        photoUris = new ArrayList<>();

        for (ThumbnailImageBean imageBean : thumbnailUris) {
            photoUris.add(imageBean.getThumbnailBaseUri());
        }
    }

    protected void bindImage(final BaseViewHolder holder, ThumbnailImageBean thumbnail) {
        final SimpleDraweeView gridImage = holder.getView(R.id.moment_gv_image_id);

        // The URL comes from the item at the holder's current adapter position, loaded at square
        // size 162.
        ImageLoader2.getInstance().loadImage(context, new ImageConfig.Builder()
                .setUrl(getItem(holder.getAdapterPosition()).getThumbnailBaseUri())
                .setSquareSize(162)
                .setDraweeView(gridImage)
                .build());

        gridImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtil.trackEvent("app::community::view_photo");
                Intent intent = new Intent(context, PhotoPreviewActivity.class);
                // The position is read when tapped and points into photoUris, the full list passed
                // as "data", so the preview starts at the tapped image.
                intent.putExtra("position", holder.getAdapterPosition());
                intent.putExtra("isLocal", false);
                intent.putStringArrayListExtra("data", photoUris);
                context.startActivity(intent);

            }
        });

    }

    @Override
    protected void convert(BaseViewHolder holder, ThumbnailImageBean item) {
        bindImage(holder, item);
    }
}
