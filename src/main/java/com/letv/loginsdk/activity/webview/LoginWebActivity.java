/*
 * Shows a sign-in server page in a WebView, taking the address and title from the intent extras
 * "url" and "title". Subclasses supply a static launcher that calls start with their own class,
 * address and title.
 */
package com.letv.loginsdk.activity.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** A sign-in server page (extras "url", "title") shown in a WebView. */
public class LoginWebActivity extends Activity {

    /**
     * Opens with request code 0; page picks which subclass runs, and url and title become the
     * extras that onCreate reads.
     */
    protected static void start(Activity activity, Class<? extends LoginWebActivity> page, String url, String title) {
        Intent intent = new Intent(activity, page);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        activity.startActivityForResult(intent, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title"));
        WebView web = new WebView(this);
        // Setting a plain WebViewClient keeps link taps loading inside this WebView instead of
        // handing them to a browser app.
        web.setWebViewClient(new WebViewClient());
        setContentView(web);
        web.loadUrl(getIntent().getStringExtra("url"));
    }
}
