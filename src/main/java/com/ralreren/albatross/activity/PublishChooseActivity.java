/*
 * Shows a chooser that animates in and leads either to a text post or, through the photo picker,
 * to a post with photos. The photo route first checks storage read permission, requesting it with
 * code 101 and reopening the picker once it is granted. The picker reports back under request code
 * 1, and the chosen paths go to the publish screen. Tapping the root or bottom area closes the
 * chooser.
 */
package com.ralreren.albatross.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ralreren.albatross.R;
import com.ralreren.albatross.utils.picker.PhotoPicker;
import com.ralreren.albatross.utils.AnalyticsUtil;
import com.ralreren.albatross.utils.ActivityNavigator;

import java.util.ArrayList;

public class PublishChooseActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout layoutRoot;
    private RelativeLayout layoutBottom;
    private RelativeLayout layoutText;
    private RelativeLayout layoutImage;
    /**
     * Null until the picker returns; passed back as the preselection when the picker is opened
     * again.
     */
    private ArrayList<String> selectedPaths; //选中的照片列表


    @Override
    public void initData2(Bundle savedInstanceState) {
        setHeaderBarEnabled(false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_publish_choose;
    }

    @Override
    public void findViews() {
        layoutText = (RelativeLayout) findViewById(R.id.layout_text);
        layoutImage = (RelativeLayout) findViewById(R.id.layout_image);
        layoutRoot = (RelativeLayout) findViewById(R.id.layout_root);
        layoutBottom = (RelativeLayout) findViewById(R.id.layout_bottom);
    }

    @Override
    public void initViews(LayoutInflater inflater) {
        // Plays publish_choose_show on the button group when the screen opens.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.publish_choose_show);
        findViewById(R.id.layout_button).startAnimation(animation);
    }

    @Override
    public void setListeners() {
        layoutText.setOnClickListener(this);
        layoutImage.setOnClickListener(this);
        layoutRoot.setOnClickListener(this);
        layoutBottom.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_text:
                AnalyticsUtil.trackEvent("app::publish_choose::text");
                // Text posts skip the picker; the chooser finishes so that backing out of the
                // publish screen does not return here.
                ActivityNavigator.goToPublish(this, null, 1, null);
                finish();
                break;
            case R.id.layout_image:
                //open image picker
                AnalyticsUtil.trackEvent("app::publish_choose::photo");
                openPhotoPicker();
                break;
            case R.id.layout_root:
            case R.id.layout_bottom:
                finish();
                break;
        }
    }

    private void openPhotoPicker() {
        // The runtime check applies from Jelly Bean, the level that added READ_EXTERNAL_STORAGE.
        // Without it, the picker opens only after onRequestPermissionsResult sees a grant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            String permission = "android.permission.READ_EXTERNAL_STORAGE";
            String rationale = getString(R.string.permission_rationale);
            int requestCode = 101;
            requestPermissionWithRationale(permission, rationale, requestCode);
        } else {
            // Multi-select with camera, capped at 9 and preloaded with any earlier selection;
            // request code 1 is read in onActivityResult.
            PhotoPicker imagePicker = PhotoPicker.getInstance();
            imagePicker.setShowCamera(true);
            imagePicker.setMaxCount(9);
            imagePicker.setMultiMode();
            imagePicker.setSelected(selectedPaths);
            imagePicker.start(this, 1);
        }
    }

    private void requestPermissionWithRationale(final String permission, String rationale, final int requestCode) {
        // When the system says an explanation is due, a dialog asks first and confirming sends the
        // request; cancelling leaves the permission denied and the picker closed. Otherwise the
        // request goes out at once.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.permission_refuse)
                    .setMessage(rationale)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(PublishChooseActivity.this, new String[]{permission}, requestCode);
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .create()
                    .show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 101) {
            // A grant reopens the picker; a denial or an empty result does nothing.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openPhotoPicker();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored; a result without select_result shows a toast and keeps
        // the chooser open.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            selectedPaths = data.getStringArrayListExtra("select_result");
            if (selectedPaths != null) {
                // The paths are passed with post type 1, and the chooser closes once it has handed
                // them over.
                ActivityNavigator.goToPublish(this, null, 1, selectedPaths);
                finish();
            } else {
                Toast.makeText(this, "选取失败,请重试", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
