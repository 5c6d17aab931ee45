/*
 * Shows the device's JPEG and PNG images in a grid and lets the user pick one or several, with an
 * optional camera tile that captures a new photo into a temporary file. A MediaStore loader feeds
 * loadImages, which turns the cursor into Image objects for the grid. On the first load only, it
 * also groups them by parent directory into Folder entries for a popup list that switches the grid
 * between all images and one folder. The list selectedPaths is shared by the grid adapter, the
 * horizontal preview strip and the host activity, which must implement ImageCallback and be a
 * MultiImageSelectorActivity. The arguments choose the mode, the limit, the camera tile and the
 * initial selection.
 */
package com.ralreren.albatross.utils.picker;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.ralreren.airjordanplayer.utils.LogOut;
import com.ralreren.albatross.R;
import com.ralreren.albatross.activity.community.PhotoPreviewActivity;
import com.ralreren.albatross.utils.AnalyticsUtil;
import com.ralreren.albatross.utils.DensityUtils;
import com.ralreren.albatross.utils.NetworkUtils2;
import com.ralreren.albatross.utils.picker.utils.ImageFileUtils;
import com.ralreren.albatross.utils.picker.adapter.ImageFolderAdapter;
import com.ralreren.albatross.utils.picker.adapter.ImageGridAdapter;
import com.ralreren.albatross.utils.picker.adapter.PreviewAdapter;
import com.ralreren.albatross.utils.picker.bean.Folder;
import com.ralreren.albatross.utils.picker.bean.Image;
import com.yqritc.recyclerviewflexibledivider.VerticalDividerItemDecoration;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择Fragment
 */
public class MultiImageSelectorFragment extends Fragment {

    // 结果数据
    private ArrayList<String> selectedPaths = new ArrayList<String>();

    // 文件夹数据
    private ArrayList<Folder> folders = new ArrayList<Folder>();

    // 图片Grid
    private GridView gridView;
    private ImageGridAdapter imageAdapter;
    private ImageFolderAdapter folderAdapter;

    private ListPopupWindow folderPopup;

    private TextView categoryButton;
    private TextView publishText;

    // 事件监听回调
    private ImageCallback callback;
    /**
     * 是否加载完成
     */
    private boolean foldersLoaded = false;
    /**
     * Photo file handed to the camera app; kept in the saved instance state so a capture result
     * can still find it after recreation, and deleted when the capture is cancelled.
     */
    private File tempFile;

    private int lastImageCount = -1;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The cast fails for a host that does not implement ImageCallback; the rethrown
            // exception then carries a readable message instead of the bare cast error.
            callback = (ImageCallback) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException("The Activity must implement MultiImageSelectorFragment.Callback interface...");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mis_fragment_multi_image, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final int mode = getSelectMode();
        if (mode == MODE_MULTI) {
            // An initial selection from default_list is taken only in multi mode and only when it
            // holds at least one path; otherwise the empty list stays.
            ArrayList<String> tmp = getArguments() == null ? null : getArguments().getStringArrayList("default_list");
            if (tmp != null && tmp.size() > 0) {
                selectedPaths = tmp;
            }
        }

        imageAdapter = new ImageGridAdapter(getActivity(), shouldShowCamera());
        imageAdapter.setMultiSelect(mode == MODE_MULTI);

