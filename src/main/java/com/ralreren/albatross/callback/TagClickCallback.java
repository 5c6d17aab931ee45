/*
 * Callback for a click on a view at a position within a TagLayout.
 */
package com.ralreren.albatross.callback;

import android.view.View;

import com.ralreren.albatross.custom.community.TagLayout;

public interface TagClickCallback {
    void onTagClick(TagLayout tagLayout, View v, int position);
}
