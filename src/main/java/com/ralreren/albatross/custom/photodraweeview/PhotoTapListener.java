package com.ralreren.albatross.custom.photodraweeview;

import android.view.View;

/**
 * A single tap on a {@link PhotoDraweeView}; x and y are fractions (0..1) of the view's size.
 */
public interface PhotoTapListener {
    void onPhotoTap(View view, float x, float y);
}
