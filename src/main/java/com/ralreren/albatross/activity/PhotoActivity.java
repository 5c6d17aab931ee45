/*
 * Full-screen photo pager fed by the intent's data list of paths and its starting position. In
 * local mode the title bar stays, and its right button deletes the current photo. Otherwise the
 * header bar is turned off and a save button copies the current photo into external storage. Page
 * changes keep position and the index text in step, and leaving through the left button returns
 * the remaining paths as select_result with RESULT_OK.
 */
package com.ralreren.albatross.activity;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreren.albatross.ApiUrls;
import com.ralreren.albatross.R;
import com.ralreren.albatross.adapter.community.PhotoPagerAdapter;
import com.ralreren.albatross.custom.community.FixedViewPager;
import com.ralreren.albatross.utils.NetworkUtils2;
import com.ralreren.albatross.utils.FileUtils;
import com.ralreren.albatross.utils.image.ImageCacheUtils;

import java.io.File;
import java.util.ArrayList;

public class PhotoActivity extends BaseActivity implements View.OnClickListener {
    private FixedViewPager viewPager;
    private PhotoPagerAdapter pagerAdapter;
    private TextView indexText, countText;
    private ImageView saveButton;
    private ArrayList<String> photoPaths;
    private int position = 0;
    private boolean isLocal = Boolean.FALSE;

    @Override
    public void initData2(Bundle savedInstanceState) {
        // The data extra must be present, because a null list makes initViews throw on size().
        photoPaths = getIntent().getStringArrayListExtra("data");
        position = getIntent().getIntExtra("position", 0);
        isLocal = getIntent().getBooleanExtra("isLocal", false);
        if (!isLocal) {
            // This must happen in initData2, since onCreate reads the header bar flag right after
            // it; without a title bar setRightImage would fail, which is why it is called only in
            // local mode.
            setHeaderBarEnabled(false);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_photo;
    }

    @Override
    public void findViews() {
        viewPager = (FixedViewPager) findViewById(R.id.viewpager);
        indexText = (TextView) findViewById(R.id.tv_index);
        countText = (TextView) findViewById(R.id.tv_count);
        // The save button is looked up only in remote mode, so it stays null in local mode, and
        // setListeners guards it with the same check.
        if (!isLocal) {
            saveButton = (ImageView) findViewById(R.id.iv_save);
            saveButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initViews(LayoutInflater inflater) {
        if (isLocal) {
            setRightImage(R.drawable.ic_del_selector);
        }
        pagerAdapter = new PhotoPagerAdapter(this, isLocal);
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.setPhotos(photoPaths);
        // Set after setPhotos so the starting index exists in the adapter.
        viewPager.setCurrentItem(position);
        countText.setText(String.valueOf(photoPaths.size()));
        // The index shows position plus one, so position 0 of 3 photos shows 1 beside a count of
        // 3.
        updateIndexText();
    }

    @Override
    public void setListeners() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The parameter shadows the field, hence the qualified name.
                PhotoActivity.this.position = position;
                updateIndexText();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        if (!isLocal) {
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!NetworkUtils2.isFastDoubleClick()) {
                        savePhoto();
                    }
                }
            });
        }
    }

    private void updateIndexText() {
        indexText.setText(String.valueOf(position + 1));
    }

    private void savePhoto() {
        String savePath = Environment.getExternalStorageDirectory().getPath() + ApiUrls.basePath;
        if (!FileUtils.exists(savePath)) {
            FileUtils.mkdirs(savePath);
        }
        // Named after the current time in milliseconds with a jpg suffix.
        File saveFile = new File(savePath, System.currentTimeMillis() + ".jpg");
        // A cached file is copied directly; without one, ImageCacheUtils.saveToFile is given the
        // path and asked to write into saveFile.
        File file = ImageCacheUtils.getCacheFile(photoPaths.get(position));
        if (file != null) {
            FileUtils.copyFile(file, saveFile);
        } else {
            ImageCacheUtils.saveToFile(PhotoActivity.this, photoPaths.get(position), saveFile);
        }
        // Scanning registers the new file with the media store so gallery apps can list it.
        MediaScannerConnection.scanFile(PhotoActivity.this,
                new String[]{saveFile.toString()},
                null,
                null);
    }

    @Override
    protected void onRightClick() {
        // Removes the current path and binds a new adapter. Deleting the last item steps back:
        // with 3 photos at position 2, the list shrinks to 2, position equals size and becomes 1.
        // Deleting position 0 keeps position 0, which now shows the former second photo. An empty
        // list returns through onLeftClick.
        photoPaths.remove(position);
        if (!photoPaths.isEmpty()) {
            pagerAdapter = new PhotoPagerAdapter(this, isLocal);
            viewPager.setAdapter(pagerAdapter);
            pagerAdapter.setPhotos(photoPaths);
            if (position == photoPaths.size()) {
                position = position - 1;
            }
            viewPager.setCurrentItem(position);
            updateIndexText();
            countText.setText(String.valueOf(photoPaths.size()));
        } else {
            onLeftClick();
        }
    }

    @Override
    protected void onLeftClick() {
        // Returns the list, possibly shortened by deletions, instead of only finishing.
        returnSelection();
    }

    /**
     * 返回已选择的图片地址
     */
    public void returnSelection() {
        Intent intent = new Intent();
        intent.putStringArrayListExtra("select_result", photoPaths);
        setResult(RESULT_OK, intent);
        finish();
    }

}
