/*
 * Shows one web page in portrait with a custom title bar, taking the URL and title from the
 * launching Intent. start always launches it through MainActivity for a result under REQUEST_WEB,
 * whatever context is passed. Closing it therefore lands in MainActivity.onActivityResult, which
 * relays it to Dart.
 */
package com.sydebex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

public class WebViewActivity extends Activity {


    public static void start(Context context, String url, String name) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("name", name);
        // The context argument only builds the Intent. MainActivity must already exist, since its
        // instance is dereferenced here.
        MainActivity.getInstance().startActivityForResult(intent,MainActivity.REQUEST_WEB);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_webview);

        findViewById(R.id.but_setting_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the only place RESULT_OK is set, and it is what triggers webClose.
                setResult(RESULT_OK);
                finish();
            }
        });

        TextView tv_title = findViewById(R.id.nav_title);
        String name = getIntent().getStringExtra("name");
        tv_title.setText(name);

        WebView webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        //开启 DOM storage API 功能
        webView.getSettings().setDomStorageEnabled(true);

        // Caps the application cache at 8 MB (8 * 1024 * 1024 bytes), kept in the app's cache
        // directory.
        webView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
        String appCacheDir = this.getApplicationContext().getCacheDir().getAbsolutePath();

        webView.getSettings().setAppCachePath(appCacheDir);
        //允许访问文件
        webView.getSettings().setAllowFileAccess(true);
        //开启 Application level Caching 功能
        webView.getSettings().setAppCacheEnabled(true);

        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());

        String url = getIntent().getStringExtra("url");
        webView.loadUrl(url);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home action behaves like back, so the page finishes without RESULT_OK.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

}
