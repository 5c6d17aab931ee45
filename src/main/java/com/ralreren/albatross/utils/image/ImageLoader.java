/*
 * Base type for loaders that show an ImageConfig's image in its view.
 */
package com.ralreren.albatross.utils.image;

import android.content.Context;

abstract class ImageLoader {
    public abstract void load(Context context, ImageConfig config);
}
