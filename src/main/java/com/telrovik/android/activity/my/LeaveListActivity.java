/*
 * Shows the user's past leave requests in a pull-to-refresh list. Each onLoadMore call fetches one
 * page and hands its list to LeaveAdapter. onResume reloads from the first page on every return to
 * the screen.
 */
package com.telrovik.android.activity.my;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ListView;

import com.telrovik.android.adapter.LeaveAdapter;
import com.telrovik.android.base.BaseActivity;
import com.telrovik.android.bean.BaseResponse;
import com.telrovik.android.bean.LeaveBean;
import com.telrovik.android.buildconfig.R;
import com.telrovik.android.http.HttpRequest;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 请假列表
 */
@ContentView(R.layout.sample_listview)
public class LeaveListActivity extends BaseActivity {


    @ViewInject(R.id.refreshLayout)
    private TwinklingRefreshLayout refreshLayout;
    @ViewInject(R.id.listView)
    private ListView listView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitleText("请假列表");

        // adapter must be assigned here, before onResume first calls onLoadMore, because the
        // request reads adapter.pageIndex.
        adapter = new LeaveAdapter(this);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        onRefreshData();
    }

    @Override
    public void onLoadMore() {
        super.onLoadMore();

        HttpRequest.create()
                .setUri("/index/leave/getlist")
                .addParam("page", (adapter.pageIndex++) + "")
                .setBeanClass(LeaveBean.class)
                .setListener(new HttpRequest.ApiCallback() {
                    @Override
                    public void onResponse(BaseResponse response) {
                        x.task().post(new Runnable() {
                            @Override
                            public void run() {
                                // finishRefreshing and finishLoadmore are called in both the success and
                                // the failure path, each time inside a posted Runnable.
                                refreshLayout.finishRefreshing();
                                refreshLayout.finishLoadmore();

                                // A reply counts as empty only when total is at most zero and the
                                // list is also empty. Any other reply hides the empty view and
                                // passes the list to addItems.
                                if (response.total <= 0 && (response.list == null || response.list.size() <= 0)) {
                                    showEmptyView();
                                } else {
                                    hideEmptyView();

                                    adapter.addItems(response.list);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(String msg) {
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
