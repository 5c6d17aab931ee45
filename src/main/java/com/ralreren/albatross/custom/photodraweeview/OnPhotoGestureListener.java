/*
 * Receives the drags, flings and pinch steps that PhotoViewTouchHandler recognises;
 * PhotoDraweeView implements it to move and zoom.
 */
package com.ralreren.albatross.custom.photodraweeview;

/**
 * Gestures found by {@link PhotoViewTouchHandler}.
 */
public interface OnPhotoGestureListener {
    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX, float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);

    void onScaleEnd();
}
