package com.ralreren.albatross.custom.banner;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A ViewPager that draws its neighbouring pages too, so with side padding set in the layout the
 * pages show as a gallery.
 */
public class GalleryViewPager extends ViewPager {

    public GalleryViewPager(Context context) {
        this(context, null);
    }

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipToPadding(false);
        setClipChildren(false);
        setOffscreenPageLimit(2);
    }
}
