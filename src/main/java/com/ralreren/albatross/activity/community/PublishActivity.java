/*
 * Builds and sends a community post: text with #topic# links, up to nine photos or one video, an
 * optional location and, depending on the "type_publish" extra, share, challenge or activity
 * fields. handleArguments reads the intent and picks the upload URL, initViews and initData2 shape
 * the screen for the type, and onRightClick checks the text and routes the send. Photos go
 * straight to uploadMoment; a video first goes to S3 through UploadTask; a challenge first asks
 * the server whether it has expired. uploadMoment compresses images on a worker thread and
 * publishMoment sends one multipart request whose callbacks either broadcast the new post or store
 * an unsent local copy. Location and topic picks arrive as EventBus events between the
 * registration in handleArguments and the unregistration in onDestroy.
 */
package com.ralreren.albatross.activity.community;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.CreateBucketRequest;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.apradanas.simplelinkabletext.LinkableEditText;
import com.apradanas.simplelinkabletext.Link;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.ralreren.airjordanplayer.utils.LogOut;
import com.ralreren.albatross.ApiUrls;
import com.ralreren.albatross.R;
import com.ralreren.albatross.account.UserCenterPrefs;
import com.ralreren.albatross.activity.base.BaseActivity;
import com.ralreren.albatross.adapter.publish.PhotoGridAdapter;
import com.ralreren.albatross.custom.community.NoScrollGridView;
import com.ralreren.albatross.custom.dialog.ConfirmDialog;
import com.ralreren.albatross.db.XDbManager;
import com.ralreren.albatross.entity.HttpRespObjectEntity;
import com.ralreren.albatross.entity.activities.ActivitiesEntity;
import com.ralreren.albatross.entity.community.ChallengeItem;
import com.ralreren.albatross.entity.community.CommunityEntity;
import com.ralreren.albatross.entity.community.LocationBean;
import com.ralreren.albatross.entity.community.MomentCache;
import com.ralreren.albatross.entity.community.Share;
import com.ralreren.albatross.entity.community.ThumbnailImageBean;
import com.ralreren.albatross.entity.teaching.TeachingChallengeStatusEntity;
import com.ralreren.albatross.entity.teaching.TeachingChallengesEntity;
import com.ralreren.albatross.entity.topic.TopicBeanEntity;
import com.ralreren.albatross.entity.user.UserBean;
import com.ralreren.albatross.json.GsonUtils;
import com.ralreren.albatross.utils.ACache;
import com.ralreren.albatross.utils.CloudUrlUtils;
import com.ralreren.albatross.utils.DateUtils2;
import com.ralreren.albatross.utils.DensityUtils;
import com.ralreren.albatross.utils.DeviceUtils;
import com.ralreren.albatross.utils.FileUtils;
import com.ralreren.albatross.utils.HttpUtils;
import com.ralreren.albatross.utils.KeyboardUtil;
import com.ralreren.albatross.utils.LogUtils;
import com.ralreren.albatross.utils.MediaUtil;
import com.ralreren.albatross.utils.NetworkUtils2;
import com.ralreren.albatross.utils.NetworkUtils3;
import com.ralreren.albatross.utils.AnalyticsUtil;
import com.ralreren.albatross.utils.StringUtil;
import com.ralreren.albatross.utils.ActivityNavigator;
import com.ralreren.albatross.utils.ToastUtils;
import com.ralreren.albatross.utils.image.ImageCompressor;
import com.ralreren.albatross.utils.image.ImageConfig;
import com.ralreren.albatross.utils.image.ImageLoader2;
import com.ralreren.albatross.utils.login.UserUtils;
import com.ralreren.albatross.utils.picker.PhotoPicker;
import com.ralreren.albatross.utils.picker.media.ImageFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.Callback;

/**
 * 发布动态
 */
public class PublishActivity extends BaseActivity {

    /**
     * Chooses layout, validation, target URL and result handling. The code handles 1 (plain post),
     * 3 (challenge), 4 (share), 5 (activity photos) and 6 (activity video); an absent extra keeps
     * 1.
     */
    private int publishType = 1;

    /**
     * Set only in initData2 when fromKey is "from_topic"; afterTextChanged then keeps this text
     * inside the editor.
     */
    String topicName;
    String fromKey;

    //share param 分享内容ID
    private String shareId = null;
    //share param 分享内容类型
    private String shareType;
    //share param 图片地址
    private String shareUrl;
    //share param 标题
    private String shareTitle;
    //share param 分享内容H5分享地址
    private String shareH5Url;
    /**
     * Used only for type 4 "SHARE_MOMENT" posts, to fill the default message when the user typed
     * nothing.
     */
    private String momentNickname;

    private LinkableEditText contentEdit;
    private TextView countText;
    private LinearLayout chooseLayout;
    private TextView chooseText;
    private TextView chooseHintText;
    private ImageView chooseImageButton;
    private ImageView chooseVideoButton;
    private NoScrollGridView photoGrid;
    private RelativeLayout videoLayout;
    private LinearLayout locationLayout;
    private TextView locationText;
    private View locationDivider;
    private ImageView locationCancelButton;
    private TextView hashtagText;
    private ImageView videoThumbnailView;

    /**
     * Image paths to upload. Types 5 and 6 take them from the "path_photos" extra, the others
     * start empty; the photo picker result replaces the list, and in the video flow
     * generateVideoThumbnail replaces it with the one saved frame.
     */
    private ArrayList<String> selectedPaths;
    private PhotoGridAdapter photoAdapter;
    /**
     * First path returned by the video picker; set to an empty string when the preview screen
     * returns an empty list.
     */
    private String videoPath;
    /**
     * Remembers which picker asked for permissions, so onRequestPermissionsResult can rerun the
     * same one after a grant.
     */
    private boolean pickingImage = Boolean.TRUE;

    private SimpleDraweeView shareImage;
    private TextView shareTitleView;

    /**
     * Set by onReceiveLocation and reset to null by clearLocation; when null, publishMoment sends
     * no coordinates.
     */
    private LocationBean location = null;
    //活动id
    private String activityId;

    private String challengeId;
    private String challengeTitle;
    private String challengeType;
    /**
     * Set from the status answer in checkChallengeStatus; a status of 1 marks the challenge as
     * expired and blocks postChallenge.
     */
    private boolean challengeExpired;
    private String teachingTag;

