/*
 * Full-screen pager over image paths from the intent, opened at a given position, with an index
 * and total shown at the bottom. In remote mode (isLocal false) the top bar is hidden and a save
 * button copies the current image to external storage. In local mode a top bar offers back and
 * delete, and leaving returns the possibly shortened list as select_result. The isVideo and
 * isCache flags are passed to every PhotoPagerAdapter it builds. currentPosition is the cursor
 * shared by the page listener, saving, deleting and the index display.
 */
package com.ralreren.albatross.activity.community;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralreren.albatross.ApiUrls;
import com.ralreren.albatross.R;
import com.ralreren.albatross.activity.base.BaseActivity;
import com.ralreren.albatross.adapter.PhotoPagerAdapter;
import com.ralreren.albatross.custom.community.FixedViewPager;
import com.ralreren.albatross.custom.dialog.ConfirmDialog;
import com.ralreren.albatross.utils.ActivityNavigator;
import com.ralreren.albatross.utils.FileUtils;
import com.ralreren.albatross.utils.NetworkUtils2;
import com.ralreren.albatross.utils.StatusBarUtils;
import com.ralreren.albatross.utils.image.ImageCacheUtils;

import java.io.File;
import java.util.ArrayList;

public class PhotoPreviewActivity extends BaseActivity implements View.OnClickListener {
    private FixedViewPager viewPager;
    private PhotoPagerAdapter pagerAdapter;
    private ArrayList<String> paths;
    private RelativeLayout topLayout;
    private RelativeLayout bottomLayout;
    private ImageView backButton;
    private ImageView actionButton;
    private ImageView saveButton;
    private TextView indexText;
    private TextView countText;

    private String videoPath;
    private int currentPosition = 0;
    private boolean isLocal = false;
    private boolean isVideo = false;
    private boolean isCache = false;

    @Override public void handleArguments(Bundle savedInstanceState) {
        // These flags must be set here, before BaseActivity.onCreate reads them: no title bar, and
        // a translucent status bar.
        setUseTitleBar(false);
        enableHeaderBar();
        // paths must be non-null, because initData2 reads its size right away.
        paths = getIntent().getStringArrayListExtra("data");
        currentPosition = getIntent().getIntExtra("position", 0);
        isLocal = getIntent().getBooleanExtra("isLocal", false);
        isVideo = getIntent().getBooleanExtra("isVideo", false);
        if (isVideo) {
            videoPath = getIntent().getStringExtra("videoPath");
        }
        isCache = getIntent().getBooleanExtra("isCache", false);
    }

    @Override public int getLayoutId() {
        return R.layout.activity_photo;
    }

    @Override public void initViews() {
        // Only local mode keeps the top bar views. In remote mode topLayout, backButton and
        // actionButton stay null, which is why initListeners wires back and delete only for local
        // mode.
        if (!isLocal) {
            findViewById(R.id.layout_top).setVisibility(View.GONE);
        } else {
            topLayout = (RelativeLayout) findViewById(R.id.layout_top);
            backButton = (ImageView) findViewById(R.id.iv_back);
            actionButton = (ImageView) findViewById(R.id.iv_action);
            if (!isVideo) {
                ((TextView) findViewById(R.id.tv_title)).setText("图片预览");
            } else {
                ((TextView) findViewById(R.id.tv_title)).setText("视频预览");
            }
            // Pads the top bar so it sits below the translucent status bar.
            StatusBarUtils.fitHeaderView(this, topLayout);
        }
        viewPager = (FixedViewPager) findViewById(R.id.viewpager);
        bottomLayout = (RelativeLayout) findViewById(R.id.layout_bottom);
        indexText = (TextView) findViewById(R.id.tv_index);
        countText = (TextView) findViewById(R.id.tv_count);
        if (!isLocal) {
            saveButton = (ImageView) findViewById(R.id.iv_save);
            saveButton.setVisibility(View.VISIBLE);
        }
    }

    @Override public void initData2(LayoutInflater mInflater) {
        pagerAdapter = new PhotoPagerAdapter(this, isLocal, isVideo, isCache);
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.setPaths(paths);
        // The current item is selected only after setPaths has given the adapter its pages.
        viewPager.setCurrentItem(currentPosition);
        // The total is set here and again after each deletion.
        countText.setText(String.valueOf(paths.size()));
        updateIndexText();
    }

