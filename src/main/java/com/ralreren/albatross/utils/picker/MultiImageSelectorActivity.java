/*
 * Hosts an image-picking grid fragment and keeps the list of chosen file paths, which is returned
 * to the caller under select_result. onCreate reads the limit, mode, camera flag and preselected
 * paths from the launching intent and passes them to the fragment in a bundle. The fragment
 * reports picks through the ImageCallback methods. Single picks and camera captures finish at
 * once, while multi picks add or remove paths and refresh the commit button and count through
 * updateSelection. confirmSelection finishes with the list once at least one path is chosen.
 */
package com.ralreren.albatross.utils.picker;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.ralreren.albatross.R;
import com.ralreren.albatross.utils.AnalyticsUtil;
import com.ralreren.albatross.utils.StatusBarUtils;
import com.ralreren.albatross.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * 多图片选择
 */
public class MultiImageSelectorActivity extends AppCompatActivity implements MultiImageSelectorFragment.ImageCallback {

    private ArrayList<String> selectedPaths = new ArrayList<>();

    private int maxSelectCount = 9;

    private MultiImageSelectorFragment imageFragment = null;
    private boolean showCamera = Boolean.TRUE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mis_activity_default);

        // The first child of the content frame is the inflated layout; on API 14 and up it is set
        // to fit system windows, so it is padded for the system bars under the coloured status
        // bar.
        ViewGroup contentFrameLayout = (ViewGroup) findViewById(android.R.id.content);
        View parentView = contentFrameLayout.getChildAt(0);
        if (parentView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            parentView.setFitsSystemWindows(true);
        }
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.purple_title));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // 改变所有Android 默认 左上返回键
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        Intent intent = getIntent();

        // 最大可选数量
        maxSelectCount = intent.getIntExtra("max_select_count", 9);
        int mode = intent.getIntExtra("select_count_mode", 1);
        boolean cameraEnabled = intent.getBooleanExtra("show_camera", true);
        // Preselected paths are taken only in mode 1; in other modes the list starts empty.
        if (mode == 1) {
            if (intent.hasExtra("default_list")) {
                selectedPaths = intent.getStringArrayListExtra("default_list");
            }
        }

        // Runs before the fragment exists, so its only effect here is clearing an empty list.
        updateSelection(selectedPaths);

        // On recreation the fragment manager restores the fragment, so it is looked up by its
        // container id instead of being added twice.
        if (savedInstanceState == null) {
            Bundle fragmentBundle = new Bundle();
            fragmentBundle.putInt("max_select_count", maxSelectCount);
            fragmentBundle.putInt("select_count_mode", mode);
            fragmentBundle.putBoolean("show_camera", cameraEnabled);
            fragmentBundle.putStringArrayList("default_list", selectedPaths);

            imageFragment = (MultiImageSelectorFragment) Fragment
                    .instantiate(this, MultiImageSelectorFragment.class.getName(), fragmentBundle);
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.image_grid, imageFragment)
                    .commit();
        } else {
            imageFragment = (MultiImageSelectorFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.image_grid);
        }

        // 返回按钮
        findViewById(R.id.left_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        // imageFragment must be set by this point, by either branch above, since its listener is
        // read here.
        findViewById(R.id.cancel).setOnClickListener(imageFragment.categoryClickListener);
    }

    // 更新按钮
    private void updateSelection(ArrayList<String> resultList) {
        // A null or empty list disables the commit button, clears selectedPaths and shows a count
        // of 0. A non-empty list enables the button and shows its size but is not stored. For
        // example, with two preselected paths and a third picked, the count shows 3.
        int count = 0;
        if (resultList != null && resultList.size() > 0) {
            count = resultList.size();
            if (imageFragment != null && imageFragment.isAdded()) {
                imageFragment.setCommitEnabled(true);
            }
        } else {
            selectedPaths.clear();
            if (imageFragment != null && imageFragment.isAdded()) {
                imageFragment.setCommitEnabled(false);
            }
        }

        if (imageFragment != null && imageFragment.isAdded()) {
            imageFragment.updateCountText(count);
        }
    }

    // 完成按钮
    public void confirmSelection() {
        // With no path chosen, the user gets a toast and the screen stays open.
        if (selectedPaths == null || selectedPaths.size() == 0) {
            ToastUtils.show(this, getString(R.string.picture_selector_count));
        } else {
            AnalyticsUtil.trackEvent("app::photopicker::photo");

            Intent data = new Intent();
            data.putStringArrayListExtra("select_result", selectedPaths);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onSingleImageSelected(String path) {
        Intent data = new Intent();
        selectedPaths.add(path);
        data.putStringArrayListExtra("select_result", selectedPaths);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onImageSelected(String path) {
        // The contains check keeps a path from being listed twice when it is reported again.
        if (!selectedPaths.contains(path)) {
            selectedPaths.add(path);
        }
        updateSelection(selectedPaths);
    }

    @Override
    public void onImageDeselected(String path) {
        if (selectedPaths.contains(path)) {
            selectedPaths.remove(path);
        }
        updateSelection(selectedPaths);
    }

    @Override
    public void onCameraCaptured(File imageFile) {
        // A null file leaves the screen open; otherwise the media scanner broadcast asks the
        // system to index the new file before its path is returned.
        if (imageFile != null) {
            // notify system the image has change
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(imageFile)));

            Intent data = new Intent();
            selectedPaths.add(imageFile.getAbsolutePath());
            data.putStringArrayListExtra("select_result", selectedPaths);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onImagesConfirmed(ArrayList<String> resultList) {
        updateSelection(resultList);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void setSelectedPaths(ArrayList<String> selectedPaths) {
        this.selectedPaths = selectedPaths;
    }
}
