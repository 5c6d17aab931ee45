/*
 * Shows a web page in a WebView, with the URL, title and share-button visibility read from intent
 * extras. Every navigation passes through webViewClient: tel, mailto and sms links open system
 * screens, and links using the app's own scheme and host go to ActivityNavigator. Every other link
 * loads in the same view. After each page finishes, the activity calls the page's
 * callbackToAndroid function. JSON passed back to androidCall.jsMethod fills callbackEntity, whose
 * title replaces the header and whose content type enables sharing. The back key and the left
 * button step back through the WebView history before closing the screen.
 */
package com.ralreren.albatross.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.ralreren.albatross.R;
import com.ralreren.albatross.activity.base.BaseActivity;
import com.ralreren.albatross.entity.html.HtmlCallBackEntity;
import com.ralreren.albatross.json.GsonUtils;
import com.ralreren.albatross.share.ShareLauncher;
import com.ralreren.albatross.utils.ActivityNavigator;
import com.ralreren.albatross.utils.LogUtils;
import com.ralreren.albatross.utils.StringUtil;
import com.ralreren.albatross.utils.ToastUtils;

public class WebViewActivity extends BaseActivity {

    private WebView webView;
    private ProgressBar progressBar;
    private String url;
    private String title;
    private String pageTitle = "";
    private String contentType = "";
    private String backgroundImage = "";
    private String newsMark;
    private boolean hideRightButton = false;
    private HtmlCallBackEntity callbackEntity;

    @Override
    public void onLeftClick() {
        // Steps back through the page history first, and closes the screen only when there is
        // nothing left to go back to.
        if(webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }


    @Override
    protected void onRightClick() {
        // contentType starts as "" and is set only by jsMethod. Until the page has reported a
        // content type, the share button just shows a toast.
        if (StringUtil.isEmpty(contentType)) {
            ToastUtils.showToast(this, "暂不支持分享该类型");
        } else {
            ShareLauncher.shareHtmlPage(this, url, callbackEntity);
        }
        super.onRightClick();
    }

    @Override
    public void handleArguments(Bundle arguments) {
        // Reads the extras "url", "title" and "key_right_visible". A true value for
        // "key_right_visible" is stored as hideRightButton and negated at setRightVisible, so true
        // hides the share button.
        url = getIntent().getExtras().getString("url");
        title = getIntent().getExtras().getString("title");
        hideRightButton = getIntent().getExtras().getBoolean("key_right_visible");
        LogUtils.info("~~~~~WebView2Activity URL = " + url);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_web_view2;
    }

    @Override
    public void initViews() {
        webView = (WebView) findViewById(R.id.webview);
        progressBar = (ProgressBar) findViewById(R.id.progress_horizontal);

    }

    @Override
    public void initData2(LayoutInflater inflater) {
        if (StringUtil.isNotEmpty(title)) {
            setMiddleText(title);
        }
        setRightVisible(!hideRightButton);
        setRightDrawable(ContextCompat.getDrawable(this, R.drawable.ic_share));
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(webViewClient);
        webView.loadUrl(url);
        // Pages can call Android.isInApp(), which always returns true, and androidCall.jsMethod to
        // hand data back.
        webView.addJavascriptInterface(new JsAppInterface(this),"Android");
        webView.addJavascriptInterface(new JsCallbackHandler(), "androidCall");
        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setLoadsImagesAutomatically(true);
        // LOAD_NO_CACHE loads from the network rather than from the HTTP cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        configCacheSettings(webSettings);
        configWindowSettings(webSettings);


    }

    @Override
    public void initListeners() {
        
    }

    /**
     * Enables DOM storage, database storage and the app cache, with the app cache placed in the
     * application's cache directory.
     */
    private void configCacheSettings(WebSettings webSetting) {
        //设置缓存
        webSetting.setDomStorageEnabled(true);

        webSetting.setDatabaseEnabled(true);

        webSetting.setAppCacheEnabled(true);
        webSetting.setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());

    }

    /**
     *  配置支持window 设置
     */
    private void configWindowSettings(WebSettings webSetting) {

        // 支持多窗口
        webSetting.setSupportMultipleWindows(true);
        // 设置为true，表示支持javascript脚本打开新的窗口
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
    }

