/*
 * Lays out thumbnails as equal squares sized from the screen width and opens PhotoPreviewActivity
 * when one is tapped. cacheEnabled is set at construction. It decides whether each base URI is
 * loaded as a URL or as a file path, and whether the preview intent carries an isCache flag.
 * photoUris keeps the base URIs in list order, so a row's adapter position indexes the same image
 * in the preview list.
 */
package com.ralreren.albatross.adapter.community;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ralreren.albatross.R;
import com.ralreren.albatross.activity.community.PhotoPreviewActivity;
import com.ralreren.albatross.entity.community.ThumbnailImageBean;
import com.ralreren.albatross.utils.AnalyticsUtil;
import com.ralreren.albatross.utils.DensityUtils;
import com.ralreren.albatross.utils.NetworkUtils2;
import com.ralreren.albatross.utils.image.ImageConfig;
import com.ralreren.albatross.utils.image.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

class ThumbnailGridAdapter extends BaseQuickAdapter<ThumbnailImageBean, BaseViewHolder> {
    private Context context;
    private ArrayList<String> photoUris;
    private int imageSize;

    /**
     * The constructor always overwrites this default.
     */
    private boolean cacheEnabled = Boolean.FALSE;

    ThumbnailGridAdapter(Context context, List<ThumbnailImageBean> thumbnailUris, boolean cacheEnabled) {
        super(R.layout.community_image_grid_item, thumbnailUris);
        this.context = context;
        photoUris = new ArrayList<>();

        // A null list is tolerated here: photoUris stays empty and no URIs are copied.
        if (null != thumbnailUris) {
            for (ThumbnailImageBean imageBean : thumbnailUris) {
                photoUris.add(imageBean.getThumbnailBaseUri());
            }
        }
        this.cacheEnabled = cacheEnabled;
        // Side length = (screen width − 28dp) / 2.5, cut to an int. For a 1080px screen at 3px per
        // dp: (1080 − 84) / 2.5 = 398.4, so each image is 398px.
        imageSize = (int) ((NetworkUtils2.getScreenWidth(this.context) - DensityUtils.dip2px(this.context,
                28.0F)) / 2.5F);
    }

    protected void bindThumbnail(final BaseViewHolder holder, ThumbnailImageBean thumbnail) {
        final SimpleDraweeView gridImage = holder.getView(R.id.gv_image_id);
        // Every bind sets the square size, so a view's layout never depends on its earlier
        // content.
        ViewGroup.LayoutParams lp = gridImage.getLayoutParams();
        lp.width = imageSize;
        lp.height = imageSize;
        gridImage.setLayoutParams(lp);

        // Without the cache flag the URI is loaded as a network URL; with it, the same string is
        // loaded as a local file path. Both use square size 200.
        if (!cacheEnabled) {
            ImageLoader2.getInstance().loadImage(context, new ImageConfig.Builder()
                    .setUrl(getItem(holder.getAdapterPosition()).getThumbnailBaseUri())
                    .setSquareSize(200)
                    .setDraweeView(gridImage)
                    .build());
        } else {
            ImageLoader2.getInstance().loadImage(context, new ImageConfig.Builder()
                    .setFilePath(getItem(holder.getAdapterPosition()).getThumbnailBaseUri())
                    .setSquareSize(200)
                    .setDraweeView(gridImage)
                    .build());
        }

        gridImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtil.trackEvent("app::community::view_photo");
                Intent intent = new Intent(context, PhotoPreviewActivity.class);
                // Read when tapped, so it matches the row's current place in photoUris.
                intent.putExtra("position", holder.getAdapterPosition());
                intent.putExtra("isLocal", false);
                // isCache is added only when true, so the preview sees no such extra for uncached
                // grids.
                if (cacheEnabled) intent.putExtra("isCache", true);
                intent.putStringArrayListExtra("data", photoUris);
                context.startActivity(intent);
            }
        });
    }

    @Override
    protected void convert(BaseViewHolder holder, ThumbnailImageBean item) {
        bindThumbnail(holder, item);
    }
}
