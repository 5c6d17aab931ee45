package com.ralreren.albatross.utils.image;

import android.content.Context;

/**
 * The app's image loader: load, loadImage and display all apply an ImageConfig to its drawee
 * view through Fresco.
 */
public class ImageLoader2 {

    private static final ImageLoader2 instance = new ImageLoader2();

    private final ImageLoader loader = new FrescoImageLoader();

    public static ImageLoader2 getInstance() {
        return instance;
    }

    public void load(Context context, ImageConfig config) {
        loader.load(context, config);
    }

    public void loadImage(Context context, ImageConfig config) {
        loader.load(context, config);
    }

    public void display(Context context, ImageConfig config) {
        loader.load(context, config);
    }
}
