/*
 * Shows a paged intro where the indicator image under each page marks the page on screen, and
 * tapping the start view opens MainActivity and records in shared preferences that the intro has
 * been seen. initPages pairs each child of the scroll layout with the image at the same index in
 * the bottom bar, then registers the activity for page changes, which reach selectPage through
 * onPageSelected.
 */
package com.ralreren.albatross.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralreren.albatross.R;
import com.ralreren.albatross.custom.FristSplashLayout;
import com.ralreren.albatross.custom.PageChangeListener;
import com.ralreren.albatross.utils.image.ImageCompressor;
import com.ralreren.albatross.utils.login.SharedPrefs;

/**
 * 引导页 滚动切换页面
 */
public class GuideActivity extends Activity implements PageChangeListener {

    private int currentPage;
    private int pageCount;
    private ImageView[] pageIndicators;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_guide);
        initPages();
    }

    private void initPages() {
        FristSplashLayout scrollLayout = (FristSplashLayout) findViewById(R.id.ScrollLayout);
        LinearLayout bottomLayout = (LinearLayout) findViewById(R.id.llayout);
        findViewById(R.id.layout_start).setOnClickListener(startClickListener);
        // One indicator per page, so the bottom bar must hold at least as many ImageView children
        // as there are pages, and there must be at least one page, because index 0 is disabled
        // below.
        pageCount = scrollLayout.getChildCount();
        pageIndicators = new ImageView[pageCount];
        for (int i = 0; i < pageCount; i++) {
            pageIndicators[i] = (ImageView) bottomLayout.getChildAt(i);
            // Enabled means "not current"; only the indicator of the page on screen is left
            // disabled.
            pageIndicators[i].setEnabled(true);
            pageIndicators[i].setTag(i);
        }
        currentPage = 0;
        pageIndicators[currentPage].setEnabled(false);
        scrollLayout.setPageChangeListener(this);
    }

    @Override
    public void onPageSelected(int page) {
        selectPage(page);
    }

    /**
     * 底部指示器，选中当前页面
     */
    private void selectPage(int page) {
        // Out-of-range or repeated pages are ignored; with 3 pages, moving from 0 to 2 re-enables
        // indicator 0, disables indicator 2 and stores 2.
        if(page<0||page>pageCount-1|| currentPage==page){
            return;
        }
        pageIndicators[currentPage].setEnabled(true);
        pageIndicators[page].setEnabled(false);
        currentPage = page;
    }

    private View.OnClickListener startClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_start:
                    startActivity(new Intent(GuideActivity.this,MainActivity.class));
                    GuideActivity.this.finish();
                    // finish() only schedules teardown, so the preference write and indicator
                    // recycling that follow still run on live views.
                    finishGuide();
                    break;
            }
        }
    };


    private void finishGuide(){
        SharedPrefs.putBoolean(GuideActivity.this, "file_user_data", "first_into", false);
        for(ImageView imageView : pageIndicators){
            ImageCompressor.recycleView(imageView);
        }
    }
}