    @Override public void initListeners() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override public void onPageSelected(int arg0) {
                // Keeps currentPosition in step with swipes, since save and delete act on it.
                currentPosition = arg0;
                updateIndexText();
            }

            @Override public void onPageScrollStateChanged(int arg0) {

            }
        });
        if (!isLocal) {
            saveButton.setOnClickListener(this);
        } else {
            backButton.setOnClickListener(this);
            actionButton.setOnClickListener(this);
        }
    }

    /**
     * Overrides BaseActivity's dispatcher, and ids not handled here are passed on to it.
     */
    @Override public void onClick(View v) {
        // ignore rapid repeated clicks
        if (!NetworkUtils2.isFastClick()) {
            switch (v.getId()) {
                case R.id.iv_back:
                    exitPreview();
                    break;
                case R.id.iv_action:
                    showDeleteDialog();
                    break;
                case R.id.iv_save:
                    saveImage();
                    break;
                default:
                    super.onClick(v);
                    break;
            }
        }
    }

    private void updateIndexText() {
        // Displayed 1-based, so position 0 shows "1".
        indexText.setText(String.valueOf(currentPosition + 1));
    }

    private void saveImage() {
        // Target folder is the external storage root plus ApiUrls.basePath, created if missing.
        // Each save gets a new file named with the current milliseconds and ".jpg".
        String path = Environment.getExternalStorageDirectory().getPath() + ApiUrls.basePath;
        if (!FileUtils.exists(path)) {
            FileUtils.mkdirs(path);
        }
        File dest = new File(path, System.currentTimeMillis() + ".jpg");
        // use the cached copy if there is one, else fetch the image into dest
        File src = ImageCacheUtils.getCacheFile(paths.get(currentPosition));
        if (src != null) {
            FileUtils.copyFile(src, dest);
        } else {
            ImageCacheUtils.saveToFile(this, paths.get(currentPosition), dest);
        }
        // Asks the media scanner to index dest so gallery apps can list the new file.
        MediaScannerConnection.scanFile(this, new String[]{dest.toString()}, null, null);
    }

    public void playVideo() {
        ActivityNavigator.goToVideoPlayer(this, false, videoPath);
    }

    /**
     * Hides or shows the top and bottom bars together, deciding from whether the top bar is
     * currently shown.
     */
    public void toggleControls() {
        if (topLayout.isShown()) {
            topLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
        } else {
            topLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    private void showDeleteDialog() {
        final ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setTitle(getString(R.string.tips));
        // The confirm text depends on whether this preview is for a video or for images.
        confirmDialog.setContent(getString(isVideo ? R.string.dialog_community_delete_video_tip : R.string.dialog_community_delete_image_tip));
        confirmDialog.setOkText(getString(R.string.confirm));
        confirmDialog.setCallback(new ConfirmDialog.ConfirmCallback() {
            @Override public void onConfirm() {
                deleteCurrentPhoto();
                confirmDialog.dismiss();
            }

            @Override public void onCancel() {

            }
        });
        confirmDialog.show();
    }

    /**
     * Rebuilds the adapter rather than updating it. If the last page was removed the cursor steps
     * back: with 3 paths at position 2, removal leaves 2 paths, 2 equals the size, so the position
     * becomes 1 and the index shows "2". Removing the only path leaves the preview instead.
     */
    private void deleteCurrentPhoto() {
        paths.remove(currentPosition);
        if (!paths.isEmpty()) {
            pagerAdapter = new PhotoPagerAdapter(this, isLocal, isVideo, isCache);
            viewPager.setAdapter(pagerAdapter);
            pagerAdapter.setPaths(paths);
            if (currentPosition == paths.size()) {
                currentPosition--;
            }
            viewPager.setCurrentItem(currentPosition);
            updateIndexText();
            countText.setText(String.valueOf(paths.size()));
        } else {
            exitPreview();
        }
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first press of back (not an auto-repeat) runs exitPreview to set the result, and the
        // default key handling still runs afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            exitPreview();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Releases the adapter's images first. Only local mode hands the remaining paths back under
     * select_result. The screen closes with a quick fade-out and no enter animation.
     */
    public void exitPreview() {
        pagerAdapter.releaseImages();
        if (isLocal) {
            Intent data = new Intent();
            data.putStringArrayListExtra("select_result", paths);
            setResult(RESULT_OK, data);
        }
        finish();
        overridePendingTransition(0, R.anim.fade_out_quick);
    }
}
