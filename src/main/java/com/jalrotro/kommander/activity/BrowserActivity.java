/*
 * Shows the page named by the "url" extra in a WebView; links open inside the same view. The
 * close button, bound in BrowserActivity_ViewBinding, finishes the screen.
 */
package com.jalrotro.kommander.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalrotro.kommander.R;

public class BrowserActivity extends BaseActivity {

    private WebView mWebView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_browser;
    }

    @Override
    public void initView() {
        mWebView = findViewById(R.id.web_view);
        // Without a client, following a link would hand the address to an outside browser.
        mWebView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("url");
        if (url != null) mWebView.loadUrl(url);
    }

    void onClose() {
        finish();
    }
}