    /**
     * Registration comes first so location and topic events posted while this screen is open reach
     * it; onDestroy unregisters it.
     */
    @Override
    public void handleArguments(Bundle bundle) {
        EventBus.getDefault().register(this);
        cacheManager = ACache.get(this);
        publishType = getIntent().getIntExtra("type_publish", 1);
        fromKey = getIntent().getStringExtra("key_from");
        // Activity posts arrive with their photos already chosen; if "path_photos" is absent the
        // list stays null.
        if (5 == publishType || 6 == publishType) {
            activityId = getIntent().getStringExtra("id_activity");
            selectedPaths = getIntent().getStringArrayListExtra("path_photos");
        } else {
            selectedPaths = new ArrayList<>();
        }
        if (4 == publishType) {
            shareId = getIntent().getStringExtra("id_share");
            shareType = getIntent().getStringExtra("type_share");
            shareUrl = getIntent().getStringExtra("url_share");
            shareTitle = getIntent().getStringExtra("title_share");
            momentNickname = getIntent().getStringExtra("moment_nickname");
            shareH5Url = getIntent().getStringExtra("share_h5");
            teachingTag = getIntent().getStringExtra("teaching_tag");
        }

        if (publishType == 3) {
            challengeId = getIntent().getStringExtra("challenge_id");
            challengeTitle = getIntent().getStringExtra("challenge_title");
            challengeType = getIntent().getStringExtra("challenge_type");
        }

        //地址
        switch (publishType) {
            case 1:
            case 3:
            case 4:
                uploadUrl = ApiUrls.momentsCreateUrl;
                break;
            case 5:
            case 6:
                uploadUrl = ApiUrls.lifeShowsUrlPrefix + activityId + ApiUrls.momentsPath;
                break;
            default:
                uploadUrl = "";
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_publish;
    }

    @Override
    public void initViews() {
        contentEdit = (LinkableEditText) findViewById(R.id.et);
        countText = (TextView) findViewById(R.id.tv_number);
        chooseLayout = (LinearLayout) findViewById(R.id.layout_choose);
        chooseText = (TextView) findViewById(R.id.tv_choose);
        chooseHintText = (TextView) findViewById(R.id.tv_choose_ps);
        chooseImageButton = (ImageView) findViewById(R.id.btn_choose_image);
        chooseVideoButton = (ImageView) findViewById(R.id.btn_choose_video);
        photoGrid = (NoScrollGridView) findViewById(R.id.gridview);
        videoLayout = (RelativeLayout) findViewById(R.id.layout_video);
        videoThumbnailView = (ImageView) findViewById(R.id.iv_video);

        hashtagText = (TextView) findViewById(R.id.tv_hashtag);
        locationLayout = (LinearLayout) findViewById(R.id.layout_location);
        locationText = (TextView) findViewById(R.id.tv_location);
        locationDivider = findViewById(R.id.divide_location);
        locationCancelButton = (ImageView) findViewById(R.id.iv_location_cancel);

        // A share post carries only text plus the shared card, so location, hashtag and media
        // pickers are hidden; initListeners matches this by not wiring them.
        if (4 == publishType) {
            findViewById(R.id.layout_location).setVisibility(View.GONE);
            findViewById(R.id.layout_share).setVisibility(View.VISIBLE);

            findViewById(R.id.tv_hashtag).setVisibility(View.GONE);
            findViewById(R.id.divide_hashtag).setVisibility(View.GONE);
            findViewById(R.id.layout_choose_title).setVisibility(View.GONE);
            findViewById(R.id.layout_choose).setVisibility(View.GONE);
            findViewById(R.id.divide_choose).setVisibility(View.GONE);

            shareImage = (SimpleDraweeView) findViewById(R.id.iv_share);
            shareTitleView = (TextView) findViewById(R.id.tv_share);
        } else if(publishType == 3){
            // The challenge type limits the media: "IMAGE" leaves only the image button and
            // "VIDEO" only the video button; any other value leaves both as laid out.
            if(StringUtil.isEqual(challengeType,"IMAGE")){
                findViewById(R.id.btn_choose_image).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_choose_video).setVisibility(View.GONE);
                chooseText.setText("添加图片");
            }else if(StringUtil.isEqual(challengeType,"VIDEO")){
                findViewById(R.id.btn_choose_image).setVisibility(View.GONE);
                findViewById(R.id.btn_choose_video).setVisibility(View.VISIBLE);
                chooseText.setText("添加视频");
            }
        }

        contentEdit.setTextChangedListener(new LinkableEditText.OnTextChangedListener() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter shows the raw length, for example "37/500"; the 500 limit itself is
                // enforced in onRightClick on the trimmed text.
                if (null != s) {
                    String content = s.toString();
                    countText.setText(s.length() + "/500");
                    // When the screen was opened from a topic, removing any part of that topic
                    // resets the whole text to the topic alone. The reset fires this listener
                    // again, but the new text contains the topic, so it stops there.
                    if (StringUtil.isNotEmpty(fromKey) && StringUtil.isEqual(fromKey, "from_topic")) {
                        if (StringUtil.isNotEmpty(topicName) && !content.contains(topicName)) {
                            contentEdit.setText(topicName);
                            // Moves the cursor to the end, since setText would otherwise leave it
                            // at the start.
                            Selection.setSelection(contentEdit.getText(), contentEdit.getText().length());
                        }
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    @Override
    public void initData2(LayoutInflater mLayoutInflater) {
        // Title bar: left is the cancel action (onLeftClick) and right the send action
        // (onRightClick).
        setLeftText("取消");
        setMiddleText("");
        setRightVisible(true);
        setRightText("发送");
        // topicName is read here, after initViews, so the guard in afterTextChanged is inactive
        // until this point because topicName is still null.
        if (StringUtil.isNotEmpty(fromKey) && StringUtil.isEqual(fromKey, "from_topic")) {
            topicName = getIntent().getStringExtra("topic_name");
            StringBuilder content = new StringBuilder(contentEdit.getText().toString());
            content.append(topicName);
            contentEdit.setText(StringUtil.linkifyTopics(this, R.color.community_item_topic, content.toString(), null, contentEdit));
            contentEdit.setSelection(content.length());
        }

        // Colours every #...# run. The class excludes backslash, '#', '|' and '.', so "#golf#" is
        // linked while "#a.b#" is not.
        contentEdit.addLink(new Link(Pattern.compile("#([^\\\\#|.]+)#"))
                .setUnderlined(false)
                .setTextColor(Color.parseColor("#7d5198")));

        // Fills the shared card for type 4; quiz shares show only a local placeholder, all other
        // share types load shareUrl over that placeholder.
        if (4 == publishType) {
            // QUIZZES shows a fixed image with no URL.
            if ("QUIZZES".equals(shareType)) {
                ImageLoader2.getInstance().load(this, new ImageConfig.Builder()
                        .setPlaceholderResId(R.mipmap.guess_image7)
                        .setDraweeView(shareImage).build());
            } else if ("SHARE_MOMENT".equals(shareType)) {
                ImageLoader2.getInstance().load(this, new ImageConfig.Builder()
                        .setUrl(shareUrl)
                        .setPlaceholderResId(R.mipmap.default_image_bg)
                        .setDraweeView(shareImage).build());
            } else {
                ImageLoader2.getInstance().load(this, new ImageConfig.Builder()
                        .setUrl(shareUrl)
                        .setPlaceholderResId(R.mipmap.default_image_bg)
                        .setDraweeView(shareImage).build());
            }
            shareTitleView.setText(shareTitle);
        }
    }

    @Override
    public void initListeners() {
        // These views are hidden for shares, so they get no listeners; the editor is always wired.
        if (4 != publishType) {
            hashtagText.setOnClickListener(this);
            chooseImageButton.setOnClickListener(this);
            chooseVideoButton.setOnClickListener(this);
            locationLayout.setOnClickListener(this);
        }
        contentEdit.setOnClickListener(this);
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.et:
                // A tap on an empty editor puts the cursor at position 0; on API levels below 16
                // the tap does nothing here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    if (contentEdit.getText() != null && contentEdit.getText().length() == 0) {
                        contentEdit.setSelection(0);
                    }
                }
                break;
            case R.id.tv_hashtag:
                ActivityNavigator.goToTopicAdd(this);
                AnalyticsUtil.trackEvent("app::moment_compose::add_topic_entry");
                break;
            case R.id.btn_choose_image:
                AnalyticsUtil.trackEvent("app::moment_composement::add_photo_entry");
                choosePhotos();
                break;
            case R.id.btn_choose_video:
                AnalyticsUtil.trackEvent("app::moment_composement::add_video_entry");
                chooseVideo();
                break;
            case R.id.layout_location:
                // The permission is only checked here, never requested; without it a toast
                // explains why the location screen does not open.
                if (!hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    Toast.makeText(this, getResources().getString(R.string.mis_permission_no_location), Toast.LENGTH_LONG).show();
                } else {
                    ActivityNavigator.goToLocation(this);
                    AnalyticsUtil.trackEvent("app::moment_composement::add_location_entry");
                }
                break;
            case R.id.iv_location_cancel:
                clearLocation();
                break;
            // The thumbnail view gets this listener only after handler message 2 shows a frame, so
            // in practice videoPath is set; otherwise the video picker opens.
            case R.id.iv_video:
                if (!TextUtils.isEmpty(videoPath)) {
                    previewVideo();
                } else {
                    chooseVideo();
                }
                break;
            default:
                super.onClick(v);
        }
    }

    /**
     * Each missing permission is requested with code 101; the picker starts only once camera and
     * storage are both granted, otherwise onRequestPermissionsResult calls this again. The picker
     * allows up to 9 images, starts with the current selection ticked and answers with request
     * code 1.
     */
    public void choosePhotos() {
        pickingImage = true;
        if (!hasPermission(Manifest.permission.CAMERA)) {
            requestPermission(Manifest.permission.CAMERA, 101);
        }
        if (!hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, 101);
        }

        if (hasPermission(Manifest.permission.CAMERA) && hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            PhotoPicker photoPicker = PhotoPicker.getInstance();
            photoPicker.setShowCamera(true);
            photoPicker.setMaxCount(9);
            photoPicker.setMultiMode();
            photoPicker.setSelected(selectedPaths);
            photoPicker.start(this, 1);
        }
    }

