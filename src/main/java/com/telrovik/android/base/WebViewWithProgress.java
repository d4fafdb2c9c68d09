/*
 * Wraps a WebView in a RelativeLayout and lays a loading indicator over it, either a horizontal
 * bar of set height or a full-size circle layout, chosen from XML attributes or the Horizontal
 * default. initViews adds the web view first and the indicator after, so the indicator sits on
 * top. A chrome client then shows the indicator while progress is below 100 and hides it at 100.
 * Callers load pages through getWebView.
 */
package com.telrovik.android.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.telrovik.android.dg.R;

/**
 * WebViewWithProgress
 */
public class WebViewWithProgress extends RelativeLayout {

    /**
     * Kept as its ordinal, because the XML attribute is read with getInt.
     */
    public enum ProgressStyle {Horizontal, Circle}

    /**
     * Default bar height, used as raw pixels when no attribute is given.
     */
    public static int defaultProgressHeight = 8;

    private Context context;
    private WebView webView = null;
    private ProgressBar progressBar = null;
    private RelativeLayout circleProgress = null;
    private int progressStyle = ProgressStyle.Horizontal.ordinal();
    private int progressHeight = defaultProgressHeight;

    public WebViewWithProgress(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public WebViewWithProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.WebViewWithProgress);
        // 索引1：进度条样式，索引0：进度条高度
        progressStyle = typedArray.getInt(R.styleable.WebViewWithProgress_progressStyle, ProgressStyle.Horizontal.ordinal());
        // The fallback is not scaled by screen density, so 8 means 8 pixels.
        progressHeight = typedArray.getDimensionPixelSize(R.styleable.WebViewWithProgress_progressHeight, defaultProgressHeight);
        typedArray.recycle();
        initViews();
    }

    private void initViews() {
        webView = new WebView(context);
        this.addView(webView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        if (progressStyle == ProgressStyle.Horizontal.ordinal()) {
            // Inflated with no parent, so the size comes from the addView call below.
            progressBar = (ProgressBar) LayoutInflater.from(context).inflate(R.layout.progress_horizontal, null);
            progressBar.setMax(100);
            progressBar.setProgress(0);
            this.addView(progressBar, RelativeLayout.LayoutParams.MATCH_PARENT, progressHeight);
        } else {
            circleProgress = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.progress_circle, null);
            this.addView(circleProgress, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        }
        // Every link the page follows is loaded in this same view through loadUrl.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (newProgress == 100) {
                    // Only one of the two indicators is ever created, hence the null checks.
                    if (progressBar != null) progressBar.setVisibility(GONE);
                    if (circleProgress != null) circleProgress.setVisibility(GONE);
                } else {
                    // The circle has no value to show; only the bar receives the percentage.
                    if (progressStyle == ProgressStyle.Horizontal.ordinal()) {
                        progressBar.setVisibility(VISIBLE);
                        progressBar.setProgress(newProgress);
                    } else {
                        circleProgress.setVisibility(VISIBLE);
                    }
                }
            }
        });
    }

    public WebView getWebView() {
        return webView;
    }

}
