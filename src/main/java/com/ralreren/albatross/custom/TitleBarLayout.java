/*
 * Builds a screen's content view in code: a vertical LinearLayout that inflates the shared
 * title-bar layout and then the given screen layout beneath it. The constructor looks up the bar's
 * views once by id and keeps them in fields. The getters hand these views to the caller, which
 * sets their text, images, visibility and clicks; nothing here sets any content or listener.
 */
package com.ralreren.albatross.custom;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreren.albatross.R;

/**
 * A screen's root: the title bar (left, middle or community tabs, right) above the screen's own
 * layout, which fills the rest.
 */
public class TitleBarLayout extends LinearLayout {

    /**
     * Each field holds the view found by id in the constructor. If an id is absent from both
     * inflated layouts, findViewById gives null, and the getter returns that null.
     */
    private View header_bar;
    private View leftLayout, middleLayout, rightLayout, middleCommunityLayout;
    private View newsLayout, tagsLayout, newsArrow, tagsArrow;
    private TextView newsText, tagsText, leftTv, rightTv, middleTv;
    private ImageView leftImg, rightImg, middleImg;

    public TitleBarLayout(Activity activity, int layoutId) {
        super(activity);
        // Vertical orientation is what places the bar above the screen layout, since both
        // inflations attach to this view in call order.
        setOrientation(VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(activity);
        // The title bar is inflated first, so it becomes the top child.
        inflater.inflate(R.layout.title_bar_layout, this, true);
        // The screen layout is inflated into this same view. The lookups below therefore search
        // both layouts, with the bar added first.
        inflater.inflate(layoutId, this, true);
        header_bar = findViewById(R.id.header_bar);
        leftLayout = findViewById(R.id.left);
        middleLayout = findViewById(R.id.middle);
        rightLayout = findViewById(R.id.right);
        middleCommunityLayout = findViewById(R.id.middle_community);
        newsLayout = findViewById(R.id.news_layout);
        tagsLayout = findViewById(R.id.tags_layout);
        newsArrow = findViewById(R.id.news_arrow);
        tagsArrow = findViewById(R.id.tags_arrow);
        // These casts expect each id to be a TextView or ImageView in the layout; any other view
        // type throws ClassCastException here.
        newsText = (TextView) findViewById(R.id.news_text);
        tagsText = (TextView) findViewById(R.id.tags_text);
        leftTv = (TextView) findViewById(R.id.left_tv);
        rightTv = (TextView) findViewById(R.id.right_tv);
        middleTv = (TextView) findViewById(R.id.middle_tv);
        leftImg = (ImageView) findViewById(R.id.left_img);
        rightImg = (ImageView) findViewById(R.id.right_img);
        middleImg = (ImageView) findViewById(R.id.middle_img);
    }

    public View getHeader_bar() {
        return header_bar;
    }

    public View getLeftLayout() {
        return leftLayout;
    }

    public View getMiddleLayout() {
        return middleLayout;
    }

    public View getRightLayout() {
        return rightLayout;
    }

    public View getMiddleCommunityLayout() {
        return middleCommunityLayout;
    }

    public View getNewsLayout() {
        return newsLayout;
    }

    public View getTagsLayout() {
        return tagsLayout;
    }

    public View getNewsArrow() {
        return newsArrow;
    }

    public View getTagsArrow() {
        return tagsArrow;
    }

    public TextView getNewsText() {
        return newsText;
    }

    public TextView getTagsText() {
        return tagsText;
    }

    public TextView getLeftTv() {
        return leftTv;
    }

    public ImageView getLeftImg() {
        return leftImg;
    }

    public TextView getRightTv() {
        return rightTv;
    }

    public ImageView getRightImg() {
        return rightImg;
    }

    public TextView getMiddleTv() {
        return middleTv;
    }

    public ImageView getMiddleImg() {
        return middleImg;
    }
}
