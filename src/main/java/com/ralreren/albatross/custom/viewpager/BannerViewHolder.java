/*
 * Holds one banner page's image view. createView must run before updateUI, because updateUI loads
 * the URL into the view that createView made; the image is centre-cropped to fill the page.
 */
package com.ralreren.albatross.custom.viewpager;

import android.content.Context;
import android.view.View;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A banner page showing the image at a URL.
 */
public class BannerViewHolder {

    private SimpleDraweeView imageView;

    public View createView(Context context) {
        imageView = new SimpleDraweeView(context);
        imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        return imageView;
    }

    /**
     * Only the URL is used; the context and the position are ignored.
     */
    public void updateUI(Context context, int position, String url) {
        imageView.setImageURI(url);
    }
}
