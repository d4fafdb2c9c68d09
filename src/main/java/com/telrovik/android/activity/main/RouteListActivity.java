/*
 * Lists routes page by page from "/index/road/getlist" and opens RouteActivity with the tapped
 * item. onResume calls onRefreshData each time. onLoadMore asks for the adapter's current page,
 * advances the counter and appends what comes back. Both callbacks post their work as Runnables
 * and make the same two refresh-layout calls on success and failure alike.
 */
package com.telrovik.android.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telrovik.android.adapter.RouteAdapter;
import com.telrovik.android.base.BaseActivity;
import com.telrovik.android.bean.BaseResponse;
import com.telrovik.android.bean.RouteBean;
import com.telrovik.android.buildconfig.R;
import com.telrovik.android.http.HttpRequest;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.io.Serializable;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 线路列表
 */
@ContentView(R.layout.sample_listview)
public class RouteListActivity extends BaseActivity {

    @ViewInject(R.id.listView)
    private ListView listView;
    @ViewInject(R.id.refreshLayout)
    private TwinklingRefreshLayout refreshLayout;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("线路");
        adapter = new RouteAdapter(this);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getApplicationContext(),RouteActivity.class);
                // The tapped position indexes adapter.items directly. The item travels as a
                // Serializable extra under "route", the key RouteActivity reads.
                intent.putExtra("route",(Serializable) adapter.items.get(position));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including after coming back from a route's detail screen.
        onRefreshData();
    }

    @Override
    public void onLoadMore() {
        super.onLoadMore();
        HttpRequest.create().setUri("/index/road/getlist")
                .setBeanClass(RouteBean.class)
                .addParam("page", "" + adapter.pageIndex++)
                .setListener(new HttpRequest.ApiCallback() {

                    @Override
                    public void onResponse(final BaseResponse response) {
                        x.task().post(new Runnable() {
                            @Override
                            public void run() {
                                refreshLayout.finishRefreshing();
                                refreshLayout.finishLoadmore();
                                // The empty view depends on response.total, not on the size of
                                // this page's list. Total 12 hides it and appends response.list;
                                // total 0 shows it and adds nothing.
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
                        x.task().post(new Runnable() {
                            @Override
                            public void run() {
                                // The page counter goes back, so the next load asks for the
                                // failed page again.
                                adapter.pageIndex--;
                                refreshLayout.finishRefreshing();
                                refreshLayout.finishLoadmore();
                            }
                        });
                    }

                }).execute();
    }
}
