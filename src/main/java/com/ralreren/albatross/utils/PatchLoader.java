/*
 * Lazily creates one PatchManager-backed loader. When Build.CPU_ABI contains "64", no manager is
 * created. Otherwise the manager is initialized with the app version name and its stored patches
 * are loaded. addPatch applies a patch file and then deletes it. While the manager is null (64-bit
 * ABI or failed setup), addPatch does nothing.
 */
package com.ralreren.albatross.utils;

import android.content.Context;
import android.os.Build;

import com.alipay.euler.andfix.patch.PatchManager;

import java.io.File;

/**
 * AndFix 热补丁加载，64位设备不加载补丁
 */
public class PatchLoader {

    private PatchManager patchManager;
    private static PatchLoader instance;


    public static PatchLoader getInstance(Context context) {
        // Double-checked creation: the context is used only by the first call that builds the
        // instance.
        if (null == instance) {
            synchronized (PatchLoader.class) {
                if (null == instance) {
                    instance = new PatchLoader(context);
                }
            }
        }
        return instance;
    }

    private PatchLoader(Context context) {
        try {
            if (Build.CPU_ABI.contains("64")) {
                LogUtils.log("arm64");
            } else {
                patchManager = new PatchManager(context);
                // init with the version name must run before loadPatch.
                patchManager.init(DeviceUtils.getVersionName(context));
                patchManager.loadPatch();
            }
        } catch (Exception e) {
            // Any setup failure leaves the manager null, which turns addPatch into a no-op.
            patchManager = null;
            LogUtils.log("initPatchManager Exception = " + e.toString());
        }
    }

    public void addPatch(String path) {
        if (null != patchManager) {
            try {
                patchManager.addPatch(path);
                File file = new File(path);
                // The source file is removed after the patch has been added; a failed delete is
                // only logged.
                if (file.exists() && !file.delete()) {
                    LogUtils.log("Exception during delete patch ");
                }
            } catch (Exception e) {
                LogUtils.log("Exception during apply patch " + e.toString());
            }
        }
    }
}