    /**
     * 拦截特定地址的跳转，返回true表示由这里自行处理
     */
    private WebViewClient webViewClient = new WebViewClient() {

        // This always returns true, so the WebView never navigates on its own. Each non-empty URL
        // is dispatched here, and an empty URL is ignored.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            boolean retValue = true;
            if(!StringUtil.isEmpty(url)){

                //解析字符串
                Uri uri = Uri.parse(url);
                if(url.startsWith("tel:") ||url.startsWith("mailto:")){
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }else if(uri.getScheme().equals("legolflaunch") && uri.getHost().equals("com.ralreren.albatross")) {
                    //按内部逻辑解析协议
                    ActivityNavigator.openH5Link(WebViewActivity.this, uri);

                } else if (url.startsWith("sms")){
                    //打开发送短信界面
                       Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                       startActivity(sendIntent);

                }
                else {
                    // Other URLs are loaded into the same view explicitly, because returning true
                    // has cancelled the default load.
                    view.loadUrl(url);
                }
            }
            return retValue;

        }
        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs after each page load. A page that defines callbackToAndroid can answer by
            // passing JSON to androidCall.jsMethod.
            webView.loadUrl("javascript:callbackToAndroid()");
            super.onPageFinished(view, url);
        }
    };

    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {

            super.onReceivedIcon(view, icon);
        }

        @Override
        public void onGeolocationPermissionsHidePrompt() {

            super.onGeolocationPermissionsHidePrompt();

        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {

            // Asks the user for each origin. OK grants location and Cancel denies it, and the
            // false third argument means the choice is not remembered. The dialog cannot be
            // dismissed any other way.
            new AlertDialog.Builder(WebViewActivity.this)
                    .setMessage(origin + " 请求获取您的位置信息")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, true, false);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, false, false);
                        }
                    })
                    .setCancelable(false)
                    .show();
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, final Message resultMsg) {
            // Hands a new WebView back through the transport. Its client redirects every URL it
            // would load into the main webView, so pop-up windows open in place.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            WebView popupWebView = new WebView(view.getContext());
            popupWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView v, String popupUrl) {
                    webView.loadUrl(popupUrl);
                    return true;
                }
            });
            transport.setWebView(popupWebView);
            resultMsg.sendToTarget();
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int progress) {
            // Hides the bar at 100 or above, and otherwise shows it with the current progress
            // value.
            if(progress >= 100){
                if(progressBar != null){
                 progressBar.setVisibility(View.GONE);
                }
            }else{
            if(progressBar != null && progress >= 0){
                 progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(progress);

                }
            }
            super.onProgressChanged(view, progress);
        }
    };

    public class JsAppInterface {
        Context context ;
        JsAppInterface(Context c){
            context = c;
        }
        @JavascriptInterface
        public boolean isInApp() {
            return true;
        }
    }

    public class JsCallbackHandler {
        @JavascriptInterface
        public void jsMethod(String paramFromJS) {
            LogUtils.debug("======zed:js返回结果：" + paramFromJS);
            if (StringUtil.isNotEmpty(paramFromJS)) {
                try {
                    // A parse failure is ignored and leaves the previous callbackEntity in place.
                    // The fields below are then refilled from the last successfully parsed entity.
                    callbackEntity = (HtmlCallBackEntity) GsonUtils.fromJsonClass(paramFromJS, HtmlCallBackEntity.class);
                } catch (Exception e) {

                }
                if (callbackEntity != null) {
                    pageTitle = callbackEntity.getTitle();
                    contentType = callbackEntity.getContent_type();
                    backgroundImage = callbackEntity.getBackground_image();
                    newsMark = callbackEntity.getNews_mark();
                    // The share data stays in callbackEntity, which onRightClick passes to
                    // ShareLauncher.
                    updateTitleFromJs();
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Same order as the left button: the back key steps through the page history first, and
        // falls through to the default handling (closing the screen) only when there is no
        // history.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();   //goBack()表示返回WebView的上一页面
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    /**
     * Changes the header only when the page supplied a non-empty title, and does so on the UI
     * thread. Any exception from setMiddleText is ignored.
     */
    private void updateTitleFromJs() {
        if (StringUtil.isNotEmpty(pageTitle)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        setMiddleText(pageTitle);
                    } catch (Exception e){

                    }
                }
            });
        }
    }

}
