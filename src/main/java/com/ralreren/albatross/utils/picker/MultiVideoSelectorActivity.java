/*
 * Hosts MultiVideoSelectorFragment on a toolbar screen and returns chosen or recorded video paths
 * to its caller under select_result. A tapped video opens VideoPreviewActivity with request code
 * 1. A confirmed preview or a recorded path is appended to selectedPaths and set as the OK result,
 * and the activity finishes. Every resume after the first asks the attached fragment to reload its
 * videos.
 */
package com.ralreren.albatross.utils.picker;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.ralreren.albatross.R;
import com.ralreren.albatross.utils.LogUtils;
import com.ralreren.albatross.utils.StatusBarUtils;
import com.ralreren.albatross.utils.ToastUtils;

import java.util.ArrayList;

/**
 * 多视频选择
 */
public class MultiVideoSelectorActivity extends AppCompatActivity implements MultiVideoSelectorFragment.Callback2 {

    private ArrayList<String> selectedPaths = new ArrayList<>();

    private MultiVideoSelectorFragment videoFragment = null;

    private boolean isFirstResume = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTheme(R.style.MIS_NO_ACTIONBAR);
        setContentView(R.layout.mvs_activity_default);

        ViewGroup contentView = (ViewGroup) findViewById(Window.ID_ANDROID_CONTENT);
        View rootView = contentView.getChildAt(0);

        if (rootView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            rootView.setFitsSystemWindows(true);
        }
        StatusBarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.purple_title));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
        }


        boolean showCamera = getIntent().getBooleanExtra("show_camera", true);
        // The fragment is created and added only on first launch. After recreation, the restored
        // fragment is looked up from the fragment manager instead.
        if (savedInstanceState == null) {

            Bundle bundle = new Bundle();
            bundle.putBoolean("show_camera", showCamera);
            // selectedPaths is still empty at this point, so the fragment starts with no preset
            // selection.
            bundle.putStringArrayList("default_list", selectedPaths);
            videoFragment = (MultiVideoSelectorFragment) Fragment.instantiate(this, MultiVideoSelectorFragment.class.getName(), bundle);
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.image_grid, videoFragment)
                    .commit();
        } else {
            videoFragment = (MultiVideoSelectorFragment) getSupportFragmentManager().findFragmentById(R.id.image_grid);
        }



        // The back image cancels with RESULT_CANCELED and no data.
        findViewById(R.id.left_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MultiVideoSelectorActivity.this.setResult(RESULT_CANCELED);
                MultiVideoSelectorActivity.this.finish();
            }
        });

        if (videoFragment != null) {
            // The cancel view opens the fragment's folder list; it is wired only when a fragment
            // was created or found.
            findViewById(R.id.cancel).setOnClickListener(videoFragment.categoryClickListener);
        }
    }

    private void clearIfEmpty(ArrayList<String> result) {
        // Empties the selection when the fragment reports a null or empty list; a non-empty report
        // leaves selectedPaths as it is.
        if (result == null || result.size() <= 0) {
            selectedPaths.clear();
        }
    }


    @Override
    public void onVideoSelected(String path, long duration) {
        Intent intent = new Intent(this, VideoPreviewActivity.class);
        intent.putExtra("videoPath", path);
        // The duration travels under the key id.
        intent.putExtra("id", duration);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onVideoRecorded(String path) {
        LogUtils.debug("MultiVideoSelectorActivity onCameraRecord =" + path);
        // An empty path is reported with a toast, and the screen stays open.
        if (!TextUtils.isEmpty(path)) {
            Intent intent = new Intent();
            this.selectedPaths.add(path);
            intent.putStringArrayListExtra("select_result", this.selectedPaths);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            ToastUtils.show(this, "视频不存在");
        }

    }

    @Override
    public void onVideosSelected(ArrayList<String> resultList) {
        clearIfEmpty(resultList);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {//视频预览
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent();
                // The path comes from the returned videoPath extra; a cancelled preview leaves the
                // screen open for another choice.
                this.selectedPaths.add(data.getStringExtra("videoPath"));
                intent.putStringArrayListExtra("select_result", selectedPaths);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume comes right after onCreate, so only later ones, such as returning from
        // the preview, reload the videos, and only while the fragment is attached.
        if (!isFirstResume) {
            if (null != videoFragment && videoFragment.isAdded()) {
                videoFragment.reloadVideos();
            }
        } else {
            isFirstResume = false;
        }
    }

}
