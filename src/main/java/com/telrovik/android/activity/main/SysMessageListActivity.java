/*
 * Lists system messages page by page from "/index/notify/get_list". Tapping one opens
 * MessageActivity, which shows it and reports it as read. Paging works as in RouteListActivity:
 * onRefreshData runs on every resume, onLoadMore sends adapter.pageIndex and then increments it, and
 * results are appended inside a posted Runnable.
 */
package com.telrovik.android.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telrovik.android.adapter.MessageAdapter;
import com.telrovik.android.base.BaseActivity;
import com.telrovik.android.bean.BaseResponse;
import com.telrovik.android.bean.MessageBean;
import com.telrovik.android.buildconfig.R;
import com.telrovik.android.http.HttpRequest;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.io.Serializable;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 系统消息列表
 *
 */
@ContentView(R.layout.sample_listview)
public class SysMessageListActivity extends BaseActivity {

    @ViewInject(R.id.listView)
    private ListView listView;
    @ViewInject(R.id.refreshLayout)
    private TwinklingRefreshLayout refreshLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("系统消息");
        adapter = new MessageAdapter(this);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getApplicationContext(), MessageActivity.class);
                // The key "message" matches what MessageActivity reads. The item is taken from
                // adapter.items at the tapped position.
                intent.putExtra("message", (Serializable) adapter.items.get(position));
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs again on each return to this screen, such as after closing a message.
        onRefreshData();
    }

    @Override
    public void onLoadMore() {
        super.onLoadMore();
        HttpRequest.create()
                .setUri("/index/notify/get_list")
                .setBeanClass(MessageBean.class)
                .addParam("page", "" + adapter.pageIndex++)
                .setListener(new HttpRequest.ApiCallback() {

                    @Override
                    public void onResponse(final BaseResponse response) {
                        x.task().post(new Runnable() {
                            @Override
                            public void run() {
                                refreshLayout.finishRefreshing();
                                refreshLayout.finishLoadmore();
                                // total decides the empty view. A response with total 8 hides it
                                // and appends response.list; total 0 shows it and adds nothing.
                                if (response.total > 0) {
                                    hideEmptyView();
                                    adapter.addItems(response.list);
                                } else {
                                    showEmptyView();
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(String error) {
                        // On failure the list is left unchanged, and the page counter goes back
                        // so the next load asks for the failed page again.
                        x.task().post(new Runnable() {
                            @Override
                            public void run() {
                                adapter.pageIndex--;
                                refreshLayout.finishRefreshing();
                                refreshLayout.finishLoadmore();
                            }
                        });
                    }

                }).execute();
    }
}
