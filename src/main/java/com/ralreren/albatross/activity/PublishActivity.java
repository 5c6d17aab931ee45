/*
 * Lets the user compose and send one of four kinds of post, chosen by the launching intent: text,
 * photos, a shared item, or a photo entry for an activity. The type read in initData2 decides
 * which views findViews binds and shows, which listeners are set, and which checks onRightClick
 * runs before publish. publish copies the selected photos to a temp directory on a worker thread,
 * then messages the main-thread handler, which calls uploadContent to send a multipart request.
 * The reply is parsed for the post type, its data is posted on EventBus and the screen closes. A
 * location picked elsewhere arrives as an EventBus event and is added to the request.
 */
package com.ralreren.albatross.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.google.gson.reflect.TypeToken;
import com.ralreren.albatross.Constants;
import com.ralreren.albatross.R;
import com.ralreren.albatross.adapter.community.ImageGridAdapter;
import com.ralreren.albatross.custom.CustomSimpleDrawee;
import com.ralreren.albatross.custom.NoScrollGridView;
import com.ralreren.albatross.entity.HttpRespObjectEntity;
import com.ralreren.albatross.entity.activities.ActivitiesEntity;
import com.ralreren.albatross.entity.community.ContentEntity;
import com.ralreren.albatross.entity.community.Location;
import com.ralreren.albatross.json.GsonUtils;
import com.ralreren.albatross.utils.HttpUtils;
import com.ralreren.albatross.utils.DateUtils2;
import com.ralreren.albatross.utils.DeviceUtils;
import com.ralreren.albatross.utils.image.ImageUtils;
import com.ralreren.albatross.utils.image.loader.DisplayOptions;
import com.ralreren.albatross.utils.image.loader.ImageLoader;
import com.ralreren.albatross.utils.image.picker.ImagePicker;
import com.ralreren.albatross.utils.KeyboardUtils;
import com.ralreren.albatross.utils.LogUtils;
import com.ralreren.albatross.utils.StatisticsUtils;
import com.ralreren.albatross.utils.ClickUtils;
import com.ralreren.albatross.utils.ToastUtils;
import com.ralreren.albatross.utils.user.UserUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.Callback;

public class PublishActivity extends BaseActivity {
    /**
     * 1:发布文字 	2:发布图片 	3:分享	 4:活动作品
     */
    private int publishType = 1;
    /**
     * Null for text and share posts. For photo types it starts as the intent's list, is replaced
     * by picker results, and is trimmed by removePhoto and refreshPhotos.
     */
    private ArrayList<String> selectedPhotos; //选中的照片列表
    private NoScrollGridView gridView;
    private ImageGridAdapter photoAdapter;
    private EditText etContent;
    private RelativeLayout locationLayout;
    private TextView locationView;
    /**
     * Stays null until onReceiveLocation gets a non-null event; uploadContent sends coordinates
     * and place name only when it is set.
     */
    private Location location = null;

    // 分享
    private TextView shareTitleView;
    private CustomSimpleDrawee shareImage;
    /**
     * Only the share type reads these four from the intent: shareUrl is the preview image, and
     * shareId and shareType are sent as shared_id and shared_type.
     */
    private String shareUrl;
    private String shareTitle;
    private int shareId;
    private String shareType;

    //活动作品
    private int activityId;

