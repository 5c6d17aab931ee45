/*
 * Asks a version endpoint whether an app update exists and, depending on the reply, shows a forced
 * or optional update dialog, downloads the new APK and opens the installer. Separately, a patch
 * file named in the same reply is fetched. checkUpdate starts the flow, its callback picks the
 * dialog, and showUpdateDialog hands a confirmed choice to downloadApk. Paths that end without a
 * dialog, including request and parse failures, call fallback, which notifies the optional
 * UpdateListener. The context is cast to Activity and finished on the forced-quit and install
 * paths.
 */
package com.ralreren.albatross.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.google.gson.reflect.TypeToken;
import com.ralreren.albatross.ApiUrls;
import com.ralreren.albatross.App;
import com.ralreren.albatross.R;
import com.ralreren.albatross.entity.HttpRespObjectEntity;
import com.ralreren.albatross.entity.UpdateInfoEntity;
import com.ralreren.albatross.json.GsonUtils;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 版本管理类
 */

public class UpdateManager {
    /**
     * Used for dialogs, version checks and starting the installer; it is also cast to Activity and
     * finished on quit and after install.
     */
    private Context context;
    private UpdateListener listener;

    public UpdateManager(Context context) {
        this.context = context;
    }

    public void setListener(UpdateListener listener) {
        this.listener = listener;
    }

