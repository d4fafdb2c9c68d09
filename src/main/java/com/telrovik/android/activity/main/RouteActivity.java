/*
 * Shows one route passed in the "route" extra: background image, title (also used as the screen
 * title), tags, a departure line and the HTML body in a WebView. bindRoute runs once from onCreate
 * and does nothing when the extra is missing.
 */
package com.telrovik.android.activity.main;

import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrovik.android.base.ApiConfig;
import com.telrovik.android.base.BaseActivity;
import com.telrovik.android.bean.RouteBean;
import com.telrovik.android.buildconfig.R;
import com.telrovik.android.utils.DateUtils;
import com.telrovik.android.utils.HtmlUtils;

import org.kymjs.kjframe.utils.StringUtils;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 线路详情
 *
 */
@ContentView(R.layout.activity_route)
public class RouteActivity extends BaseActivity {

    private RouteBean route;
    @ViewInject(R.id.iv_route)
    private ImageView routeImageView;
    @ViewInject(R.id.tv_route_title)
    private TextView titleView;
    @ViewInject(R.id.tv_route_tags)
    private TextView tagsView;
    @ViewInject(R.id.tv_route_start_date)
    private TextView startDateView;
    @ViewInject(R.id.webView)
    private WebView webView;
    @ViewInject(R.id.iv_route_bg)
    private ImageView backgroundView;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        route = (RouteBean) getIntent().getSerializableExtra("route");
        bindRoute();
    }

    private void bindRoute(){
        if (route != null){
            if (!StringUtils.isEmpty(route.url)){
                // Unlike MessageActivity's logo, route.url is loaded as given, with no base URL
                // added.
                x.image().bind(backgroundView,route.url);
            }

            if (!StringUtils.isEmpty(route.title)){
                setTitleText(route.title);
                titleView.setText(route.title);
            }

            if (!StringUtils.isEmpty(route.tag)){
                tagsView.setText(route.tag);
            }
            // This line is set even when other fields are skipped. It joins the formatted go_time
            // with " 全程" and days; for example, a days value of 5 ends the text with "全程5".
            startDateView.setText("出发日期： " + DateUtils.formatDate(route.go_time) + " 全程" + route.days);


            // The WebView is set up and made visible only when the empty check on content fails.
            if (!StringUtils.isEmpty(route.content)){
                webView.setWebViewClient(new WebViewClient(){
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Links open inside this WebView. Returning true tells it the URL has been
                        // handled here.
                        view.loadUrl(url);// 选择在自己的WebView打开
                        return true;
                    }

                    @Override
                    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError sslError) {
                        super.onReceivedSslError(view, handler, sslError);
                    }
                });

                // TEXT_AUTOSIZING exists from API 19 onward, so older devices fall back to NORMAL.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
                } else {
                    webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
                }
                webView.setVisibility(View.VISIBLE);

                // replaceAll prefixes every "/ueditor/php/upload" path with ApiConfig.baseUrl, so
                // "/ueditor/php/upload/a.jpg" becomes baseUrl + "/ueditor/php/upload/a.jpg". The
                // page is loaded with a null base URL, so relative image paths would not resolve
                // otherwise.
                String html = route.content.replaceAll("/ueditor/php/upload",ApiConfig.baseUrl + "/ueditor/php/upload");
                webView.loadDataWithBaseURL(null, HtmlUtils.wrapHtml(html), "text/html", "utf-8", null);
            }
        }
    }
}
