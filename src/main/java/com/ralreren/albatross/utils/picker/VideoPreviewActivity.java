/*
 * Shows a thumbnail of one video passed in through intent extras, plays it on request and hands
 * its path back to the caller as a RESULT_OK result. handleArguments reads the "videoPath" and
 * "id" extras, initViews binds the views, initData2 draws the thumbnail into the image view bound
 * there, and onClick routes the three buttons.
 */
package com.ralreren.albatross.utils.picker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreren.albatross.R;
import com.ralreren.albatross.activity.base.BaseActivity;
import com.ralreren.albatross.utils.ActivityNavigator;
import com.ralreren.albatross.utils.NetworkUtils2;
import com.ralreren.albatross.utils.StatusBarUtils;
import com.ralreren.albatross.utils.picker.utils.ImageFileUtils;

public class VideoPreviewActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView chooseButton;
    private ImageView playButton;
    private ImageView photoView;
    private String videoPath;
    private long videoId;
    @Override
    public void handleArguments(Bundle bundle) {
        setUseTitleBar(false);
        enableHeaderBar();
        videoPath = getIntent().getStringExtra("videoPath");
        // An id of 0, which is also the default when the extra is missing, makes initData2 fall
        // back to the path.
        videoId = getIntent().getLongExtra("id", 0L);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_videopicker_preview;
    }

    @Override
    public void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        chooseButton = (TextView) findViewById(R.id.tv_choose);
        photoView = (ImageView) findViewById(R.id.iv_photo);
        playButton = (ImageView) findViewById(R.id.iv_play);
        StatusBarUtils.applyStatusBarPadding(this, findViewById(R.id.layout_top));
    }

    @Override
    public void initData2(LayoutInflater inflater) {
        // The media store id is preferred for the thumbnail; with id 0 the thumbnail is built from
        // the file path instead.
        if (videoId!=0){
            photoView.setImageBitmap(ImageFileUtils.getThumbnail(this,videoId));
        }else {
            photoView.setImageBitmap(ImageFileUtils.getThumbnail(this,videoPath));
        }

    }

    @Override
    public void initListeners() {
        backButton.setOnClickListener(this);
        chooseButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Taps are dropped whenever NetworkUtils2.isFastClick reports a fast repeat, before any
        // button is handled.
        if (NetworkUtils2.isFastClick()) {
            return;
        }
        int id = v.getId();
        switch (id){
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_choose:
                returnSelectedVideo();
                break;
            case R.id.iv_play:
                ActivityNavigator.goToVideoPlayer(this,false,videoPath);
                break;
            default:
                // Ids other than the three buttons go to the base class handler.
                super.onClick(v);
                break;
        }
    }
    /**
     * Returns the same path it received, under the same "videoPath" key, then closes the screen.
     */
    private void returnSelectedVideo() {
        Intent intent = new Intent();
        intent.putExtra("videoPath", videoPath);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
