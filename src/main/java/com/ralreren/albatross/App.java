/*
 * Initializes the app's libraries at process start, records the device description handed to
 * HttpUtils, and provides a small low-priority background executor. onCreate first stores the
 * instance. It then initializes xUtils, Fresco, the device info string, PushManager, PatchLoader
 * and the Baidu map SDK in that order, each inside its own try/catch so one failure does not stop
 * the next, and logs how long each step took. Static execute() depends on instance, so it can be
 * used only after onCreate has run.
 */
package com.ralreren.albatross;

import android.os.Build;
import android.support.multidex.MultiDexApplication;

import com.baidu.mapapi.SDKInitializer;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.igexin.sdk.PushManager;
import com.ralreren.albatross.utils.HttpUtils;
import com.ralreren.albatross.utils.ChannelUtils;
import com.ralreren.albatross.utils.DeviceUtils;
import com.ralreren.albatross.utils.PatchLoader;
import com.ralreren.albatross.utils.LogUtils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.xutils.x;

public class App extends MultiDexApplication {
    
    /**
     * Null until onCreate runs; execute() and the init calls below read it.
     */
    public static App instance;

    public void onCreate() {
        super.onCreate();
        // Set before any initialization so that reportAppInfo, which passes instance to
        // DeviceUtils.getUuid, and execute() can use it.
        instance = this;
        LogUtils.d("~~~~~Application onCreate");
        long before = System.currentTimeMillis();
        
        long ing1 = System.currentTimeMillis();
        try {
            x.Ext.init(instance);
            x.Ext.setDebug(LogUtils.DEBUG); // 输出debug日志
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtils.d("~~~~~Application ing1 = " + (System.currentTimeMillis() - ing1));
        
        long ing2 = System.currentTimeMillis();
        try {
            // Downsampling lets Fresco decode images smaller than their full size, which reduces
            // memory use for large pictures.
            Fresco.initialize(instance, ImagePipelineConfig.newBuilder(instance)
                .setDownsampleEnabled(true)
                .build()
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtils.d("~~~~~Application ing2 = " + (System.currentTimeMillis() - ing2));
        
        long ing3 = System.currentTimeMillis();
        try {
            reportAppInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtils.d("~~~~~Application ing3 = " + (System.currentTimeMillis() - ing3));
        
        long ing4 = System.currentTimeMillis();
        LogUtils.d("~~~~~Application ing4= " + (System.currentTimeMillis() - ing4));
        
        long ing5 = System.currentTimeMillis();
        try {
            PushManager.getInstance().initialize(instance);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtils.d("~~~~~Application ing5 = " + (System.currentTimeMillis() - ing5));
        
        long ing6 = System.currentTimeMillis();
        LogUtils.d("~~~~~Application ing6 = " + (System.currentTimeMillis() - ing6));
        
        long ing7 = System.currentTimeMillis();
        try {
            PatchLoader.getInstance(instance);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtils.d("~~~~~Application ing7 = " + (System.currentTimeMillis() - ing7));

        long ing8 = System.currentTimeMillis();
        try {
            SDKInitializer.initialize(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtils.d("~~~~~Application ing8 = " + (System.currentTimeMillis() - ing8));
        
        long after = System.currentTimeMillis();
        LogUtils.d("~~~~~Application Finish = " + (after - before));
    }
    
    /**
     * Builds one string of key=value pairs, each ending in a semicolon, such as
     * "LocalizedModel=<model>;OSVersion=<release>;OS=Android;...", and hands it to HttpUtils. It
     * runs inside onCreate's try/catch, so if any DeviceUtils or ChannelUtils call throws, no
     * device info is set.
     */
    private void reportAppInfo() {
        DeviceUtils.initDisplayInfo(this);
        StringBuilder sb = new StringBuilder();

        sb.append("LocalizedModel=").append(Build.MODEL).append(";");
        sb.append("OSVersion=").append(Build.VERSION.RELEASE).append(";");
        sb.append("OS=").append("Android").append(";");
        sb.append("AppVersion=").append(DeviceUtils.getVersionName(this)).append(";");
        sb.append("AppBuildNumber=").append(DeviceUtils.getVersionCode(this)).append(";");
        sb.append("Application=").append("albatross").append(";");
        sb.append("DeviceModel=").append(DeviceUtils.getDeviceName()).append(";");
        sb.append("VendorUUID=").append(DeviceUtils.getUuid(instance)).append(";");
        sb.append("ChannelName=").append(ChannelUtils.getChannel(this)).append(";");
        HttpUtils.setDeviceInfo(sb.toString());
    }
    
    /*********************************** 多线程 start ********************************/
    public static final ThreadFactory threadFactory = new ThreadFactory() {

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r);
            // Background work yields to the UI thread and other normal-priority threads.
            t.setPriority(Thread.MIN_PRIORITY);
            return t;
        }
    };

    /**
     * Core size 0 with an unbounded queue means every task is queued and a thread starts only when
     * none exists. In practice tasks run one at a time on a single thread, which exits after 2
     * seconds idle.
     */
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 2, 2L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), threadFactory);

    /**
     * Throws NullPointerException if called before onCreate, since instance is still null.
     */
    public static void execute(Runnable command) {
        instance.executor.execute(command);
    }
    /*********************************** 多线程 end ********************************/
}