    /**
     * publish fills this with each copy that succeeded; deleteTempFiles removes those files after
     * a non-empty server reply.
     */
    private ArrayList<String> tempFilePaths; //上传前复制出的临时图片路径
    /**
     * Trimmed text saved by publish, because uploadContent runs later from the handler and sends
     * it from here.
     */
    private String content;
    /**
     * Built on the first publish and reused after that; the upload callback's onFinished dismisses
     * it.
     */
    private MaterialDialog progressDialog2 = null;
    /**
     * Written by the publish worker thread and read by uploadContent on the main thread. It is
     * null when there are no photos; otherwise it maps image-file-<index>.jpg to each temp copy.
     */
    private HashMap<String, File> uploadFiles = null;
    /**
     * Created while the activity is constructed on the main thread, so messages from the publish
     * worker are handled there: what 0 starts the upload and what 1 shows a copy-failure toast.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    uploadContent();
                    break;
                case 1:
                    Toast.makeText(PublishActivity.this, "上传失败,请检查图片再次发布", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    public void initData2(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        publishType = getIntent().getIntExtra("type_publish", 1);
        if (publishType == 4) {
            activityId = getIntent().getIntExtra("id_activity", 0);
        }
        if (publishType == 3) {
            shareId = getIntent().getIntExtra("id_share", 0);
            shareType = getIntent().getStringExtra("type_share");
            shareUrl = getIntent().getStringExtra("url_share");
            shareTitle = getIntent().getStringExtra("title_share");
        }
        if (publishType == 2 || publishType == 4) {
            selectedPhotos = getIntent().getStringArrayListExtra("path_photos");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_publish;
    }

    @Override
    public void findViews() {
        etContent = (EditText) findViewById(R.id.et);
        if (publishType == 2 || publishType == 4) {
            gridView = (NoScrollGridView) findViewById(R.id.gridview);
            findViewById(R.id.layout_image).setVisibility(View.VISIBLE);
        }
        if (publishType == 3) {
            findViewById(R.id.layout_location).setVisibility(View.GONE);
            findViewById(R.id.layout_share).setVisibility(View.VISIBLE);
            shareImage = (CustomSimpleDrawee) findViewById(R.id.iv_share);
            shareTitleView = (TextView) findViewById(R.id.tv_share);
        } else {
            locationLayout = (RelativeLayout) findViewById(R.id.layout_location);
            locationView = (TextView) findViewById(R.id.tv_location);
        }
    }

    @Override
    public void initViews(LayoutInflater inflater) {
        setMiddleText("");
        setRightVisible(true);
        setRightText("发送");

        if (publishType == 2 || publishType == 4) {
            photoAdapter = new ImageGridAdapter(this, selectedPhotos);
            gridView.setAdapter(photoAdapter);
        }
        if (publishType == 3) {
            // Loads the share preview from shareUrl at width 70, showing a placeholder until it
            // arrives.
            ImageLoader.getInstance().display(this, new DisplayOptions.ImageRequestBuilder()
                    .setUrl(shareUrl)
                    .setWidth(70)
                    .setPlaceholder(R.mipmap.default_image_bg)
                    .setTarget(shareImage)
                    .build());
            shareTitleView.setText(shareTitle);
            shareTitleView = (TextView) findViewById(R.id.tv_share);
        }
    }

    @Override
    public void setListeners() {
        // locationLayout is bound only for non-share types, so a listener is attached only then.
        if (publishType != 3) {
            locationLayout.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_location:
                // The result is not read here; this screen only learns of a chosen place through a
                // Location posted on EventBus and handled in onReceiveLocation.
                startActivity(new Intent(this, LocationActivity.class));
                break;
            default:
                super.onClick(view);
                break;
        }
    }


    /**
     * Opens the picker with camera and a cap of 9 photos, handing in the current selection after
     * reset; request code 1 is handled in onActivityResult.
     */
    public void openPhotoPicker() {
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setShowCamera(true);
        imagePicker.setMaxCount(9);
        imagePicker.reset();
        imagePicker.setSelectedList(selectedPhotos);
        imagePicker.start(this, 1);
    }