        footer = view.findViewById(R.id.footer);
        previewList = (RecyclerView) view.findViewById(R.id.image_preview_list);
        // The preview strip is built on selectedPaths; whenever selectImage changes or
        // setSelectedList replaces that list, setNewData is called to refresh it.
        previewAdapter = new PreviewAdapter(selectedPaths);
        previewList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        itemDivider = new VerticalDividerItemDecoration.Builder(getActivity())
                .sizeResId(R.dimen.picture_selector_divider_height)
                .build();
        previewList.setAdapter(previewAdapter);
        previewList.removeItemDecoration(itemDivider);
        previewList.addItemDecoration(itemDivider);
        // Tapping a preview thumbnail opens PhotoPreviewActivity on the local selection at that
        // position; its answer comes back under REQUEST_CODE_PREVIEW and may replace the whole
        // selection.
        previewList.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(getActivity(), PhotoPreviewActivity.class);
                intent.putExtra("position", position);
                intent.putExtra("isLocal", true);
                intent.putStringArrayListExtra("data", selectedPaths);
                startActivityForResult(intent, REQUEST_CODE_PREVIEW);
            }
        });
        indexText = (TextView) view.findViewById(R.id.index);
        publishText = (TextView) view.findViewById(R.id.btn_publish);
        // The publish text and the commit button both hand confirmation to the host, so the host
        // must be a MultiImageSelectorActivity or the cast throws on tap.
        publishText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MultiImageSelectorActivity) getActivity()).confirmSelection();
            }
        });
        // indexText and publishText must already be bound here, since updateCountText writes to
        // both.
        updateCountText(selectedPaths.size());
        commitButton = (Button) view.findViewById(R.id.commit);
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MultiImageSelectorActivity) getActivity()).confirmSelection();

            }
        });

        categoryButton = (TextView) view.findViewById(R.id.category_btn);
        categoryButton.setText(R.string.mis_folder_all);
        categoryButton.setOnClickListener(categoryClickListener);

        gridView = (GridView) view.findViewById(R.id.grid);

        gridView.setAdapter(imageAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // When the camera tile is shown it occupies grid position 0, so index 0 opens the
                // camera unless the adapter reports the limit reached, and every other index is an
                // image taken from the adapter.
                if (imageAdapter.isShowCamera()) {
                    // 如果显示照相机，则第一个Grid显示为照相机，处理特殊逻辑
                    if (i == 0) {
                        if (!imageAdapter.isLimitReached()) {
                            openCamera();
                        } else {
                            Toast.makeText(getActivity(), "最多选择9张图片", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // 正常操作
                        Image image = (Image) adapterView.getAdapter().getItem(i);
                        selectImage(image, mode);
                    }
                } else {
                    // 正常操作
                    Image image = (Image) adapterView.getAdapter().getItem(i);
                    selectImage(image, mode);
                }
            }
        });

        folderAdapter = new ImageFolderAdapter(getActivity());
    }

    /**
     * 创建弹出的ListView
     */
    private void showFolderPopup() {
        Point screenSize = DensityUtils.getScreenSize(getActivity());
        int width = screenSize.x;
        // Popup height is the screen height minus a 42 dp top bar and the navigation bar; for
        // example a 1920 px screen where 42 dp is 126 px and the navigation bar is 144 px gives
        // 1920 − 126 − 144 = 1650 px.
        int height = screenSize.y - DensityUtils.dp2px(getActivity(), 42.0F) - NetworkUtils2.getNavigationBarHeight(getActivity());//导航栏和顶部标题栏的高度

        folderPopup = new ListPopupWindow(getActivity());
        folderPopup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        folderPopup.setAdapter(folderAdapter);
        folderPopup.setContentWidth(width);
        folderPopup.setWidth(width);
        folderPopup.setHeight(height);
        // Anchored to the footer and modal, so the list takes focus and an outside touch dismisses
        // it instead of reaching the grid.
        folderPopup.setAnchorView(footer);
        folderPopup.setModal(true);


        folderPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
                // The highlight moves at once; dismissal and the grid switch run 100 ms later
                // through a Handler on the current looper.
                folderAdapter.setSelectedIndex(position);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        folderPopup.dismiss();

                        // Entry 0 stands for all images: the all-images query is restarted and the
                        // camera tile follows the show_camera argument. Any other entry shows that
                        // folder's cached image list, re-applies the current selection to it, and
                        // hides the camera tile.
                        if (position == 0) {
                            getActivity().getSupportLoaderManager().restartLoader(LOADER_ALL, null, loaderCallbacks);
                            categoryButton.setText(R.string.mis_folder_all);
                            if (shouldShowCamera()) {
                                imageAdapter.setShowCamera(true);
                            } else {
                                imageAdapter.setShowCamera(false);
                            }
                        } else {
                            Folder folder = (Folder) parent.getAdapter().getItem(position);
                            if (null != folder) {
                                imageAdapter.setImages(folder.mImages);
                                categoryButton.setText(folder.name);
                                if (null!= selectedPaths&&selectedPaths.size() > 0) {
                                    imageAdapter.setSelected(selectedPaths);
                                }
                            }
                            imageAdapter.setShowCamera(false);
                        }

                        // 滑动到最初始位置
                        gridView.smoothScrollToPosition(0);
                    }
                }, 100);

            }
        });
    }


    /**
     * ListView点击事件
     */
    public View.OnClickListener categoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The popup is built lazily on the first tap and then reused, so its size is fixed
            // from the screen dimensions at that moment.
            if (folderPopup == null) {
                showFolderPopup();
            }

            if (folderPopup.isShowing()) {
                folderPopup.dismiss();
            } else {
                folderPopup.show();
                int index = folderAdapter.getSelectedIndex();

                // 默认选择当前选择的上一个，当目录很多时，直接定位到已选中的条目
                index = index == 0 ? index : index - 1;
                if (null != folderPopup.getListView()) {
                    folderPopup.getListView().setSelection(index);
                }
            }
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the temporary camera file is saved; it is read back in onViewStateRestored.
        outState.putSerializable(KEY_TEMP_FILE, tempFile);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            tempFile = (File) savedInstanceState.getSerializable(KEY_TEMP_FILE);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts or reconnects the all-images query on the activity's loader manager; results
        // arrive in loaderCallbacks.onLoadFinished.
        getActivity().getSupportLoaderManager().initLoader(LOADER_ALL, null, loaderCallbacks);
    }

    private static final int REQUEST_CAMERA = 100;
    private static final int REQUEST_CODE_PREVIEW = 2;

    private Button commitButton;
    private PreviewAdapter previewAdapter;
    private RecyclerView previewList;
    private TextView indexText;
    private View footer;
    VerticalDividerItemDecoration itemDivider;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_PREVIEW:
                if (resultCode == Activity.RESULT_OK) {
                    // The preview screen returns its possibly edited list under select_result,
                    // which replaces the selection wholesale.
                    setSelectedList(data.getStringArrayListExtra("select_result"));
                }
                break;
            case REQUEST_CAMERA:

                if (resultCode == Activity.RESULT_OK) {
                    // A successful capture hands the temporary file to the host; the grid itself
                    // is not updated here.
                    if (tempFile != null && callback != null) {
                        callback.onCameraCaptured(tempFile);
                    }
                } else {
                    // On cancel or failure the temporary file is deleted and the field cleared, so
                    // a later instance-state save does not carry its path.
                    while (tempFile != null && tempFile.exists()) {
                        boolean success = tempFile.delete();
                        if (success) {
                            tempFile = null;
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Dismissed before the new configuration applies, because the popup's width and height
        // were computed from the old screen size.
        if (folderPopup != null && folderPopup.isShowing()) {
            folderPopup.dismiss();
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 选择相机
     */
    private void openCamera() {
        // Writing the photo needs storage permission; when it is missing, the request goes out and
        // onRequestPermissionsResult calls openCamera again once it is granted.
        if (ContextCompat.checkSelfPermission(this.getContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissionWithRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    getString(R.string.mis_permission_rationale_write_storage), REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE);
        } else {
            AnalyticsUtil.trackEvent("app::photopicker::camera");
            // 跳转到系统照相机
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Without an app that handles ACTION_IMAGE_CAPTURE only a message is shown. The file
            // is created before launch and must exist, because the camera writes the photo to its
            // file Uri given as EXTRA_OUTPUT.
            if (cameraIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                //创建临时的文件
                try {
                    tempFile = ImageFileUtils.createImageFile(getActivity());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (tempFile != null && tempFile.exists()) {
                    //将临时文件存储的路径告诉相机
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
                    startActivityForResult(cameraIntent, REQUEST_CAMERA);
                } else {
                    Toast.makeText(getActivity(), R.string.mis_error_image_not_exist, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getActivity(), R.string.mis_msg_no_camera, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private static final int REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE = 110;

    private void requestPermissionWithRationale(final String permission, String rationale, final int requestCode) {
        final Context context = this.getContext();
        // When the platform asks for a rationale, a dialog explains the need and only its positive
        // button sends the request; its cancel button does nothing.
        if (shouldShowRequestPermissionRationale(permission)) {
            new AlertDialog.Builder(context)
                    .setTitle(R.string.mis_permission_dialog_title)
                    .setMessage(rationale)
                    .setPositiveButton(R.string.mis_permission_dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MultiImageSelectorFragment.this.requestPermissions(new String[]{permission}, requestCode);
                        }
                    })
                    .setNegativeButton(R.string.mis_permission_dialog_cancel, null)
                    .create().show();
        } else {
            requestPermissions(new String[]{permission}, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE:
                // An empty result array means the request was interrupted; only an explicit grant
                // of the first permission retries the camera.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 选择图片操作
     */
    private void selectImage(Image image, int mode) {
        if (image == null) {
            return;
        }

        // In multi mode a tap toggles the path: removal always succeeds, while adding is refused
        // with a toast once the list size equals the limit, e.g. a tenth pick with a limit of 9,
        // and then the grid marks stay unchanged.
        if (mode == MODE_MULTI) {
            if (selectedPaths.contains(image.path)) {
                selectedPaths.remove(image.path);
                if (callback != null) {
                    callback.onImageDeselected(image.path);
                }
            } else {
                if (getMaxSelectCount() == selectedPaths.size()) {
                    Toast.makeText(getActivity(), R.string.mis_msg_amount_limit, Toast.LENGTH_SHORT).show();
                    return;
                }
                selectedPaths.add(image.path);
                if (callback != null) {
                    callback.onImageSelected(image.path);
                }
            }

            // The grid's marks are flipped only after the list has changed, so both stay in step.
            imageAdapter.toggleSelection(image);
        } else if (mode == MODE_SINGLE) {
            // 单选操作
            if (callback != null) {
                // Single mode reports the pick to the host at once and keeps exactly one path in
                // the list.
                callback.onSingleImageSelected(image.path);
            }
            selectedPaths.clear();
            selectedPaths.add(image.path);
        }
        // Runs in both modes so the strip always mirrors the current list.
        previewAdapter.setNewData(selectedPaths);
    }

    private static final int LOADER_ALL = 0;
    private static final int LOADER_CATEGORY = 1;
    private static final String KEY_TEMP_FILE = "key_temp_file";

    private static final int MODE_SINGLE = 0;
    private static final int MODE_MULTI = 1;

    /**
     * 利用ContentProvider扫描手机中的图片，此方法在运行在子线程中
     * 加载结束后，在主线程中更新UI
     */
    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks() {

        // Column order matters, since the queries and loadImages refer to columns by index: 0
        // path, 1 display name, 2 date added, 3 MIME type, 4 size.
        private final String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.SIZE,MediaStore.Images.Media._ID};
        private int loaderId = -1;

        @Override
        public void onLoadFinished(Loader loader, Object cursor) {
            loadImages(loader, (Cursor) cursor);
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            loaderId = id;
            CursorLoader cursorLoader = null;
            //扫描所有图片
            if (id == LOADER_ALL || id == LOADER_CATEGORY + 2) {
                // The all-images query keeps non-empty JPEG and PNG rows, newest first by date
                // added.
                cursorLoader = new CursorLoader(getActivity(),
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        columns,
                        columns[4] + ">0 AND (" + columns[3] + "=? OR " + columns[3] + "=?) ",
                        new String[]{"image/jpeg", "image/png"},
                        columns[2] + " DESC");
            }
            //扫描某个图片文件夹
            if (id == LOADER_CATEGORY) {
                // The folder query matches every row whose path contains the path string from
                // args, so args must carry a path entry; any directory whose path contains that
                // string matches as well.
                cursorLoader = new CursorLoader(getActivity(),
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        columns,
                        columns[4] + ">0 AND " + columns[0] + " like ?",
                        new String[]{"%" + args.getString("path") + "%"},
                        columns[2] + " DESC");
            }

            return cursorLoader;
        }

        private boolean isValidFile(String path) {
            return !TextUtils.isEmpty(path)
                    && new File(path).exists();
        }

        public void loadImages(Loader<Cursor> loader, final Cursor data) {
            // A null or empty cursor leaves the grid, the folders and the selection untouched.
            if (data != null && data.getCount() > 0) {
                List<Image> images = new ArrayList<Image>();

                data.moveToFirst();
                do {
                    String path = data.getString(data.getColumnIndexOrThrow(columns[0]));
                    String name = data.getString(data.getColumnIndexOrThrow(columns[1]));
                    long dateTime = data.getLong(data.getColumnIndexOrThrow(columns[2]));
                    // A continue inside this do-while jumps to the moveToNext test, so skipped
                    // rows still advance the cursor; rows whose file is gone from disk are
                    // dropped.
                    if (!isValidFile(path)) {
                        continue;
                    }
                    Image image = null;
                    // Rows without a display name are left out of both the grid and the folders.
                    if (!TextUtils.isEmpty(name)) {
                        image = new Image(path, name, dateTime);
                        images.add(image);
                    }
                    // Folders are built only during the first load and reused afterwards; since
                    // rows arrive newest first, the first image met in a directory becomes its
                    // cover.
                    if (!foldersLoaded && image != null) {

                        File folderFile = new File(path).getParentFile();
                        if (folderFile == null
                                || !folderFile.exists()) {
                            continue;
                        }
                        String folderPath = folderFile.getAbsolutePath();
                        Folder folder = findFolder(folderPath);
                        if (folder == null) {
                            Folder f = new Folder();
                            f.name = folderFile.getName();
                            f.path = folderPath;
                            f.mCover = image;
                            List<Image> folderImages = new ArrayList<Image>();
                            folderImages.add(image);
                            f.mImages = folderImages;
                            folders.add(f);
                        } else {
                            folder.mImages.add(image);
                        }
                    }
                } while (data.moveToNext());

                // The grid is replaced with this load's rows, then the current selection is
                // applied to the new list.
                imageAdapter.setImages(images);
                //是加载全部图片，并当前有图片集合变化时，取消当前已选中项
                if (loaderId == LOADER_ALL + 2 && lastImageCount != images.size()) {
                    selectedPaths.clear();
                    lastImageCount = images.size();
                    callback.onImagesConfirmed(selectedPaths);
                }
                if (null != selectedPaths && selectedPaths.size() > 0) {
                    imageAdapter.setSelected(selectedPaths);
                }

                // The folder list is handed over once and the flag set, so later reloads add no
                // duplicate images to the folders.
                if (!foldersLoaded) {
                    folderAdapter.setFolders(folders);
                    foldersLoaded = true;
                }
            }
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }
    };


    /**
     * 根据图片路径，查询其所属文件夹
     */
    private Folder findFolder(String path) {
        // Linear search by absolute directory path; TextUtils.equals treats two nulls as equal and
        // does not throw.
        if (null == folders) return null;
        for (Folder folder : folders) {
            if (TextUtils.equals(folder.path, path)) {
                return folder;
            }
        }
        return null;
    }

    /**
     * 回调接口
     */
    interface ImageCallback {

        void onSingleImageSelected(String path);

        void onImagesConfirmed(ArrayList<String> resultList);

        void onCameraCaptured(File resultFile);

        void onImageSelected(String path);

        void onImageDeselected(String path);
    }

    /**
     * Shows the count twice: plainly in indexText and through the picture_selector_index format in
     * publishText. There, character 2 is styled bold italic and character 4 italic at 10 sp, so
     * the formatted text must be at least five characters long for these fixed offsets.
     */
    public void updateCountText(int selectedImages) {
        indexText.setText(String.valueOf(selectedImages));
        String string = String.format(getString(R.string.picture_selector_index), selectedImages);
        SpannableString spannableString = new SpannableString(string);

        StyleSpan colorSpannable = new StyleSpan(Typeface.BOLD_ITALIC);
        spannableString.setSpan(colorSpannable, 2, 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        StyleSpan normalSpannable = new StyleSpan(Typeface.ITALIC);
        spannableString.setSpan(normalSpannable, 4, 5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        //默认10sp

        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(DensityUtils.sp2px(getActivity(), 10.0F));
        spannableString.setSpan(sizeSpan, 4, 5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        publishText.setText(spannableString);

    }

    public void setCommitEnabled(boolean enabled) {
        // Valid only after onViewCreated, where commitButton is bound.
        this.commitButton.setEnabled(enabled);
    }

    /**
     * 返回是否显示相机
     */
    private boolean shouldShowCamera() {
        // The camera tile shows when there are no arguments, or when show_camera is missing or
        // true.
        return getArguments() == null || getArguments().getBoolean("show_camera", true);
    }

    private int getSelectMode() {
        // With no arguments the mode is MODE_MULTI; with arguments but no select_count_mode key,
        // getInt yields 0, which is MODE_SINGLE.
        return getArguments() == null ? MODE_MULTI : getArguments().getInt("select_count_mode");
    }

    /**
     * 返回最大的选择图片数量
     */
    private int getMaxSelectCount() {
        // The limit is 9 when there are no arguments; with arguments but no max_select_count key,
        // getInt yields 0.
        return getArguments() == null ? 9 : getArguments().getInt("max_select_count");
    }


    public void setSelectedList(ArrayList<String> pathList) {
        // pathList must be non-null, since its size is logged first. The list object is replaced
        // rather than its contents, so the new list is then pushed to the host activity, the count
        // text and the preview strip.
        LogOut.debug("resultList.size=" + pathList.size());
        this.selectedPaths = pathList;
        ((MultiImageSelectorActivity) getActivity()).setSelectedPaths(selectedPaths);
        updateCountText(selectedPaths.size());
        if (null != previewAdapter) {
            previewAdapter.setNewData(selectedPaths);
        }
    }
}
