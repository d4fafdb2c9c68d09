/*
 * Lists the user's bank cards with an add-card footer row, and lets each card be made default or
 * deleted. onLoadMore fetches the whole list on every onResume, so returning from the add-card
 * screen shows a new card. The query has no paging, and each reply replaces the adapter's rows.
 * Set-default and delete post the card number, then call the base class's onRefreshData. Replies
 * are applied in runnables posted through x.task(), which stop the spinners and show or hide the
 * empty view.
 */
package com.telrovik.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;

import com.telrovik.android.activity.my.AddBankActivity;
import com.telrovik.android.adapter.BankCardAdapter;
import com.telrovik.android.base.BaseActivity;
import com.telrovik.android.base.BaseFragment;
import com.telrovik.android.bean.BankBean;
import com.telrovik.android.bean.BaseResponse;
import com.telrovik.android.http.HttpRequest;
import com.telrovik.android.dg.R;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.sample_listview_no_title)
public class BankCardFragment extends BaseFragment {

    @ViewInject(R.id.listView)
    private ListView listView;

    @ViewInject(R.id.refreshLayout)
    private TwinklingRefreshLayout refreshLayout;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new BankCardAdapter(getActivity());
        listView.setAdapter(adapter);
        // add view
        View addBankView = View.inflate(getActivity(), R.layout.layout_add_bank_item, null);
        listView.addFooterView(addBankView);
        addBankView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(AddBankActivity.class);
            }
        });

        ((BankCardAdapter) adapter).setListener(new BankCardAdapter.OnBankCardClickListener() {
            @Override
            public void onSelect(BankBean bean) {
                setDefaultCard(bean);
            }

            @Override
            public void onDelete(BankBean bean) {
                deleteCard(bean);
            }
        });
    }

    /**
     * Cards are identified to the server by card_num. A null bean sends nothing. A reply of any
     * status triggers a reload, while a failure leaves the list unchanged.
     */
    private void deleteCard(BankBean bean) {
        if (bean != null) {
            HttpRequest.create().setUri("/index/bank_card/bank_card_del")
                    .addParam("card_num", bean.card_num)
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
    /**
     * Same request shape as deleteCard but on the set endpoint. The adapter is not changed
     * locally, so the new default shows only after the reload.
     */
    private void setDefaultCard(BankBean bean) {
        if (bean != null) {
            HttpRequest.create().setUri("/index/bank_card/bank_card_set")
                    .addParam("card_num", bean.card_num)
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
    public void onLoadMore() {
        super.onLoadMore();
        // Sent without a page parameter, so one reply is the complete list.
        HttpRequest.create().setUri("/index/bank_card/bank_card_query")
                .setBeanClass(BankBean.class)
                .setListener(new HttpRequest.ApiCallback() {
                    @Override
                    public void onResponse(final BaseResponse response) {
                        x.task().post(new Runnable() {
                            @Override
                            public void run() {
                                refreshLayout.finishRefreshing();
                                refreshLayout.finishLoadmore();
                                // Empty means both a non-positive total and a null or empty list.
                                // A reply with total 0 but two rows still fills the list.
                                if (response.total <= 0 && (response.list == null || response.list.size() <= 0)) {
                                    showEmptyView();
                                } else {
                                    hideEmptyView();
                                    // The answer is the whole card list, so it replaces the rows.
                                    adapter.reset();
                                    adapter.addItems(response.list);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(String str) {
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

    /**
     * Loading here rather than once in onViewCreated also picks up cards added in AddBankActivity
     * after the user comes back.
     */
    @Override
    public void onResume() {
        super.onResume();
        onLoadMore();
    }

    /**
     * xUtils binds this to btn_add. It opens the same screen as the footer through the host
     * activity, which must be a BaseActivity for the cast.
     */
    @Event(R.id.btn_add)
    private void add(View view) {
        ((BaseActivity) getActivity()).openActivity(AddBankActivity.class);
    }


}
