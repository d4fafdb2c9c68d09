/*
 * Shows one training item passed in the intent as a TrainVideoBean under "video". When the item
 * has a video URL, the player is shown with its thumbnail and view count. When it has HTML
 * content, that content is loaded into a WebView after its upload paths are made absolute. Once
 * set up, the material id is sent to /index/train/index. Back presses and pauses go through the
 * JZVideoPlayer calls first.
 */
package com.telrovik.android.activity.train;

import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.telrovik.android.base.ApiConfig;
import com.telrovik.android.base.BaseActivity;
import com.telrovik.android.bean.TrainVideoBean;
import com.telrovik.android.buildconfig.R;
import com.telrovik.android.http.HttpRequest;
import com.telrovik.android.utils.HtmlUtils;

import org.kymjs.kjframe.utils.StringUtils;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_train_video)
public class TrainVideoActivity extends BaseActivity {
    /**
     * Not injected: it is looked up only when the item has a video URL, so it stays null for
     * text-only items.
     */
    private JZVideoPlayerStandard videoPlayer;
    @ViewInject(R.id.tv_video_title)
    private TextView titleView;
    @ViewInject(R.id.tv_video_views)
    private TextView viewsView;
    @ViewInject(R.id.ll_doc_title)
    private LinearLayout docTitleLayout;
    @ViewInject(R.id.ll_video_title)
    private LinearLayout videoTitleLayout;
    @ViewInject(R.id.webView)
    private WebView webView;

    private TrainVideoBean video = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // If the extra is missing, nothing is shown and no request is sent, because onLoadMore
        // also checks video.
        video = (TrainVideoBean) getIntent().getSerializableExtra("video");
        if (video != null) {
            setTitleText(video.title);
            // The video section and the document section are chosen independently, so an item can
            // show either, both or neither.
            if (!StringUtils.isEmpty(video.video_url)) {
                videoPlayer = (JZVideoPlayerStandard) findViewById(R.id.videoplayer);
                videoPlayer.setVisibility(View.VISIBLE);
                // The player receives the URL, the normal window mode and the video title. The
                // thumbnail is then bound to its thumbImageView with x.image().
                videoPlayer.setUp(video.video_url, JZVideoPlayer.SCREEN_WINDOW_NORMAL, new Object[]{video.video_title});
                x.image().bind(videoPlayer.thumbImageView, video.video_img_url);
                videoPlayer.startVideo();
                titleView.setText(video.video_title);
                videoTitleLayout.setVisibility(View.VISIBLE);
                viewsView.setText(video.view_num + "次观看");
            }
            if (!StringUtils.isEmpty(video.content)) {
                docTitleLayout.setVisibility(View.VISIBLE);
                webView.setVisibility(View.VISIBLE);
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        view.loadUrl(url);
                        return true;
                    }

                    @Override
                    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                        super.onReceivedSslError(view, handler, error);
                    }
                });
                // TEXT_AUTOSIZING exists from KitKat on; older devices fall back to NORMAL layout.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
                } else {
                    webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
                }

                // Relative upload paths are made absolute. For example,
                // "/ueditor/php/upload/a.png" becomes ApiConfig.baseUrl followed by that same
                // path, so images resolve even though the base URL passed below is null.
                String html = video.content.replaceAll("/ueditor/php/upload", ApiConfig.baseUrl + "/ueditor/php/upload");
                // The content is wrapped by HtmlUtils.wrapHtml and loaded as UTF-8 HTML with no
                // base URL, so any other relative links in it are not resolved against the server.
                webView.loadDataWithBaseURL(null, HtmlUtils.wrapHtml(html), "text/html", "utf-8", null);
            }
            onLoadMore();
        }
    }

    @Override
    public void onBackPressed() {
        // When JZVideoPlayer.backPress() returns true, the back press is consumed and the activity stays open.
        if (JZVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // JZVideoPlayer.releaseAllVideos() is called on every pause, after the parent's onPause.
        JZVideoPlayer.releaseAllVideos();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onLoadMore() {
        super.onLoadMore();
        // The request has no listener, so its reply and any failure are ignored. The id is sent as
        // a string.
        if (video != null) {
            HttpRequest.create()
                    .setUri("/index/train/index")
                    .setShowLoading(false)
                    .addParam("training_materials_id", "" + video.id)
                    .execute();
        }
    }
}
