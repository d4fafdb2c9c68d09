/*
 * Shows the about page in a web view: when the base class calls initViews, the page address is
 * built from the shared API base URL plus a fixed path, logged, and loaded.
 */
package com.telrovik.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebView;

import com.telrovik.android.base.ApiConfig;
import com.telrovik.android.base.BaseFragment;
import com.telrovik.android.dg.R;
import com.telrovik.android.utils.LogUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_aboutus_webview)
public class AboutUsFragment extends BaseFragment {

    @ViewInject(R.id.webView)
    private WebView webView;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void initViews() {
        super.initViews();
        // Appending to ApiConfig.baseUrl makes the page come from the same server the app's API
        // requests use.
        String url = ApiConfig.baseUrl + "/aboutus/index.html";
        LogUtils.logMessage(url);
        webView.loadUrl(url);
    }
}
