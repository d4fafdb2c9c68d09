/*
 * Shows the training videos for one driver level, which arrives as the serializable extra "lev",
 * and loads them page by page from /index/train/trainlist filtered by that level's id. initViews
 * sets the title, attaches the shared adapter to the list and opens TrainVideoActivity when a row
 * is tapped. onResume calls onRefreshData every time the screen comes back. onLoadMore posts the
 * reply through x.task() before it touches the refresh layout, the empty view and the adapter.
 */
package com.telrovik.android.activity.train;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telrovik.android.adapter.TrainVideoAdapter;
import com.telrovik.android.base.BaseActivity;
import com.telrovik.android.bean.BaseResponse;
import com.telrovik.android.bean.DriverLevBean;
import com.telrovik.android.bean.TrainVideoBean;
import com.telrovik.android.buildconfig.R;
import com.telrovik.android.http.HttpRequest;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.sample_listview)
public class TrainVideoListActivity extends BaseActivity {

    @ViewInject(R.id.listView)
    private ListView listView;
    @ViewInject(R.id.refreshLayout)
    private TwinklingRefreshLayout refreshLayout;

    private DriverLevBean driverLev;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        super.initViews();

        driverLev = (DriverLevBean) getIntent().getSerializableExtra("lev");
        // Without a level extra nothing is set up here: there is no title suffix, no adapter and
        // no click listener.
        if (null != driverLev) {
            setTitleText(driverLev.name + "培训视频");
            adapter = new TrainVideoAdapter(this);
            listView.setAdapter(adapter);
            listView.setDividerHeight(DensityUtil.dip2px(8));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The clicked position indexes straight into the adapter's items, so the
                    // row order on screen must match that list. The chosen bean is passed on as
                    // the "video" extra.
                    TrainVideoBean bean = (TrainVideoBean) adapter.items.get(position);
                    Intent intent = new Intent(getApplicationContext(), TrainVideoActivity.class);
                    intent.putExtra("video", bean);
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, including the first one after initViews, so returning from a
        // video screen reloads the list.
        onRefreshData();
    }

    @Override
    public void onLoadMore() {
        super.onLoadMore();
        HttpRequest.create()
                .setUri("/index/train/trainlist")
                .setBeanClass(TrainVideoBean.class)
                .setShowLoading(false)
                .addParam("page", "" + (adapter.pageIndex++))
                .addParam("rank_id", ""+driverLev.id)
                .setListener(new HttpRequest.ApiCallback() {
                    @Override
                    public void onResponse(final BaseResponse response) {
                        // The callback's work is posted through x.task() so that the views are
                        // only touched on the main thread.
                        x.task().post(new Runnable() {
                            @Override
                            public void run() {
                                refreshLayout.finishRefreshing();
                                refreshLayout.finishLoadmore();
                                // The empty view appears only when both the total and this page's
                                // list are zero. A reply with items, or a positive total with an
                                // empty page, goes to adapter.addItems instead.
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
                    public void onFailure(String message) {
                        x.task().post(new Runnable() {
                            @Override
                            public void run() {
                                // On failure both layout calls still run, the list and the empty
                                // view are left as they were, and the page counter goes back.
                                adapter.pageIndex--;
                                refreshLayout.finishRefreshing();
                                refreshLayout.finishLoadmore();
                            }
                        });
                    }
                })
                .execute();

    }
}