    /**
     * Same pattern as choosePhotos, with audio recording added since the picker offers recording;
     * the result comes back with request code 3.
     */
    private void chooseVideo() {
        pickingImage = false;
        if (!hasPermission(Manifest.permission.RECORD_AUDIO)) {
            requestPermission(Manifest.permission.RECORD_AUDIO, 101);
        }
        if (!hasPermission(Manifest.permission.CAMERA)) {
            requestPermission(Manifest.permission.CAMERA, 101);
        }
        if (!hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, 101);
        }

        if (hasPermission(Manifest.permission.RECORD_AUDIO) && hasPermission(Manifest.permission.CAMERA) && hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            PhotoPicker videoPicker = PhotoPicker.getInstance();
            videoPicker.setShowCamera(true);
            videoPicker.setVideoMode();
            videoPicker.setShowRecord(true);
            videoPicker.setSelected(selectedPaths);
            videoPicker.start(this, 3);
        }
    }

    /**
     * From API 23 the runtime grant is checked on the activity; below it PermissionChecker
     * answers, since install-time grants apply there.
     */
    private boolean hasPermission(String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        } else {
            return PermissionChecker.checkSelfPermission(this, permission)
                    == PermissionChecker.PERMISSION_GRANTED;
        }
    }

    /**
     * Below API 23 nothing is requested, so callers depend on hasPermission alone for the outcome.
     */
    private void requestPermission(String permission, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (shouldShowRequestPermissionRationale(permission)) {
                requestPermissions(new String[]{permission}, requestCode);
            } else {
                requestPermissions(new String[]{permission}, requestCode);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only the first grant result is read. On a grant the remembered picker reruns and checks
        // every permission again, so a permission still missing is requested in its turn.
        if (requestCode == 101) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (pickingImage) {
                    choosePhotos();
                } else {
                    chooseVideo();
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Opens the local preview for the chosen video with request code 4; onActivityResult treats an
     * empty "select_result" list from it as removal of the video.
     */
    private void previewVideo() {
        Intent intent = new Intent(this, PhotoPreviewActivity.class);
        intent.putExtra("position", 0);
        intent.putExtra("isLocal", true);
        intent.putExtra("isVideo", true);
        intent.putExtra("videoPath", videoPath);
        intent.putStringArrayListExtra("data", selectedPaths);
        startActivityForResult(intent, 4);
    }

    /**
     * Example: three paths show "已选择3张照片" with the hint and grid visible and the chooser hidden;
     * an empty list restores the chooser.
     */
    private void updatePhotoSelection() {
        if (selectedPaths.size() != 0) {
            chooseText.setText("已选择" + selectedPaths.size() + "张照片");
            chooseHintText.setVisibility(View.VISIBLE);
            photoGrid.setVisibility(View.VISIBLE);
            chooseLayout.setVisibility(View.GONE);
        } else {
            chooseText.setText("添加图片或视频");
            chooseHintText.setVisibility(View.GONE);
            photoGrid.setVisibility(View.GONE);
            chooseLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The hint is hidden in both cases, unlike the photo variant, which shows it while photos are
     * chosen.
     */
    private void updateVideoSelection(boolean hasVideo) {
        if (hasVideo) {
            chooseText.setText("已选择1个视频");
            videoLayout.setVisibility(View.VISIBLE);
            chooseLayout.setVisibility(View.GONE);
        } else {
            chooseText.setText("添加图片或视频");
            videoLayout.setVisibility(View.GONE);
            chooseLayout.setVisibility(View.VISIBLE);
        }
        chooseHintText.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Codes 1 and 2 are handled alike; choosePhotos uses code 1.
            case 1:
            case 2:
                if (resultCode == RESULT_OK) {
                    // The old list is replaced by the picker's list. If the picker returns no
                    // list, the old selection is kept and a failure toast shows.
                    ArrayList<String> result = data != null ? data.getStringArrayListExtra("select_result") : null;
                    if (result != null) {
                        selectedPaths = result;
                        photoAdapter = new PhotoGridAdapter(this, selectedPaths);
                        photoGrid.setAdapter(photoAdapter);
                        updatePhotoSelection();
                    } else {
                        Toast.makeText(this, "选取失败", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case 3:
                if (resultCode == RESULT_OK) {
                    // Only the first returned path is used. videoFile is set at once, so a send
                    // after this point already goes to uploadVideo.
                    ArrayList<String> paths = data.getStringArrayListExtra("select_result");
                    videoPath = paths.get(0);
                    LogUtils.debug("~~~~~~REQUEST_VIDEO videoPath = " + videoPath);
                    videoFile = new File(videoPath);
                    updateVideoSelection(true);

                    // The progress dialog opened here is closed by handler message 3 at the end of
                    // generateVideoThumbnail.
                    showProgress(R.string.loading_moment);

                    // Waits 2000 ms before extracting the frame; the Timer runs its task on its
                    // own background thread, and generateVideoThumbnail then starts a further
                    // worker thread.
                    Timer durationTimer = new Timer();
                    durationTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            generateVideoThumbnail();
                        }
                    }, 2000);
                }
                break;
            case 4:
                if (resultCode == RESULT_OK) {
                    ArrayList<String> paths = data.getStringArrayListExtra("select_result");
                    // Only an empty list means the video was removed. The view drops the bitmap
                    // before it is recycled, so the view never holds a recycled bitmap.
                    if (paths.isEmpty()) {
                        updateVideoSelection(false);
                        videoPath = "";
                        videoFile = null;
                        videoThumbnailView.setImageBitmap(null);
                        if (videoThumbnail != null && !videoThumbnail.isRecycled()) {
                            videoThumbnail.recycle();
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void onRightClick() {
        // content is kept in a field because uploadMoment's worker thread and the publishMoment
        // callbacks read it later.
        AnalyticsUtil.trackEvent(" app::moment_composement::send");
        content = contentEdit.getText().toString().trim();
        // Empty text skips both checks. Example: 501 characters after trimming are refused with
        // the limit toast, 500 pass.
        if (StringUtil.isNotEmpty(content)) {
            if (content.length() > 500) {
                ToastUtils.show(this, getString(R.string.community_publish_msg_limit_tip));
                return;
            }
            // Topic syntax is checked for every type except shares.
            if (4 != publishType && !StringUtil.isValidTopics(content)) {
                ToastUtils.show(this, getString(R.string.topic_add_tip));
                return;
            }
        }
        switch (publishType) {
            // Plain post: a chosen video wins over photos; with neither text nor photos the user
            // is asked to write something.
            case 1:
                if (videoFile != null) {
                    uploadVideo();
                } else {
                    if (!TextUtils.isEmpty(content)
                            || (selectedPaths != null && !selectedPaths.isEmpty())) {
                        uploadMoment();
                    } else {
                        Toast.makeText(this, "写点儿什么吧", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case 3:
                // The check is asynchronous, so this call only starts the request and the send
                // continues from its callback.
                checkChallengeStatus();   // the post follows the status answer: postChallenge()
                break;
            case 4:
                if ("SHARE_MOMENT".equals(shareType)) {
                    // A shared moment with no text gets a message formatted from the nickname of
                    // the moment's author.
                    if (StringUtil.isEmpty(content)) {
                        content = String.format(getString(R.string.share_default_title), momentNickname);
                    }
                }
                uploadMoment();
                break;
            // Activity photo posts need at least one image, activity video posts a chosen video;
            // text alone is not enough for either.
            case 5:
                if (selectedPaths != null && !selectedPaths.isEmpty()) {
                    uploadMoment();
                } else {
                    Toast.makeText(this, "请选择至少一张图片", Toast.LENGTH_SHORT).show();
                }
                break;
            case 6:
                if (videoFile != null) {
                    uploadVideo();
                } else {
                    Toast.makeText(this, "请选择至少一个视频", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Called from the status callback; when not expired it routes the send the same way as a plain
     * post.
     */
    private void postChallenge() {
        if (!challengeExpired) {
            if (videoFile != null) {
                uploadVideo();
            } else {
                if (!TextUtils.isEmpty(content)
                        || (selectedPaths != null && !selectedPaths.isEmpty())) {
                    uploadMoment();
                } else {
                    Toast.makeText(this, "写点儿什么吧", Toast.LENGTH_SHORT).show();
                }
            }
        }else{
            Toast.makeText(this, "挑战赛已过期", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches the challenge status with the challenge id in the URL. The returned value is the
     * field as it stands when the request is sent; the answer itself is acted on in onSuccess.
     */
    public boolean checkChallengeStatus(){
        final String requestUrl = String.format(ApiUrls.teachingChallengeStatusFormat, challengeId);

        HttpUtils.get(requestUrl, null, new Callback.CacheCallback<String>(){

            @Override
            public boolean onCache(String result) {
                // Returning false tells the cache callback not to use a cached answer, so the live
                // answer is the one handled.
                return false;
            }

            @Override
            public void onSuccess(String result) {
                try{
                    // An empty body does nothing: no toast and no post. A body that fails to
                    // parse, or carries no data, throws and ends in the failure toast.
                    if(StringUtil.isNotEmpty(result)){
                        HttpRespObjectEntity<TeachingChallengeStatusEntity> resp =
                                GsonUtils.fromJson2(result, new TypeToken<HttpRespObjectEntity<TeachingChallengeStatusEntity>>() {}.getType());
                        // Example: status 1 sets challengeExpired, so postChallenge shows the
                        // expired toast; any other status lets the post go ahead.
                        if(resp.getData().getStatus()==1){
                            challengeExpired = true;
                        }else{
                            challengeExpired = false;
                        }
                        postChallenge();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    ToastUtils.show(PublishActivity.this,"挑战赛状态获取失败，请重新参与");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtils.show(PublishActivity.this,"挑战赛状态获取失败，请重新参与");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
        return challengeExpired;
    }

    /**
     * Turns the file into a media Uri and uploads it in UploadTask; a successful upload then calls
     * uploadMoment, which sends the post.
     */
    private void uploadVideo() {
        if (videoFile != null) {
            new UploadTask().execute(MediaUtil.getVideoUri(this, videoFile));
        } else {
            Toast.makeText(this, "上传失败,请重试", Toast.LENGTH_SHORT).show();
        }
    }

    private void uploadMoment() {
        // The dialog is shown on the UI thread before the worker starts; publishMoment's callbacks
        // close it.
        showProgress(R.string.publish_moment);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // uploadFiles and thumbnails are rebuilt only when paths are selected. Otherwise
                // no files are sent and the thumbnails already held, null at first, are passed on.
                uploadFiles = null;
                if (selectedPaths != null && !selectedPaths.isEmpty()) {
                    uploadFiles = new LinkedHashMap<>();

                    //图片宽高
                    thumbnails = new ArrayList<>();
                    // Compressed copies go to a temp folder on external storage, created on first
                    // use.
                    String folder = Environment.getExternalStorageDirectory().getPath() + ApiUrls.tempPath;
                    File compressPath = new File(folder);
                    if (!compressPath.exists()) {
                        compressPath.mkdirs();
                    }

                    // Each image is compressed to a new file named with the current time in
                    // milliseconds plus the source suffix.
                    for (int i = 0; i < selectedPaths.size(); i++) {
                        int index = selectedPaths.get(i).lastIndexOf(".");

                        // 无后缀时使用默认 .jpg
                        String suffix = index >= 0
                                ? selectedPaths.get(i).substring(index, selectedPaths.get(i).length()).toLowerCase()
                                : "";
                        // Example: "/sd/IMG_1.JPG" gives ".jpg" and "/sd/raw" gives "", which
                        // falls back to ".jpg".
                        if (TextUtils.isEmpty(suffix)) {
                            suffix = ".jpg";
                        }

                        //压缩
                        long name = System.currentTimeMillis();
                        String outfile = folder + File.separator + name + suffix;
                        boolean ret = ImageCompressor.compress(selectedPaths.get(i), outfile);
                        // A failed compression shows a toast through handler message 1 and leaves
                        // that image out, while the other images are still sent.
                        if (!ret) {
                            LogUtils.debug("~~~~~  compress failed ");
                            handler.sendEmptyMessage(1);
                        } else {
                            ThumbnailImageBean thumbnailBean = new ThumbnailImageBean();
                            thumbnailBean.setThumbnailBaseUri(outfile);
                            // The compressed size is kept per image as width and height; the
                            // callbacks attach this list to the post.
                            int[] size = ImageCompressor.getImageSize(outfile);
                            thumbnailBean.setWidth(size[0]);
                            thumbnailBean.setHeight(size[1]);
                            thumbnails.add(thumbnailBean);
                            // The form key uses the image's position in selectedPaths, for example
                            // "image-file-2.jpg"; LinkedHashMap keeps the files in selection
                            // order.
                            uploadFiles.put("image-file-" + i + ".jpg", new File(folder + File.separator + name + suffix));
                        }
                    }

                }
                LogOut.debug("uploadUrl=" + uploadUrl + ",content="+content+",shareID=" + shareId
                        + ",shareType=" + shareType);

                // Runs on this worker thread, so publishMoment must switch to the UI thread for
                // any screen change.
                publishMoment(uploadUrl, content, shareId, shareType, location, videoFile, uploadFiles);
            }
        }).start();
    }

    /**
     * Builds the form fields and sends them with the files in one multipart request. When offline
     * nothing is sent and the screen stays.
     */
    private void publishMoment(final String url, final String content, final String shareId,
                               final String shareType, final LocationBean location, final File videoFile,
                               HashMap<String, File> files) {

        if (!NetworkUtils2.isOffline()) {
            final HashMap<String, String> message = new HashMap<String, String>();
            // time is both a form field and the binding id for every local row stored when the
            // send fails.
            message.put("uuid", String.valueOf(DeviceUtils.generateUuid()));
            message.put("user_id", UserUtils.getUserId(this));

            final String time = DateUtils2.formatFullDateTime(new Date());

            message.put("time", time);
            message.put("message", content);
            // Share fields are sent only when shareId was given, which happens only for type 4.
            if (shareId != null) {//表示有分享
                message.put("shared_id", shareId);
                message.put("shared_type", shareType);
                if (StringUtil.isNotEmpty(shareTitle)) {
                    message.put("shared_title", shareTitle);
                }
                if (StringUtil.isNotEmpty(shareUrl) && (shareUrl.startsWith("http://")
                        || shareUrl.startsWith("https://"))) {
                    message.put("shared_thumb", shareUrl);
                }
                if (StringUtil.isNotEmpty(shareH5Url)) {
                    message.put("shared_url", shareH5Url);
                }
                LogOut.debug("teachingTag=" + teachingTag);
                // The tag is sent only when it parses as a long: "123" is sent, while "abc" or
                // null throw NumberFormatException and the field is left out.
                try {
                    Long.parseLong(teachingTag);
                    message.put("teaching_tag", teachingTag);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

            }
            // The object name matches the key UploadTask used for the S3 upload, which links the
            // post to the uploaded video.
            if (videoFile != null) {
                message.put("bucket_name", ApiUrls.appId);
                message.put("object_name", videoFile.getName());
            }
            if (location != null) {
                message.put("latitude", String.valueOf(location.getLatitude()));
                message.put("longitude", String.valueOf(location.getLongitude()));
                message.put("location_name", location.getLocation_name());
            }
            if(publishType==3){
                message.put("challenge_id", challengeId);
                message.put("challenge_title", challengeTitle);
                message.put("challenge_type", "CHALLENGE_ROUND");
            }

            // Every file goes under the "file" form field as image/jpg; files is null when no
            // image was compressed, so only the form fields are sent.
            HttpUtils.upload(url, message, "file", files, "image/jpg",
                    new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            LogUtils.debug("~~~~~~~~~~~ result = " + result);
                            HttpRespObjectEntity<CommunityEntity> obj;
                            // Each type parses the reply in its own way; after the switch the
                            // cache is saved, the dialog closed and the screen finished whatever
                            // code the reply held.
                            switch(publishType){
                                case 1:
                                    obj = GsonUtils.fromJson2(result,
                                            new TypeToken<HttpRespObjectEntity<CommunityEntity>>() {}.getType());
                                    if (obj != null && obj.getCode() == 1) {
                                        KeyboardUtil.hideKeyboard(PublishActivity.this);
                                        Toast.makeText(PublishActivity.this, "发布成功!", Toast.LENGTH_SHORT).show();
                                        CommunityEntity entity = obj.getData();
                                        // Which media was posted is read from what is on screen:
                                        // the photo grid, the video layout, or neither for text
                                        // alone.
                                        if (photoGrid.isShown()) {
                                            entity.setCache(true);
                                            entity.setThumbnailUris(thumbnails);
                                            AnalyticsUtil.trackEvent("app::publish::success_photo");
                                        } else if (videoLayout.isShown()) {
                                            entity.setCache(true);
                                            entity.setThumbnailUris(thumbnails);
                                            AnalyticsUtil.trackEvent("app::publish::success_video");
                                        } else {
                                            AnalyticsUtil.trackEvent("app::publish::success_text");
                                        }

                                        // Subscribers receive the created post; for photo and
                                        // video posts it carries the local thumbnails so they can
                                        // show it before remote images load.
                                        EventBus.getDefault().post(entity);
                                    }
                                    break;
                                case 3:
                                    // Challenge posts are not parsed; any reply counts as success
                                    // and a TeachingChallengesEntity event tells subscribers to
                                    // refresh.
                                    ToastUtils.show(PublishActivity.this, "参与挑战成功!");
                                    EventBus.getDefault().post(new TeachingChallengesEntity());
                                    break;
                                case 4:
                                    obj = GsonUtils.fromJson2(result,
                                            new TypeToken<HttpRespObjectEntity<CommunityEntity>>() {
                                            }.getType());
                                    if (obj != null && obj.getCode() == 1) {
                                        KeyboardUtil.hideKeyboard(PublishActivity.this);
                                        Toast.makeText(PublishActivity.this, "发布成功!", Toast.LENGTH_SHORT).show();
                                        if ("QUIZZES".equals(shareType)) {
                                            AnalyticsUtil.trackEvent("app::quiz::share");
                                        }
                                        if (obj.getData() != null) {
                                            EventBus.getDefault().post(obj.getData());
                                        }
                                    }
                                    break;
                                case 5:
                                case 6:
                                    HttpRespObjectEntity<ActivitiesEntity> temp = GsonUtils.fromJson2(result,
                                            new TypeToken<HttpRespObjectEntity<ActivitiesEntity>>() {
                                            }.getType());
                                    if (temp != null) {
                                        KeyboardUtil.hideKeyboard(PublishActivity.this);
                                        // Code 1 means posted and code 2 means the user already
                                        // joined this activity; other codes show no toast, but the
                                        // screen still finishes.
                                        if (1 == temp.getCode()) {
                                            ToastUtils.show(PublishActivity.this, "发布成功!");
                                            EventBus.getDefault().post(new ActivitiesEntity());
                                        } else if (2 == temp.getCode()) {
                                            ToastUtils.show(PublishActivity.this, "您已参加过此次活动");
                                        }
                                    }
                                    break;
                            }

                            saveCachedPhotos();
                            dismissProgress();

                            finish();
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            LogUtils.debug("~~~~~~~~~~~ onError = " + ex.toString());
                            ToastUtils.show(PublishActivity.this, "发布失败，请稍后重试");

                            EventBus.getDefault().post(new TeachingChallengesEntity());

                            if (dbManager == null) {
                                dbManager = XDbManager.getInstance();
                            }

                            CommunityEntity entity = new CommunityEntity();

                            entity.setPublishSuccess(false);
                            entity.setCache(true);
                            // The type starts as "TEXT_IMAGE", becomes "SHARING" for a share and
                            // "SHORTVIDEO" when a video exists; the video check runs last, so it
                            // wins.
                            entity.setType("TEXT_IMAGE");
                            // The author is rebuilt from the stored profile, since the server
                            // returned no entity here.
                            entity.setUserID(UserCenterPrefs.getInstance(PublishActivity.this).getUserId());
                            entity.setCurrentType(publishType);

                            UserBean userBean = new UserBean();
                            userBean.setAvatarUri(UserCenterPrefs.getInstance(PublishActivity.this).getUserIcon());
                            userBean.setNickname(UserCenterPrefs.getInstance(PublishActivity.this).getNickName());
                            userBean.setUserId(entity.getUserID());

                            entity.setAuthor(userBean);

                            entity.setMessage(content);

                            entity.setPublishTime(time);
                            if (location != null) {
                                location.setId(time);
                                entity.setLocationBean(location);
                            }
                            Share share = null;
                            if (shareId != null) {
                                share = new Share();
                                share.setId(time);
                                share.setContentID(shareId);
                                share.setContentType(shareType);
                                share.setThumbnailImageUri(shareUrl);
                                share.setShare_html_url(shareH5Url);
                                share.setName(shareTitle);
                                entity.setSharedItem(share);
                                entity.setType("SHARING");
                            }

                            if (thumbnails != null) {
                                entity.setThumbnailUris(thumbnails);
                            }
                            ChallengeItem challengeItem = null;
                            if (videoFile != null) {
                                entity.setBucketName(ApiUrls.appId);
                                entity.setObjectName(videoFile.getName());
                                entity.setType("SHORTVIDEO");
                            }
                            if(publishType==3){
                                challengeItem = new ChallengeItem();
                                challengeItem.setId(time);
                                challengeItem.setChallenge_id(challengeId);
                                challengeItem.setChallenge_title(challengeTitle);
                                challengeItem.setChallenge_type("CHALLENGE_ROUND");

                                entity.setChallenge_item(challengeItem);
                            }

                            // Each related row is stored under the same time id as the post so the
                            // database can join them again.
                            dbManager.saveOrUpdateWithBindingId(entity, time);
                            dbManager.saveOrUpdateWithBindingId(userBean, entity.getUserID());
                            if (location != null) {
                                dbManager.saveOrUpdateWithBindingId(location, time);
                            }
                            if (share != null) {
                                dbManager.saveOrUpdateWithBindingId(share, time);
                            }
                            if (challengeItem != null){
                                dbManager.saveOrUpdateWithBindingId(challengeItem, time);
                            }

                            // The thumbnail paths are joined with ':' into one field, for example
                            // "/t/1.jpg:/t/2.jpg"; width and height come from the first image.
                            if (thumbnails != null && thumbnails.size() > 0) {
                                ThumbnailImageBean imageBean = new ThumbnailImageBean();
                                String thumbUris = "";
                                for (int i = 0; i < thumbnails.size(); i++) {
                                    if (i == (thumbnails.size() - 1)) {
                                        thumbUris += thumbnails.get(i).getThumbnailBaseUri();
                                    } else {
                                        thumbUris += (thumbnails.get(i).getThumbnailBaseUri()) + ":";
                                    }
                                }
                                imageBean.setId(time);
                                imageBean.setHeight(thumbnails.get(0).getHeight());
                                imageBean.setWidth(thumbnails.get(0).getWidth());
                                imageBean.setThumbnailBaseUri(thumbUris);
                                dbManager.saveOrUpdateWithBindingId(imageBean, time);
                            }

                            EventBus.getDefault().post(entity);

                            // Types 3 and 5 to 6 are tracked apart from plain posts; type 3 has no
                            // failure event.
                            switch (publishType) {
                                case 1:
                                    if (photoGrid.isShown()) {
                                        AnalyticsUtil.trackEvent("app::publish::failed_photo");
                                    } else if (videoLayout.isShown()) {
                                        AnalyticsUtil.trackEvent("app::publish::failed_video");
                                    } else {
                                        AnalyticsUtil.trackEvent("app::publish::failed_text");
                                    }
                                    break;
                                case 4:
                                    AnalyticsUtil.trackEvent("app::publish::failed_share");
                                    break;
                                case 5:
                                    AnalyticsUtil.trackEvent("app::publish::failed_activity_photo");
                                    break;
                                case 6:
                                    AnalyticsUtil.trackEvent("app::publish::failed_activity_video");
                                    break;
                            }

                            dismissProgress();

                            finish();
                        }

                        @Override
                        public void onCancelled(Callback.CancelledException cex) {

                        }

                        @Override
                        public void onFinished() {

                        }
                    });
        } else {
            // Offline, the progress dialog closes and the no-network toast shows; the screen stays.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissProgress();
                    NetworkUtils3.checkNetwork(PublishActivity.this);
                }
            });
        }

    }

    /**
     * Delivered on the main thread, so the views can be changed directly; this restyles the chip
     * as chosen, enables its cancel button and stores the location for sending.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveLocation(LocationBean location) {
        if (location != null) {
            locationText.setText(location.getLocation_name());
            locationText.setTextColor(getResources().getColor(R.color.community_item_follow));
            locationText.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(this, R.mipmap.community_ic_location_pre), null, null, null);
            locationText.setBackgroundResource(R.drawable.community_bg_location_text2);
            locationText.setPadding(DensityUtils.dip2px(this, 10f), 0, DensityUtils.dip2px(this, 5f), 0);
            locationDivider.setVisibility(View.VISIBLE);
            locationCancelButton.setVisibility(View.VISIBLE);
            locationCancelButton.setOnClickListener(this);
            this.location = location;
        }
    }

    /**
     * Restores the unselected chip look and drops the stored location, so the next post carries no
     * coordinates.
     */
    private void clearLocation() {
        locationText.setText("显示位置");
        locationText.setTextColor(getResources().getColor(R.color.gray_like));
        locationText.setCompoundDrawablesWithIntrinsicBounds(
                ContextCompat.getDrawable(this, R.mipmap.community_ic_location_nor), null, null, null);
        locationText.setBackgroundResource(R.drawable.community_bg_location_text);
        locationText.setPadding(DensityUtils.dip2px(this, 10f), 0, DensityUtils.dip2px(this, 10f), 0);
        locationDivider.setVisibility(View.GONE);
        locationCancelButton.setVisibility(View.GONE);
        locationCancelButton.setOnClickListener(null);
        this.location = null;
    }

    /**
     * Appends "#name#" to the current text, for example "Nice day" becomes "Nice day#golf#",
     * relinks every topic and moves the cursor to the end.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void addHashtag(TopicBeanEntity topicBeanEntity) {
        if (topicBeanEntity != null) {
            LogUtils.debug(" topicBean = " + topicBeanEntity.getName());
            StringBuilder content = new StringBuilder(contentEdit.getText().toString());
            content.append("#").append(topicBeanEntity.getName()).append("#");
            contentEdit.setText(StringUtil.linkifyTopics(this, R.color.community_item_topic, content.toString(), null, contentEdit));
            contentEdit.setSelection(content.length());
        } else {
            LogUtils.debug("null topicBean");
        }
    }

    /**
     * Created on the first call and reused afterwards; the message is fixed at creation, so later
     * calls show the first message.
     */
    private MaterialDialog progressDialog2 = null;

    private void showProgress(@StringRes int msg) {
        // The dialog cannot be cancelled by the user; only dismissProgress closes it.
        if (progressDialog2 == null) {
            progressDialog2 = new MaterialDialog.Builder(this)
                    .theme(Theme.LIGHT)
                    .content(msg)
                    .cancelable(false)
                    .progress(true, 0)
                    .widgetColorRes(R.color.swipe_refresh)
                    .build();
        }
        progressDialog2.show();
    }

    private void dismissProgress() {
        if (progressDialog2 != null) {
            progressDialog2.dismiss();
        }
    }

    private String content = "";
    /**
     * Form key to compressed file; rebuilt by each uploadMoment run.
     */
    private LinkedHashMap<String, File> uploadFiles = null;
    /**
     * Compressed image records; read by the publish callbacks and by saveCachedPhotos.
     */
    private ArrayList<ThumbnailImageBean> thumbnails;
    private ACache cacheManager;
    /**
     * Fetched only when a failed send must be stored.
     */
    private XDbManager dbManager = null;

    /**
     * Non-null routes sending to the S3 video upload first; its name becomes the object key.
     */
    private File videoFile = null;
    private String uploadUrl;

    @Override
    protected void onLeftClick() {
        // The result code is set before deciding, so the caller receives it whether the screen
        // closes now or after the discard dialog.
        setResult(10000, new Intent());
        if (hasUnsavedContent()) {
            showAbortDialog();
        } else {
            KeyboardUtil.hideKeyboard(this);
            super.onLeftClick();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event counts; when there is unsaved content the event is consumed
        // and the discard dialog shows instead of leaving.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            setResult(10000, new Intent());
            if (hasUnsavedContent()) {
                showAbortDialog();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Decides per type whether leaving would lose input. Types 3 and any other unlisted type
     * always count as empty, and shares count only their typed text.
     */
    private boolean hasUnsavedContent() {
        String content = contentEdit.getText().toString().trim();
        boolean hasContent = false;
        switch (publishType) {
            case 1:
                if (!TextUtils.isEmpty(content)
                        || !TextUtils.isEmpty(videoPath)
                        || selectedPaths.size() != 0) {
                    hasContent = true;
                }
                break;
            case 4:
                if (!TextUtils.isEmpty(content)) {
                    hasContent = true;
                }
                break;
            case 5:
                if (selectedPaths.size() != 0
                        || !TextUtils.isEmpty(content)) {
                    hasContent = true;
                }
                break;
            case 6:
                if (!TextUtils.isEmpty(videoPath)) {
                    hasContent = true;
                }
                break;
        }
        return hasContent;
    }

    /**
     * Confirming closes the dialog and the screen; cancelling keeps the user on the screen with
     * the input intact.
     */
    private void showAbortDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitle(getString(R.string.tips));
        dialog.setContent(getString(R.string.abort_publish));
        dialog.setOkText(getString(R.string.giveup));
        dialog.setCallback(new ConfirmDialog.ConfirmCallback() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
                finish();
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show();
    }

    /**
     * Stores the compressed image records as JSON on a background thread; type 1 uses
     * "PUBLISH_CACHE", types 5 and 6 use "ACTIVITIES_CACHE", and other types store nothing.
     */
    private void saveCachedPhotos() {
        if (selectedPaths != null && !selectedPaths.isEmpty()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    MomentCache cache = new MomentCache();
                    cache.setTempFiles(thumbnails);
                    switch (publishType) {
                        case 1:
                            cacheManager.put("PUBLISH_CACHE",
                                    GsonUtils.toJson2(cache));
                            break;
                        case 5:
                        case 6:
                            cacheManager.put("ACTIVITIES_CACHE",
                                    GsonUtils.toJson2(cache));
                            break;
                    }
                    LogUtils.debug("~~~~ saveCachePhoto = " + cache.getTempFiles().size());
                }
            }).start();
        }else {
            LogUtils.debug("~~~~no need to saveCachePhoto");
        }
    }

    /**
     * Frame taken from the chosen video; recycled when the video is removed and in onDestroy.
     */
    private Bitmap videoThumbnail;

    /**
     * Lets worker threads reach the UI: 1 shows the compression failure toast, 2 shows the video
     * frame and makes it tappable, 3 closes the progress dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    videoThumbnailView.setImageBitmap(videoThumbnail);
                    videoThumbnailView.setOnClickListener(PublishActivity.this);
                    break;
                case 3:
                    dismissProgress();
                    break;
                case 1:
                    Toast.makeText(PublishActivity.this, "上传失败,请检查图片再次发布", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Extracts a frame on a worker thread and saves it to a file named after the video. The saved
     * path replaces selectedPaths, so uploadMoment sends the frame as the post's image. Message 3
     * is sent on every path so the dialog from onActivityResult always closes.
     */
    private void generateVideoThumbnail() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                videoThumbnail = ImageFileUtils.getVideoThumbnail(PublishActivity.this, videoPath);
                LogUtils.debug("videoPath = " + videoPath);
                LogUtils.debug("videoBitmap = " + videoThumbnail);
                if (videoThumbnail != null) {
                    handler.sendEmptyMessage(2);
                    String videoThumbnailPath = FileUtils.saveBitmap(videoThumbnail, videoFile.getName());
                    LogUtils.debug("thumbnailPath = " + videoThumbnailPath);
                    if (!TextUtils.isEmpty(videoThumbnailPath)) {
                        selectedPaths.clear();
                        selectedPaths.add(videoThumbnailPath);
                        handler.sendEmptyMessage(3);
                        LogUtils.debug("cacheVideoThumbnail success = " + videoThumbnailPath);
                    } else {
                        handler.sendEmptyMessage(3);
                    }
                } else {
                    handler.sendEmptyMessage(3);
                }
            }
        }).start();
    }

    /**
     * Drops selected paths whose files no longer exist, for example images deleted while the user
     * was away; the iterator's remove avoids a concurrent modification error.
     */
    private void refreshSelectedPhotos() {
        if (selectedPaths != null && !selectedPaths.isEmpty()) {
            boolean needRefresh = Boolean.FALSE;
            Iterator<String> it = selectedPaths.iterator();
            while (it.hasNext()) {
                File file = new File(it.next());
                if (!file.exists()) {
                    it.remove();
                    needRefresh = true;
                }
            }
            // The grid is rebuilt only when something was removed.
            if (needRefresh) {
                photoAdapter = new PhotoGridAdapter(this, selectedPaths);
                photoGrid.setAdapter(photoAdapter);
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each return to the screen, so the grid never shows files that have gone.
        refreshSelectedPhotos();
    }

    @Override
    public void onDestroy() {
        KeyboardUtil.hideKeyboard(this);
        super.onDestroy();
        // Pairs with the registration in handleArguments, so events stop reaching a destroyed
        // screen.
        EventBus.getDefault().unregister(this);
        if (videoThumbnail != null) {
            videoThumbnail.recycle();
            videoThumbnail = null;
        }
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread, doInBackground on a worker thread.
     */
    private class UploadTask extends AsyncTask<Uri, Integer, UploadResult> {

        @Override
        protected void onPreExecute() {
            showProgress(R.string.publish_moment);
            LogUtils.debug("start upload...");
        }

        @Override
        protected UploadResult doInBackground(Uri... uris) {
            // Only the first Uri is uploaded.
            return S3UploadTask(uris);
        }

        @Override
        protected void onPostExecute(UploadResult uploadResult) {
            handleUploadResult(uploadResult);
        }

        /**
         * Reads the size from the content provider, uploads the stream under the video file's name
         * into the bucket named by appId, and reports exceptions through UploadResult; without a
         * Uri it returns null.
         */
        protected UploadResult S3UploadTask(Uri... uris) {

            UploadResult result = null;
            if (uris != null && uris.length > 0) {
                Uri uri = uris[0];
                ContentResolver resolver = getContentResolver();
                Cursor cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns.SIZE}, null, null, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                }
                final int sizeColumnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.SIZE);

                final String fileSize;
                // A null size column leaves the length unset in the metadata.
                if (!cursor.isNull(sizeColumnIndex)) {
                    fileSize = cursor.getString(sizeColumnIndex);
                } else {
                    fileSize = null;
                }
                cursor.close();
                ObjectMetadata meta = new ObjectMetadata();
                // The content type comes from the resolver for the Uri.
                meta.setContentType(resolver.getType(uri));
                if (fileSize != null) {
                    meta.setContentLength(Long.parseLong(fileSize));
                }
                result = new UploadResult();
                try {
                    AmazonS3Client s3Client = CloudUrlUtils.getS3Client();
                    // The bucket request is sent on every upload, with public read access.
                    s3Client.createBucket(new CreateBucketRequest(ApiUrls.appId).withCannedAcl(CannedAccessControlList.PublicRead));
                    PutObjectRequest putObjectRequest = new PutObjectRequest(ApiUrls.appId,
                            videoFile.getName(),
                            resolver.openInputStream(uri), meta);

                    // The object is also public-read.
                    putObjectRequest.setCannedAcl(CannedAccessControlList.PublicRead);
                    s3Client.putObject(putObjectRequest);
                } catch (Exception ex) {
                    LogUtils.debug("S3UploadTask Exception = " + ex.getMessage());
                    // The exception message is stored, so a non-null errorMessage marks the
                    // failure for handleUploadResult.
                    result.setErrorMessage(ex.getMessage());
                }
            }
            return result;
        }

        /**
         * The upload's dialog closes first; uploadMoment shows it again for the post. uploadMoment
         * runs only when the S3 upload reported no error. An error shows a toast instead and the
         * screen stays, so the user can send again.
         */
        protected void handleUploadResult(UploadResult uploadResult) {
            dismissProgress();
            if (uploadResult.getErrorMessage() != null) {
                Toast.makeText(PublishActivity.this, "上传失败,请重试", Toast.LENGTH_SHORT).show();
                LogUtils.debug("upload error = " + uploadResult.getErrorMessage());
            } else {
                LogUtils.debug("upload success!");
                uploadMoment();
            }
        }
    }

    /**
     * Carries the upload outcome back to the UI thread; a null errorMessage means success.
     */
    private class UploadResult {
        String errorMessage = null;

        String getErrorMessage() {
            return errorMessage;
        }

        void setErrorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
        }
    }

}
