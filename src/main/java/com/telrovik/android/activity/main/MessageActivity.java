/*
 * Shows one system message passed in the "message" extra and reports it as read. Each text or
 * image is set only when the empty check on its field fails, and otherwise keeps the layout's
 * default. onLoadMore sends the message id to the server.
 */
package com.telrovik.android.activity.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrovik.android.base.ApiConfig;
import com.telrovik.android.base.BaseActivity;
import com.telrovik.android.bean.MessageBean;
import com.telrovik.android.buildconfig.R;
import com.telrovik.android.http.HttpRequest;
import com.telrovik.android.utils.DateUtils;

import org.kymjs.kjframe.utils.StringUtils;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 系统消息
 *
 */
@ContentView(R.layout.activity_message_new)
public class MessageActivity extends BaseActivity {

    private MessageBean message;
    @ViewInject(R.id.tv_title)
    private TextView titleView;
    @ViewInject(R.id.tv_date)
    private TextView dateView;
    @ViewInject(R.id.tv_content)
    private TextView contentView;
    @ViewInject(R.id.iv_logo)
    private ImageView logoView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTitleText("消息详情");
        message = (MessageBean) getIntent().getSerializableExtra("message");
        if (message != null) {
            if (!StringUtils.isEmpty(message.logo)) {
                // logo holds a path, which is appended to ApiConfig.baseUrl before loading.
                x.image().bind(logoView, ApiConfig.baseUrl + message.logo);
            }
            if (!StringUtils.isEmpty(message.title)) {
                titleView.setText(message.title);
            }
            // A create_time of zero or less leaves the date view unchanged.
            if (message.create_time > 0) {
                dateView.setText(DateUtils.formatDate(message.create_time));
            }
            if (!StringUtils.isEmpty(message.content)) {
                contentView.setText(message.content);
            }
            // Reached only after the null check, which onLoadMore depends on because it reads
            // message.id.
            onLoadMore();
        }

    }

    @Override
    public void onLoadMore() {
        super.onLoadMore();
        HttpRequest.create()
                .setUri("/index/notify/is_read")
                .setShowLoading(false)
                .addParam("id", "" + message.id)
                .execute();
    }
}
