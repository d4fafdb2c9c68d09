/*
 * Lists the driver's orders under a header row that shows the account balance, and lets a row's
 * delete label remove an order. Pages are fetched in onLoadMore with the user id and an "accounts"
 * status filter. Each reply appends its rows and, when it carries an accounts_money value, updates
 * the header. onResume and a successful delete both go through the base class's onRefreshData.
 * Every reply, success or failure, ends both spinners inside a runnable posted through x.task().
 */
package com.telrovik.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telrovik.android.adapter.OrderAdapter;
import com.telrovik.android.base.BaseFragment;
import com.telrovik.android.bean.BaseResponse;
import com.telrovik.android.bean.OrderBean;
import com.telrovik.android.http.HttpRequest;
import com.telrovik.android.dg.R;
import com.telrovik.android.session.UserSession;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.sample_listview_no_title)
public class BalanceFragment extends BaseFragment {

    @ViewInject(R.id.listView)
    private ListView listView;

    @ViewInject(R.id.refreshLayout)
    private TwinklingRefreshLayout refreshLayout;

    /**
     * Header row placed above the orders; it holds balanceText and scrolls with the list.
     */
    private View balanceHeader;

    /**
     * Last accounts_money value read from a page reply; null until one arrives.
     */
    private String balance;

    private TextView balanceText;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new OrderAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setDivider(null);
        // header view
        balanceHeader = View.inflate(getActivity(), R.layout.layout_balance_header, null);
        balanceText = (TextView) balanceHeader.findViewById(R.id.tv_balance);
        listView.addHeaderView(balanceHeader);

        ((OrderAdapter) adapter).setListener(new OrderAdapter.OnOrderItemClickListener() {
            @Override
            public void onClick(View view, OrderBean bean) {
                String text = ((TextView) view).getText().toString();
                if (text.equals("删除")) {
                    deleteOrder(bean);
                }
            }
        });
    }

    /**
     * A null bean sends nothing. The order id goes as a string, and any server reply triggers a
     * reload; onFailure does nothing, so the list stays as it was.
     */
    private void deleteOrder(OrderBean bean) {
        if (bean != null) {
            HttpRequest.create().setUri("/index/order/delete")
                    .addParam("id", "" + bean.id)
                    .setListener(new HttpRequest.ApiCallback() {
                @Override
                public void onResponse(BaseResponse response) {
                    onRefreshData();
                }

                @Override
                public void onFailure(String str) {

                }
            }).execute();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        onRefreshData();
    }

    @Override
    public void onLoadMore() {
        super.onLoadMore();
        if (adapter != null) {
            String uid = UserSession.getUserId();
            // Without a logged-in user id no request is sent.
            if (org.kymjs.kjframe.utils.StringUtils.isEmpty(uid)) {
                return;
            }
            HttpRequest.create().setUri("/index/order/index")
                    .addParam("page", adapter.pageIndex++ + "")
                    .addParam("driver_user_id", uid)
                    .addParam("dispatch_group_status", "accounts")
                    .putBeanClass("accounts_money", String.class)
                    .setBeanClass(OrderBean.class)
                    .setListener(new HttpRequest.ApiCallback() {

                @Override
                public void onResponse(final BaseResponse response) {
                    // Adapter and view updates are posted through x.task() so they run on the UI
                    // thread.
                    x.task().post(new Runnable() {
                        @Override
                        public void run() {
                            if (response.boundData != null) {
                                balance = (String) response.boundData.get("accounts_money");
                                showBalance();
                            }
                            adapter.addItems(response.list);
                            refreshLayout.finishRefreshing();
                            refreshLayout.finishLoadmore();
                        }
                    });
                }

                @Override
                public void onFailure(String str) {
                    adapter.pageIndex--;
                    x.task().post(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.finishRefreshing();
                            refreshLayout.finishLoadmore();
                        }
                    });
                }
            }).execute();
        }
    }

    /**
     * A null or empty balance leaves the header text as it was. Otherwise a yuan sign is prefixed,
     * e.g. "12.50" shows as "¥ 12.50".
     */
    private void showBalance() {
        if (!org.kymjs.kjframe.utils.StringUtils.isEmpty(balance)) {
            balanceText.setText("¥ " + balance);
        }
    }
}
