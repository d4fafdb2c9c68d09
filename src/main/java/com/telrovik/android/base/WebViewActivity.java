package com.telrovik.android.base;

import com.telrovik.android.buildconfig.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * Shows the page in the "url" extra; BaseActivity puts the "title" extra in the title bar.
 */
@ContentView(R.layout.activity_web_view)
public class WebViewActivity extends BaseActivity {

    @ViewInject(R.id.web_view_progress)
    private WebViewWithProgress webView;

    @Override
    protected void initViews() {
        super.initViews();
        webView.getWebView().getSettings().setJavaScriptEnabled(true);
        webView.getWebView().loadUrl(getIntent().getStringExtra("url"));
    }
}
