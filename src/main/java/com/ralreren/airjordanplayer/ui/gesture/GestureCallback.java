package com.ralreren.airjordanplayer.ui.gesture;

import android.view.MotionEvent;

/**
 * Receives the player's touch gestures from GestureDetector; every method does nothing here.
 * Scroll increments are the offset since finger down as a fraction of the view: vertical ones
 * (left or right half) positive upwards, horizontal ones positive to the right.
 */
public class GestureCallback {
    public void onDown() {
    }

    public void onDoubleFingersDown() {
    }

    public void onDoubleFingersUp() {
    }

    public void onSingleTapUp() {
    }

    public void onDoubleTap() {
    }

    public void onLongPress() {
    }

    public void onRightScroll(float incremental) {
    }

    public void onLeftScroll(float incremental) {
    }

    public void onLandscapeScroll(float incremental) {
    }

    public void onLandscapeScrollFinish(float incremental) {
    }

    public void onMiddleSingleFingerUp() {
    }

    public void onMiddleSingleFingerDown() {
    }

    public void onTouchEventUp() {
    }

    public void onTouch(MotionEvent ev) {
    }
}