    /**
     * position must index into selectedPhotos; the adapter is rebuilt around the shortened list so
     * the grid redraws.
     */
    public void removePhoto(int position) {
        selectedPhotos.remove(position);
        photoAdapter = new ImageGridAdapter(this, selectedPhotos);
        gridView.setAdapter(photoAdapter);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 1 and 2 are handled the same way. A cancelled result is ignored; an OK result
        // without a select_result list shows a toast and keeps the old selection.
        switch (requestCode) {
            case 1:
            case 2:
                if (resultCode == RESULT_OK) {
                    ArrayList<String> result = data != null ? data.getStringArrayListExtra("select_result") : null;
                    if (result != null) {
                        selectedPhotos = result;
                        photoAdapter = new ImageGridAdapter(this, selectedPhotos);
                        gridView.setAdapter(photoAdapter);
                    } else {
                        Toast.makeText(this, "选取失败", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onRightClick() {
        // Each type has its own rule: share posts go out even with empty text, photo posts need
        // text or at least one photo, activity entries need at least one photo, and any other type
        // needs text.
        String content = etContent.getText().toString().trim();
        if (publishType == 3) {
            publish(content);
        } else if (publishType == 2) {
            if (TextUtils.isEmpty(content) && (selectedPhotos == null || selectedPhotos.isEmpty())) {
                Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
            } else {
                publish(content);
            }
        } else if (publishType == 4) {
            if (selectedPhotos != null && !selectedPhotos.isEmpty()) {
                publish(content);
            } else {
                Toast.makeText(this, "请选择至少一张图片", Toast.LENGTH_SHORT).show();
            }
        } else {
            if (!TextUtils.isEmpty(content)) {
                publish(content);
            } else {
                Toast.makeText(this, "写点儿什么吧", Toast.LENGTH_SHORT).show();
            }
        }
    }


    private void publish(final String content) {
        this.content = content;
        if (progressDialog2 == null) {
            progressDialog2 = new MaterialDialog.Builder(this)
                    .theme(Theme.LIGHT)
                    .b(R.string.publish_moment)
                    .a(false)
                    .progress(true, 0)
                    .h(R.color.colorAccent)
                    .build();
        }
        progressDialog2.show();
        // File copying runs off the main thread, and its results return only as handler messages.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Cleared on each run so a post without photos sends no files left from an earlier
                // attempt.
                uploadFiles = null;
                if (selectedPhotos != null && !selectedPhotos.isEmpty()) {
                    uploadFiles = new HashMap<>();
                    tempFilePaths = new ArrayList<>();
                    // Temp copies go under external storage plus Constants.DIR_TEMP; mkdir creates
                    // only the last directory level.
                    String basePath = Environment.getExternalStorageDirectory()
                            .getPath() + Constants.DIR_TEMP;
                    File file = new File(basePath);
                    if (!file.exists()) {
                        file.mkdir();
                    }
                    // Example: a photo at index 0 ending in .PNG gives suffix .png, temp file
                    // <basePath>/0.png and map key image-file-0.jpg, while a path with no dot gets
                    // .jpg. Copies are named by index, so a later publish overwrites the same
                    // files.
                    for (int i = 0; i < selectedPhotos.size(); i++) {
                        int lastIndex = selectedPhotos.get(i).lastIndexOf(".");
                        // 没有扩展名时按 .jpg 处理
                        String suffix = lastIndex >= 0
                                ? selectedPhotos.get(i).substring(lastIndex, selectedPhotos.get(i).length()).toLowerCase()
                                : "";
                        if (TextUtils.isEmpty(suffix)) {
                            suffix = ".jpg";
                        }
                        boolean success = ImageUtils.copyFile(selectedPhotos.get(i), basePath + File.separator + i + suffix);
                        // A failed copy posts message 1 for a toast and is left out of uploadFiles
                        // and tempFilePaths, but the loop goes on with the remaining photos.
                        if (!success) {
                            LogUtils.debug("~~~~~  !success ");
                            handler.sendEmptyMessage(1);
                        } else {
                            tempFilePaths.add(basePath + File.separator + i + suffix);
                            uploadFiles.put("image-file-" + i + ".jpg", new File(basePath + File.separator + i + suffix));
                        }
                    }
                }
                // Sent after the loop in every case, so the upload starts with whatever copied, or
                // with no files for a post without photos.
                handler.sendEmptyMessage(0);
            }
        }).start();
    }

    private void uploadContent() {
        // Nothing is sent when ClickUtils.isFastClick() returns true.
        if (!ClickUtils.isFastClick()) {
            String url = "";
            // Types 1 to 3 share one endpoint. Activity entries wrap activityId in a prefix and
            // suffix: id 12 gives URL_PUBLISH_WORK_PREFIX + "12" + URL_PUBLISH_WORK_SUFFIX. Any
            // other type leaves the URL empty.
            switch (publishType) {
                case 1:
                case 2:
                case 3:
                    url = Constants.URL_PUBLISH;
                    break;
                case 4:
                    url = Constants.URL_PUBLISH_WORK_PREFIX + activityId + Constants.URL_PUBLISH_WORK_SUFFIX;
                    break;
            }
            HashMap<String, String> params = new HashMap<>();
            params.put("uuid", DeviceUtils.getUuid() + "");
            params.put("user_id", UserUtils.getUserId(this));
            params.put("message", content);
            if (publishType == 3) {
                params.put("shared_id", shareId + "");
                params.put("shared_type", shareType);
            }
            if (location != null) {
                params.put("latitude", location.getLatitude() + "");
                params.put("longitude", location.getLongitude() + "");
                params.put("location_name", location.getLocation_name());
            }
            // Send time, taken when the request is built and formatted by DateUtils2.
            params.put("time", DateUtils2.format(new Date()));
            // Parameters and the files map go out in one upload under the field name file with
            // type image/jpg; uploadFiles is null when no photo was copied.
            HttpUtils.upload(url, params, "file", uploadFiles, "image/jpg", new Callback.CommonCallback() {
                @Override
                public void onCancelled(Callback.CancelledException cex) {
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    LogUtils.debug("~~~~~~~~~~~ onError = " + ex.toString());
                    ToastUtils.show(PublishActivity.this, "发布失败,请重试");
                    switch (publishType) {
                        case 1:
                            StatisticsUtils.onEvent("app::publish::failed_text");
                            break;
                        case 2:
                            StatisticsUtils.onEvent("app::publish::failed_text");
                            break;
                    }
                }

                @Override
                public void onFinished() {
                    if (progressDialog2 != null) {
                        progressDialog2.dismiss();
                    }
                }

                @Override
                public void onSuccess(Object result) {
                    handleResult((String) result);
                }

                // An empty body shows a failure toast and keeps the screen open. Any non-empty
                // body, whatever its code, ends with temp-file deletion and finish. Types 1 to 3
                // parse a ContentEntity and post it on code 1; type 4 parses an ActivitiesEntity.
                public void handleResult(String result) {
                    LogUtils.debug("~~~~~~~~~~~ result = " + result);
                    if (!TextUtils.isEmpty(result)) {
                        switch (publishType) {
                            case 1:
                                HttpRespObjectEntity<ContentEntity> entity_text = (HttpRespObjectEntity<ContentEntity>) GsonUtils.fromJson(result, new TypeToken<HttpRespObjectEntity<ContentEntity>>() {
                                }.getType());
                                if (entity_text != null && entity_text.getCode() == 1) {
                                    KeyboardUtils.hideKeyboard(PublishActivity.this);
                                    Toast.makeText(PublishActivity.this, "发布成功!", Toast.LENGTH_SHORT).show();
                                    EventBus.getDefault().post(entity_text.getData());
                                }
                                // Logged for every non-empty reply, not only when the code is 1.
                                StatisticsUtils.onEvent("app::publish::success_text");
                                break;
                            case 2:
                                HttpRespObjectEntity<ContentEntity> entity_photo = (HttpRespObjectEntity<ContentEntity>) GsonUtils.fromJson(result, new TypeToken<HttpRespObjectEntity<ContentEntity>>() {
                                }.getType());
                                if (entity_photo != null && entity_photo.getCode() == 1) {
                                    KeyboardUtils.hideKeyboard(PublishActivity.this);
                                    Toast.makeText(PublishActivity.this, "发布成功!", Toast.LENGTH_SHORT).show();
                                    EventBus.getDefault().post(entity_photo.getData());
                                }
                                StatisticsUtils.onEvent("app::publish::success_photo");
                                break;
                            case 3:
                                HttpRespObjectEntity<ContentEntity> entity_share = (HttpRespObjectEntity<ContentEntity>) GsonUtils.fromJson(result, new TypeToken<HttpRespObjectEntity<ContentEntity>>() {
                                }.getType());
                                if (entity_share != null && entity_share.getCode() == 1) {
                                    KeyboardUtils.hideKeyboard(PublishActivity.this);
                                    Toast.makeText(PublishActivity.this, "发布成功!", Toast.LENGTH_SHORT).show();
                                    // Share replies post their data only when it is non-null.
                                    if (entity_share.getData() != null) {
                                        EventBus.getDefault().post(entity_share.getData());
                                    }
                                }
                                break;
                            case 4:
                                HttpRespObjectEntity<ActivitiesEntity> entity = (HttpRespObjectEntity<ActivitiesEntity>) GsonUtils.fromJson(result, new TypeToken<HttpRespObjectEntity<ActivitiesEntity>>() {
                                }.getType());
                                if (entity != null) {
                                    KeyboardUtils.hideKeyboard(PublishActivity.this);
                                    // On code 1 the data is posted both normally and as sticky, so
                                    // subscribers that register later still receive it; code 2
                                    // shows the already-joined message instead.
                                    if (entity.getCode() == 1) {
                                        ToastUtils.show(PublishActivity.this, "发布成功!");
                                        EventBus.getDefault().post(entity.getData());
                                        EventBus.getDefault().postSticky(entity.getData());
                                    } else if (entity.getCode() == 2) {
                                        ToastUtils.show(PublishActivity.this, "您已参加过此次活动");
                                    }
                                }
                                break;
                        }
                        // Runs after the type switch for every non-empty reply; deletion happens
                        // on its own thread, so finish does not wait for it.
                        deleteTempFiles();
                        finish();
                    } else {
                        ToastUtils.show(PublishActivity.this, "发布失败,请重试");
                    }
                }
            });
        }
    }


    /**
     * Delivered on the main thread because it updates locationView. Null events are ignored, and a
     * later event replaces the earlier location.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveLocation(Location location) {
        if (location != null) {
            locationView.setText(location.getLocation_name());
            this.location = location;
        }
    }

    @Override
    protected void onLeftClick() {
        // Asks for confirmation when hasInput finds something to lose; otherwise it hides the
        // keyboard and leaves handling to the base class.
        if (hasInput()) {
            showDiscardDialog();
        } else {
            KeyboardUtils.hideKeyboard(this);
            super.onLeftClick();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is intercepted, not key repeats; returning true consumes it
        // while the discard dialog is shown.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (hasInput()) {
                showDiscardDialog();
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Share posts always count as having input, so leaving them always asks. Types other than 1 to
     * 4 never count.
     */
    private boolean hasInput() {
        boolean hasInput = false;
        String content = etContent.getText().toString().trim();
        switch (publishType) {
            case 1:
                if (!TextUtils.isEmpty(content)) {
                    hasInput = true;
                }
                break;
            case 2:
            case 4:
                if ((selectedPhotos != null && selectedPhotos.size() != 0) || !TextUtils.isEmpty(content)) {
                    hasInput = true;
                }
                break;
            case 3:
                hasInput = true;
                break;
        }
        return hasInput;
    }

    private void showDiscardDialog() {
        // One button callback dismisses the dialog and finishes the screen, dropping the draft;
        // the other only dismisses the dialog.
        new MaterialDialog.Builder(this)
                .theme(Theme.LIGHT)
                .d(R.color.red_del)
                .e(R.color.gray_location)
                .b("是否要放弃当前编辑的内容?")
                .a(true)
                .c(R.string.giveup)
                .a(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        finish();
                    }
                }).f(R.string.cancel)
                .b(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                }).build().show();
    }


    /**
     * Called from onResume. Drops selected paths whose files no longer exist, for example photos
     * deleted while the app was away, and rebuilds the grid only when something was removed.
     */
    private void refreshPhotos() {
        boolean refresh = false;
        if (selectedPhotos != null && !selectedPhotos.isEmpty()) {
            Iterator<String> iterator = selectedPhotos.iterator();
            while (iterator.hasNext()) {
                String path = iterator.next();
                File file = new File(path);
                if (!file.exists()) {
                    iterator.remove();
                    refresh = true;
                }
            }
        }
        if (refresh) {
            photoAdapter = new ImageGridAdapter(this, selectedPhotos);
            gridView.setAdapter(photoAdapter);
        }
    }


    /**
     * Deletes each temp copy on a background thread and ignores any failure; tempFilePaths is null
     * if no photos were copied.
     */
    private void deleteTempFiles() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (tempFilePaths != null) {
                        for (int i = 0; i < tempFilePaths.size(); i++) {
                            File file = new File(tempFilePaths.get(i));
                            file.delete();
                        }
                    }
                } catch (Exception e) {
                }
            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshPhotos();
    }

    @Override
    public void onDestroy() {
        // Hides the keyboard before teardown and releases the EventBus registration from
        // initData2, so no more Location events reach this instance.
        KeyboardUtils.hideKeyboard(this);
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
