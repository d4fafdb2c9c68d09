/*
 * Level overview page. Each resume and each pull-to-refresh runs onRefreshData, and the listener's
 * onLoadMore callback runs onLoadMore, which fetches a MyDriverLevBean from /index/train/trainValidate. The
 * activity then rebuilds a vertical list of rank rows. A newcomer entry is placed first. Each rank
 * is marked as reached, current or not reached by comparing its id with a threshold worked out
 * from the driver's id. The refresh layout is finished however the request ends.
 */
package com.telrovik.android.activity.train;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrovik.android.base.BaseActivity;
import com.telrovik.android.bean.BaseResponse;
import com.telrovik.android.bean.DriverLevBean;
import com.telrovik.android.bean.MyDriverLevBean;
import com.telrovik.android.buildconfig.R;
import com.telrovik.android.http.HttpRequest;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_lev)
public class LevActivity extends BaseActivity {
    @ViewInject(R.id.refreshLayout)
    private TwinklingRefreshLayout refreshLayout;
    @ViewInject(R.id.ll_contant)
    private LinearLayout contentLayout;

    /**
     * The last successful response; showRankList does nothing while it or its rank_list is null.
     */
    private MyDriverLevBean myDriverLev;
    private DriverLevBean driverLev;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitleText("等级介绍");
        // Load-more is turned off, so the list is driven only by refresh and resume.
        refreshLayout.setEnableLoadmore(false);
        // onRefresh starts a refresh through onRefreshData. onLoadMore calls the parent's onLoadMore
        // and then the activity's.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                onRefreshData();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                LevActivity.this.onLoadMore();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Data is reloaded on every resume, not only on first display.
        onRefreshData();
    }

    @Override
    public void onLoadMore() {
        super.onLoadMore();
        HttpRequest.create()
                .setUri("/index/train/trainValidate")
                .setBeanClass(MyDriverLevBean.class)
                .setShowLoading(false)
                .setListener(new HttpRequest.ApiCallback() {
                    @Override
                    public void onResponse(BaseResponse res) {
                        // The response data is cast to MyDriverLevBean, the class set with
                        // setBeanClass above.
                        myDriverLev = (MyDriverLevBean) res.data;
                        showRankList();
                        // finishRefreshing and finishLoadmore are called from the posted runnable in both the
                        // success and failure paths, so the same layout calls follow every
                        // request.
                        x.task().post(new Runnable() {
                            @Override
                            public void run() {
                                refreshLayout.finishRefreshing();
                                refreshLayout.finishLoadmore();
                            }
                        });
                    }

                    @Override
                    public void onFailure(String msg) {
                        x.task().post(new Runnable() {
                            @Override
                            public void run() {
                                refreshLayout.finishRefreshing();
                                refreshLayout.finishLoadmore();
                            }
                        });
                    }
                })
                .execute();
    }

    private void showRankList() {
        if (myDriverLev != null) {
            if (myDriverLev.rank_list != null) {
                x.task().post(new Runnable() {
                    @Override
                    public void run() {
                        // Old rows are removed first, so each call rebuilds the whole list instead
                        // of adding to it.
                        contentLayout.removeAllViews();
                        // Without driver_info the driver is a newcomer, below every rank (id 0).
                        int driverId = myDriverLev.driver_info == null ? 0 : myDriverLev.driver_info.id;
                        // First rank above the driver's id, or the last rank if none is above
                        int thresholdRankId = 0;
                        // Example: with rank ids 1, 2, 3 and driver id 2, thresholdRankId becomes 1,
                        // then 2, then stops at 3. If every id is at or below the driver's, the last id
                        // is kept. With an empty list it stays 0.
                        for (DriverLevBean rank : myDriverLev.rank_list) {
                            if (rank.id > driverId) {
                                thresholdRankId = rank.id;
                                break;
                            } else {
                                thresholdRankId = rank.id;
                            }
                        }
                        // rankList is a copy, so the newcomer entry is never added to
                        // myDriverLev.rank_list itself, however often it is drawn.
                        List<DriverLevBean> rankList = new ArrayList<>(myDriverLev.rank_list);
                        DriverLevBean bean = new DriverLevBean();
                        bean.name = "新手";
                        bean.desc = "加入花儿，注册用户，即为新手";
                        // The newcomer entry is given only a name and description; its id is
                        // whatever a new DriverLevBean holds, and it is compared with
                        // thresholdRankId like every other rank.
                        rankList.add(0, bean);
                        for (int i = 0; i < rankList.size(); i++) {
                            DriverLevBean rankBean = rankList.get(i);
                            View item = View.inflate(LevActivity.this, R.layout.layout_lev_info_item, null);
                            // Every row is a fixed 90dp tall and fills the container's width.
                            item.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(90)));
                            ImageView iv = (ImageView) item.findViewById(R.id.iv_lev);
                            View topV = item.findViewById(R.id.v_top);
                            View bottomV = item.findViewById(R.id.v_bottom);
                            // The first row hides its upper connector and the last row hides its
                            // lower one, so the connector line starts and ends on the outer rows.
                            if (i == 0) {
                                topV.setVisibility(View.GONE);
                            }
                            if (i == rankList.size() - 1) {
                                bottomV.setVisibility(View.GONE);
                            }
                            // Ranks above the threshold get the empty icon. The threshold rank
                            // gets the half icon, with green above and gray below. Lower ranks get
                            // the full icon and green on both sides. In the 1, 2, 3 example with
                            // driver id 2, ranks 1 and 2 are full and rank 3 is half.
                            if (rankBean.id > thresholdRankId) {
                                iv.setImageResource(R.drawable.icon_none);
                            } else if (rankBean.id == thresholdRankId) {
                                topV.setBackgroundColor(getResources().getColor(R.color.default_green));
                                bottomV.setBackgroundColor(getResources().getColor(R.color.default_gray));
                                iv.setImageResource(R.drawable.icon_half);
                            } else {
                                topV.setBackgroundColor(getResources().getColor(R.color.default_green));
                                bottomV.setBackgroundColor(getResources().getColor(R.color.default_green));
                                iv.setImageResource(R.drawable.icon_full);
                            }
                            TextView levName = (TextView) item.findViewById(R.id.tv_lev_name);
                            TextView levDesc = (TextView) item.findViewById(R.id.tv_lev_desc);
                            levName.setText(rankBean.name);
                            levDesc.setText(rankBean.desc);
                            contentLayout.addView(item);
                        }
                    }
                });

            }
        }
    }
}
