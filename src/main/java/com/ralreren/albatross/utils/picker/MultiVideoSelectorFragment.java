/*
 * Lists device videos from the media store in a grid, lets the user browse them by parent folder
 * through a popup, and reports taps, recordings and selection resets to the host activity through
 * Callback2. One cursor loader feeds loadVideos, which filters rows, fills the grid adapter and
 * builds the folder list only on its first pass that has rows. The loader starts in
 * onActivityCreated and is restarted with id 0 from the folder popup or with id 3 from
 * reloadVideos. The folder popup is built on the first tap of the category button. Recording
 * passes a storage permission check, then starts RecordActivity, whose result returns in
 * onActivityResult.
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
import android.graphics.drawable.ColorDrawable;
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
import android.support.v7.widget.ListPopupWindow;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralreren.albatross.R;
import com.ralreren.albatross.player.RecordActivity;
import com.ralreren.albatross.utils.DensityUtils;
import com.ralreren.albatross.utils.NetworkUtils2;
import com.ralreren.albatross.utils.AnalyticsUtil;
import com.ralreren.albatross.utils.picker.adapter.VideoFolderAdapter;
import com.ralreren.albatross.utils.picker.adapter.VideoGridAdapter;
import com.ralreren.albatross.utils.picker.bean.Folder;
import com.ralreren.albatross.utils.picker.bean.Video;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频选择
 */
public class MultiVideoSelectorFragment extends Fragment {

    /**
     * Implemented by the host activity; onAttach casts the activity to this type, so every method
     * here is reached through the activity.
     */
    interface Callback2 {
        /**
         * 选择单个视频
         *
         * @param path 视频路径
         * @param id   视频id
         */
        void onVideoSelected(String path, long id);

        /**
         * 录制视频后回调
         *
         * @param path 视频本地路径
         */
        void onVideoRecorded(String path);

        /**
         * Called from loadVideos after an id-3 reload whose kept video count differs from the last
         * one recorded, always with the just-cleared selection list.
         */
        void onVideosSelected(ArrayList<String> selectedPaths);
    }

    private Callback2 callback;

    private GridView gridView;
    private ListPopupWindow folderPopup;
    private VideoGridAdapter mediaAdapter;
    private VideoFolderAdapter folderAdapter;
    private TextView categoryButton;
    private View footerView;
    /**
     * Reapplied to the grid adapter after each load and folder switch when non-empty; within this
     * class it is only ever cleared, in loadVideos.
     */
    private ArrayList<String> selectedPaths = new ArrayList<>();
    /**
     * Filled only during the first load that has rows, so folder contents reflect that first
     * query; findFolder searches it by absolute directory path.
     */
    private ArrayList<Folder> folders = new ArrayList<>();
    /**
     * Set after the first load that has rows; from then on loadVideos skips folder grouping
     * entirely.
     */
    private boolean folderLoaded = false;
    /**
     * Starts at -1, so the first id-3 reload always differs from it and clears the selection,
     * whatever its count, including 0.
     */
    private int lastVideoCount = -1;//用来保存视频的总个数

    /**
     * Only saved to and restored from the instance state bundle under "key_temp_file_video"; no
     * other code here reads it.
     */
    private String tempVideoPath = "";