    public void checkUpdate() {
        HttpUtils.get(ApiUrls.appVersionUrl, new Callback.CommonCallback() {
            @Override
            public void onSuccess(Object result) {
                // The request result is treated as a String holding JSON.
                handleResponse((String) result);
            }

            public void handleResponse(String result) {
                LogUtils.log("~~~~~update onSuccess result = " + result);
                HttpRespObjectEntity<UpdateInfoEntity> wrapper = null;
                try {
                    // Parse failures leave wrapper null, which is handled as a fallback below
                    // rather than thrown.
                    wrapper = GsonUtils.fromJson2(result,
                            new TypeToken<HttpRespObjectEntity<UpdateInfoEntity>>() {
                            }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (null != wrapper) {
                    // Only code 1 with non-null data whose effect time DateUtils2.isPast reports
                    // as past is acted on; anything else falls back.
                    if (wrapper.getCode() == 1) {
                        if (null != wrapper.getData() && DateUtils2.isPast(wrapper.getData().getEffectTime())) {
                            UpdateInfoEntity updateInfo = wrapper.getData();
                            if (null != updateInfo) {
                                // The forced version is checked first, and the regular version
                                // only when that does not call for an update, so a forced dialog
                                // wins when both apply.
                                boolean forceUpdate = NetworkUtils2.needsUpdate(context,
                                        updateInfo.getLastForceVersionInfo());
                                if (forceUpdate) {
                                    showUpdateDialog(true, updateInfo);
                                } else {
                                    boolean showUpdate = NetworkUtils2.needsUpdate(context,
                                            updateInfo.getVersionInfo());
                                    if (showUpdate) {
                                        showUpdateDialog(false, updateInfo);
                                    } else {
                                        fallback();
                                    }
                                }
                                // Runs after the dialog decision, whatever it was, so a patch can
                                // be fetched alongside an update dialog or a fallback; only URLs
                                // ending in ".apatch" qualify.
                                String patchUrl = updateInfo.getPatchUrl();
                                if (!TextUtils.isEmpty(patchUrl) && patchUrl.endsWith(".apatch")) {
                                    downloadPatch(patchUrl);
                                }
                            }
                        } else {
                            fallback();
                        }
                    } else {
                        fallback();
                    }
                } else {
                    fallback();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // onCancelled below does not call fallback, so a cancelled request leaves the
                // listener unnotified.
                fallback();
                LogUtils.log("~~~~~update onError ex = " + ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * The update button starts downloadApk with the same forced flag; for a forced update the
     * dialog cannot be dismissed with back or an outside tap.
     */
    public void showUpdateDialog(final boolean forced, final UpdateInfoEntity entity) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                .theme(Theme.LIGHT)
                .positiveColorRes(R.color.updata_dialog_ok)
                .title(entity.getTitle())
                .content(entity.getDesc())
                .positiveText(R.string.update)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        downloadApk(entity, forced);
                    }
                });
        builder.negativeColorRes(R.color.updata_dialog_cancel)
                .negativeText(R.string.quit)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        // Quitting a forced update closes the whole Activity; an optional one only
                        // closes the dialog.
                        if (forced) {
                            ((Activity) context).finish();
                        }
                    }
                });
        // Overrides the negative text set in the chain above, so an optional update shows cancel
        // rather than quit.
        builder.negativeText(forced ? R.string.quit : R.string.cancel);
        builder.cancelable(!forced);
        MaterialDialog materialDialog = builder.build();
        materialDialog.show();
    }

    private void downloadApk(final UpdateInfoEntity entity, final boolean forced) {
        // Progress starts out of 100, and onLoading replaces the maximum with the real total. The
        // dialog starts non-cancelable so the download cannot be abandoned until it fails.
        final MaterialDialog progressDialog = new MaterialDialog.Builder(context)
                .title(R.string.tips)
                .content(entity.getDesc())
                .progress(false, 100, false)
                .theme(Theme.LIGHT)
                .cancelable(false)
                .contentGravity(GravityEnum.CENTER)
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Only a failed download makes it cancelable; a forced update then quits.
                        if (forced) {
                            ((Activity) context).finish();
                        }
                    }
                })
                .build();
        LogUtils.log("~~~~~ downloadAPK url = " + entity.getChannelUrl());
        org.xutils.http.RequestParams params = new org.xutils.http.RequestParams(entity.getChannelUrl());
        String filePath = Environment.getExternalStorageDirectory().getPath() + ApiUrls.basePath;
        if (!FileUtils.exists(filePath)) {
            FileUtils.mkdirs(filePath);
        }
        // The APK is saved as albatross.apk under the external-storage path built from
        // ApiUrls.basePath, creating the directory first if needed.
        params.setSaveFilePath(filePath + "/albatross.apk");
        x.http().get(params, new org.xutils.common.Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File o) {
                handleFile(o);
            }

            @Override
            public void onWaiting() {
                // The progress dialog is first shown here, when the request is queued.
                progressDialog.setContent(R.string.download_todo);
                progressDialog.show();
            }

            @Override
            public void onStarted() {
                progressDialog.setContent(R.string.downloading);
            }

            @Override
            public void onLoading(long t, long c, boolean isDownloading) {
                // Total and current byte counts are cast to int for the dialog.
                progressDialog.setMaxProgress((int) t);
                progressDialog.setProgress((int) c);
            }

            // On success the installer is opened for the file with the APK MIME type and the
            // current Activity is finished; a null file only shows a failure toast.
            public void handleFile(File file) {
                progressDialog.dismiss();
                if (null != file) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                    context.startActivity(i);
                    ((Activity) context).finish();
                } else {
                    ToastUtils.show(context, R.string.download_failed);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.log("~~~~~onError ex = " + ex.toString());
                progressDialog.setContent(R.string.download_failed);
                // Making the dialog cancelable lets the user dismiss it after a failure, which
                // triggers the cancel listener above.
                progressDialog.setCancelable(true);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Saves to patch.apatch under ApiUrls.tempPath and hands an existing downloaded file to
     * PatchLoader. Failures are only logged and never reach fallback.
     */
    private void downloadPatch(String url) {
        RequestParams params = new RequestParams(url);
        String savePath = Environment.getExternalStorageDirectory().getPath() + ApiUrls.tempPath;
        if (!FileUtils.exists(savePath)) {
            FileUtils.mkdirs(savePath);
        }
        params.setSaveFilePath(savePath + "/patch.apatch");
        x.http().get(params, new org.xutils.common.Callback.CommonCallback<File>() {
            @Override
            public void onSuccess(File o) {
                handleFile(o);
            }

            public void handleFile(File file) {
                if (null != file && file.exists()) {
                    PatchLoader.getInstance(App.instance).addPatch(file.getPath());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.log("~~~~downloadPatch~onError ex = " + ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * With no listener set, fallback does nothing.
     */
    private void fallback() {
        if (null != listener) {
            listener.onFallback();
        }
    }

    /**
     * Receives onFallback when the check ends without an update dialog, for example on a request
     * error, an unusable reply or when no update is needed.
     */
    public interface UpdateListener {
        void onFallback();
    }
}