    /**
     * Fails fast with a ClassCastException if the host activity does not implement Callback2,
     * before any view is built.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            callback = (Callback2) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException("The Activity must implement MultiVideoSelectorFragment.Callback interface...");
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mvs_fragment_multi_video, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {//控件设置
        super.onViewCreated(view, savedInstanceState);
        // The grid adapter learns up front whether to show a camera cell, from the "show_camera"
        // argument.
        mediaAdapter = new VideoGridAdapter(getActivity(), shouldShowCamera());
        footerView = view.findViewById(R.id.footer);
        categoryButton = (TextView) view.findViewById(R.id.category_btn);
        categoryButton.setText(R.string.mvs_folder_all);
        categoryButton.setOnClickListener(categoryClickListener);
        gridView = (GridView) view.findViewById(R.id.grid);
        gridView.setAdapter(mediaAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mediaAdapter.isMultiSelectMode()) {
                    // In multi-select mode, grid position 0 opens recording when it is the camera
                    // cell, and only while the selection limit has not been reached.
                    if (position == 0 && shouldShowCamera() && folderAdapter.getSelectedIndex() == 0) {
                        if (!mediaAdapter.isMaxSelected()) {
                            recordVideo();
                        } else {
                            Toast.makeText(getActivity(), "最多选择9个视频", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Only clips up to 30 000 ms are passed on: a 45 000 ms clip is listed,
                        // since it passes the 3 s to 2 min load filter, but tapping it shows the
                        // too-long toast.
                        Video video = (Video) parent.getAdapter().getItem(position);
                        if (video.duration <= 30 * 1000) {
                            selectVideo(video);
                        } else {
                            Toast.makeText(getActivity(), "视频太长无法发送,请选择小于30秒的视频", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Video video = (Video) parent.getAdapter().getItem(position);
                    if (video.duration <= 30 * 1000) {
                        selectVideo(video);
                    } else {
                        Toast.makeText(getActivity(), "视频太长无法发送,请选择小于30秒的视频", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // Both the grid click handler and the folder popup read this adapter's selected index,
        // where 0 is the all-videos entry.
        folderAdapter = new VideoFolderAdapter(getActivity());
    }

    /**
     * Toggles the folder popup, building it on first use so its size is computed from the screen
     * at that moment.
     */
    public View.OnClickListener categoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (folderPopup == null) {
                initFolderPopup();
            }
            if (folderPopup.isShowing()) {
                folderPopup.dismiss();
            } else {
                folderPopup.show();
                int index = folderAdapter.getSelectedIndex();
                // The list is scrolled to one row above the selected folder; e.g. selected index 3
                // calls setSelection(2), so the chosen folder sits second from the top, while
                // index 0 stays 0.
                index = index == 0 ? index : index - 1;
                if (folderPopup.getListView() != null) {
                    folderPopup.getListView().setSelection(index);
                }
            }
        }
    };

    private void initFolderPopup() {
        Point point = DensityUtils.getScreenSize(getActivity());
        int width = point.x;
        // Popup height is the screen height minus 42 dp and the status bar; e.g. a 1920 px screen
        // at density 3 with a 72 px status bar gives 1920 - 126 - 72 = 1722 px.
        int height = point.y - DensityUtils.dip2px(getActivity(), 42.0F) - NetworkUtils2.getStatusBarHeight(getActivity());
        folderPopup = new ListPopupWindow(getActivity());
        folderPopup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        folderPopup.setAdapter(folderAdapter);
        folderPopup.setContentWidth(width);
        folderPopup.setWidth(width);
        folderPopup.setHeight(height);
        // Anchored to the footer and modal, so the popup takes focus and touches until it is
        // dismissed.
        folderPopup.setAnchorView(footerView);
        folderPopup.setModal(true);
        folderPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
                // The selected index is stored at once, while dismissal and grid changes run 100
                // ms later on a Handler bound to the current thread.
                folderAdapter.setSelectedIndex(position);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        folderPopup.dismiss();
                        // Entry 0 re-queries the media store with loader id 0 to restore the full
                        // list; because folderLoaded is already true, the folder list stays as it
                        // was.
                        if (position == 0) {
                            getActivity().getSupportLoaderManager().restartLoader(
                                    0, null, loaderCallbacks);
                            categoryButton.setText(R.string.mvs_folder_all);
                            if (shouldShowCamera()) {
                                mediaAdapter.setShowCamera(true);
                            } else {
                                mediaAdapter.setShowCamera(false);
                            }
                        } else {
                            // Other entries show the folder's cached video list without a new
                            // query and always hide the camera cell; a null folder leaves the grid
                            // data as it was.
                            Folder folder = (Folder) parent.getAdapter().getItem(position);
                            if (null != folder) {
                                mediaAdapter.setData(folder.mVideos);
                                categoryButton.setText(folder.name);
                                // Selection marks are reapplied after setData so they carry over
                                // to the folder's items.
                                if (selectedPaths != null && selectedPaths.size() > 0) {
                                    mediaAdapter.setSelectedPaths(selectedPaths);
                                }
                            }
                            mediaAdapter.setShowCamera(false);
                        }
                        // 滑动到最初始位置
                        gridView.smoothScrollToPosition(0);
                    }
                }, 100);

            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so onViewStateRestored can put the path back after the fragment is recreated.
        outState.putString("key_temp_file_video", tempVideoPath);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            tempVideoPath = savedInstanceState.getString("key_temp_file_video");
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Creates loader id 0, or reconnects to an existing one, once the activity exists; results
        // arrive in loaderCallbacks.onLoadFinished.
        getActivity().getSupportLoaderManager().initLoader(0, null, loaderCallbacks);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 100 is the one recordVideo uses for RecordActivity; only RESULT_OK results
        // are forwarded, with the path read from the "video_record" extra.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                if (callback != null) {
                    callback.onVideoRecorded(data.getStringExtra("video_record"));
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // An open popup is dismissed before the configuration change, because its size was fixed
        // when it was built.
        if (folderPopup != null && folderPopup.isShowing()) {
            folderPopup.dismiss();
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 拍摄视频
     */
    private void recordVideo() {
        // Recording requires write access to external storage; without it the request goes out
        // with code 110, and onRequestPermissionsResult calls this method again once it is
        // granted.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissionWithRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    getString(R.string.mvs_permission_rationale_write_storage), 110);
        } else {
            AnalyticsUtil.trackEvent("app::videopicker::record");
            // 激活相机
            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            // The capture intent only tests whether some camera app exists; the activity actually
            // started is RecordActivity, with request code 100.
            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivityForResult(new Intent(getActivity(), RecordActivity.class), 100);
            } else {
                Toast.makeText(getActivity(), R.string.mis_msg_no_camera, Toast.LENGTH_SHORT).show();
            }
        }
    }

    // 申请权限，shouldShowRequestPermissionRationale返回true，那么应该提醒用户接受该权限
    private void requestPermissionWithRationale(final String permission, final String rationale, final int requestCode) {
        // The rationale dialog appears only when the platform reports that an explanation should
        // be shown; Cancel closes it and requests nothing.
        if (shouldShowRequestPermissionRationale(permission)) {
            new AlertDialog.Builder(getContext())
                    .setTitle(R.string.mis_permission_dialog_title)
                    .setMessage(rationale)
                    .setPositiveButton(R.string.mis_permission_dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestPermissions(new String[]{permission}, requestCode);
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
        // Only code 110 is handled here: a grant retries recordVideo, while a denial or an empty
        // result array does nothing; other codes go to the superclass.
        switch (requestCode) {
            case 110:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    recordVideo();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * 选择视频
     */
    private void selectVideo(Video video) {
        // Forwards the path and media store id to the host; a null video or a missing callback is
        // ignored.
        if (video != null) {
            if (callback != null) {
                callback.onVideoSelected(video.path, video.id);
            }
        }
    }

    /**
     * One callbacks object serves every loader id, so its loaderType field tells loadVideos which
     * id created the current loader.
     */
    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks() {

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            loadVideos((android.support.v4.content.Loader<Cursor>) loader, (Cursor) data);
        }

        // Column order matters: loadVideos reads id, duration and data at indexes 0, 2 and 3, and
        // the sort uses index 1, the modification date.
        private final String[] projection = {
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATE_MODIFIED,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.DATA};
        // Set in onCreateLoader; stays -1 until the first loader is created.
        private int loaderType = -1;

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            loaderType = id;
            // Ids 0, 3 and 1 all build the same query over external videos, newest modification
            // first; any other id yields null.
            if (id == 0 || id == 3) {
                return new CursorLoader(getActivity(),
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        projection,
                        null,
                        null, projection[1] + " DESC");
            } else if (id == 1) {
                return new CursorLoader(getActivity(),
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        projection,
                        null,
                        null, projection[1] + " DESC");
            }
            return null;
        }

        // A row counts only if its path is non-empty and the file exists on disk, so rows for
        // deleted files are dropped.
        private boolean isValidFile(String path) {
            if (TextUtils.isEmpty(path)) return false;
            File file = new File(path);
            return file.exists();
        }

        public void loadVideos(Loader<Cursor> loader, Cursor c) {
            // A null or empty cursor returns without touching the adapters, so the grid keeps
            // whatever it showed before.
            if (null != c && c.getCount() > 0) {
                List<Video> videos = new ArrayList<>();
                c.moveToFirst();

                do {
                    long id = c.getLong(c.getColumnIndexOrThrow(projection[0]));
                    int duration = c.getInt(c.getColumnIndexOrThrow(projection[2]));
                    String videoPath = c.getString(c.getColumnIndexOrThrow(projection[3]));

                    // In a do-while, continue jumps to the moveToNext condition, so skipped rows
                    // still advance the cursor.
                    if (!isValidFile(videoPath)) {
                        continue;
                    }
                    // Keeps clips from 3 000 to 120 000 ms inclusive; e.g. 2 999 ms and 120 001 ms
                    // are dropped, and the tap handler further limits picks to 30 000 ms.
                    boolean validDuration = duration >= 3 * 1000 && duration <= 2 * 60 * 1000;
                    if (validDuration) {
                        Video video = new Video(id, videoPath, duration);
                        videos.add(video);


                        // On the first load each kept video is grouped by its parent directory:
                        // the first video found for a directory is stored in mVideo and starts the
                        // folder's list, and later ones are appended.
                        if (!folderLoaded) {
                            File file = new File(videoPath).getParentFile();
                            if (file != null && file.exists()) {
                                String fp = file.getAbsolutePath();
                                Folder f = findFolder(fp);
                                if (null == f) {
                                    Folder folder = new Folder();
                                    folder.name = file.getName();
                                    folder.path = fp;
                                    folder.mVideo = video;
                                    List<Video> itemList = new ArrayList<>();
                                    itemList.add(video);
                                    folder.mVideos = itemList;
                                    folders.add(folder);
                                } else {
                                    f.mVideos.add(video);
                                }
                            }
                        }

                    }
                } while (c.moveToNext());

                // Replaces the grid data with the filtered list on every load, whatever the loader
                // id.
                mediaAdapter.setData(videos);
                // Only id-3 loads can clear the selection, and only when the kept count changed;
                // e.g. 12 videos before and 13 after a recording clears it and records 13.
                if (loaderType == 3 && lastVideoCount != videos.size()) {
                    /**
                     * 有视频有变化，录像完成回调的时候,要清空之前选中的视频
                     * */
                    selectedPaths.clear();
                    lastVideoCount = videos.size();
                    /**
                     * 通知activity 已经选择了的视频改变了。
                     * */
                    callback.onVideosSelected(selectedPaths);
                }
                if (selectedPaths != null && selectedPaths.size() > 0) {
                    mediaAdapter.setSelectedPaths(selectedPaths);
                }
                // The folder adapter gets its data once; the flag is set after the loop so every
                // row of that first pass is grouped.
                if (!folderLoaded) {
                    folderAdapter.setData(folders);
                    folderLoaded = true;
                }
            }
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }
    };

    /**
     * Restarts the query with id 3, the only id whose results can reset the selection in
     * loadVideos.
     */
    void reloadVideos() {
        getActivity().getSupportLoaderManager().restartLoader(3, null, loaderCallbacks);
    }

    /**
     * Linear search by exact absolute path; returns null when no folder matches.
     */
    private Folder findFolder(String path) {
        if (folders != null) {
            for (Folder f : folders) {
                if (TextUtils.equals(f.path, path)) {
                    return f;
                }
            }
        }
        return null;
    }

    /**
     * The camera cell is shown by default: with no arguments, or no "show_camera" entry, the
     * result is true.
     */
    private boolean shouldShowCamera() {
        return getArguments() == null || getArguments().getBoolean("show_camera", true);
    }
}
