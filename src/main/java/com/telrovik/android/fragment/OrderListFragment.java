/*
 * Shows one status tab of the driver's order list and runs the actions offered on each order row.
 * newInstance stores a status string that onViewCreated reads back and onLoadMore sends with every
 * page request. Row button taps reach the listener set in initViews, which picks an action by the
 * button's visible text, asks for confirmation, and calls one of the request methods. Each of
 * those methods reloads the list through onRefreshData after a successful response. onResume also
 * reloads, so the list is fetched again whenever the fragment returns to the front.
 */
package com.telrovik.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telrovik.android.activity.my.BalanceActivity;
import com.telrovik.android.adapter.OrderAdapter;
import com.telrovik.android.base.BaseFragment;
import com.telrovik.android.bean.BaseResponse;
import com.telrovik.android.bean.OrderBean;
import com.telrovik.android.http.HttpRequest;
import com.telrovik.android.dg.R;
import com.telrovik.android.session.UserSession;
import com.telrovik.android.utils.LogUtils;
import com.telrovik.android.view.ConfirmDialog;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import org.kymjs.kjframe.utils.StringUtils;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * order tab list
 */
@ContentView(R.layout.sample_listview_no_title)
public class OrderListFragment extends BaseFragment
{
  @ViewInject(R.id.listView)
  private ListView listView;

  @ViewInject(R.id.refreshLayout)
  private TwinklingRefreshLayout refreshLayout;
  /**
   * Order status filter for this tab, sent as dispatch_group_status; it stays null until
   * onViewCreated reads it from the arguments.
   */
  private String  status;

  @Override
  public void initViews()
  {
    super.initViews();
    hideLeftButton();
    setTitle("我的订单");
    // The adapter is kept in the inherited adapter field, which onLoadMore checks and fills; list
    // dividers are turned off.
    adapter = new OrderAdapter(getActivity());
    listView.setAdapter(adapter);
    listView.setDivider(null);
    ((OrderAdapter) adapter).setListener(new OrderAdapter.OnOrderItemClickListener()
    {
      @Override
      public void onClick(View view, final OrderBean bean)
      {
        // The action is chosen by comparing the button's shown text with fixed labels, so these
        // literals must match the adapter's labels exactly; a label with no match does nothing.
        String text = ((TextView) view).getText().toString();
        if (text.equals("申请结算"))
        {
          // Four actions share one pattern: the left button only dismisses, the right button
          // dismisses and then sends the request for this bean, and showing the dialog is posted
          // through x.task() rather than done inline.
          final ConfirmDialog dialog = new ConfirmDialog.ConfirmDialogBuilder(getActivity()).setMessage("您确定要申请结算吗？").setLeftButton("取消", new ConfirmDialog.DialogButtonListener()
          {
            @Override
            public void onClick(ConfirmDialog dialog)
            {
              dialog.dismiss();
            }
          }).setRightButton("确定", new ConfirmDialog.DialogButtonListener()
          {
            @Override
            public void onClick(ConfirmDialog dialog)
            {
              dialog.dismiss();
              applySettlement(bean);
            }
          }).build();
          x.task().post(new Runnable() {
            @Override
            public void run()
            {
              dialog.show();
            }
          });
        }
        else if (text.equals("接单"))
        {
          // Accepting an order goes through the same confirm step before acceptOrder.
          final ConfirmDialog confirmDialog = new ConfirmDialog.ConfirmDialogBuilder(getActivity()).setMessage("您确定要接单吗？").setLeftButton("取消", new ConfirmDialog.DialogButtonListener()
          {
            @Override
            public void onClick(ConfirmDialog dialog)
            {
              dialog.dismiss();
            }
          }).setRightButton("确定", new ConfirmDialog.DialogButtonListener()
          {
            @Override
            public void onClick(ConfirmDialog dialog)
            {
              dialog.dismiss();
              acceptOrder(bean);
            }
          }).build();
          x.task().post(new Runnable() {
            @Override
            public void run()
            {
              confirmDialog.show();
            }
          });
        }
        else if (text.equals("订单完成"))
        {
          // Completing an order is confirmed first and then sent by completeOrder.
          final ConfirmDialog dialog = new ConfirmDialog.ConfirmDialogBuilder(getActivity())
              .setMessage("您确定申请订单完成吗？")
              .setLeftButton("取消", new ConfirmDialog.DialogButtonListener()
              {
                @Override
                public void onClick(ConfirmDialog dialog)
                {
                  dialog.dismiss();
                }
              }).setRightButton("确定", new ConfirmDialog.DialogButtonListener()
                  {
                    @Override
                    public void onClick(ConfirmDialog dialog)
                    {
                      dialog.dismiss();
                      completeOrder(bean);
                    }
                  }
              ).build();
          x.task().post(new Runnable() {
            @Override
            public void run()
            {
              dialog.show();
            }
          });
        }
        else if (text.equals("删除"))
        {
          // Deleting is confirmed first and then sent by deleteOrder.
          final ConfirmDialog dialog = new ConfirmDialog.ConfirmDialogBuilder(getActivity())
              .setMessage("您确定申请删除订单信息吗？")
              .setLeftButton("取消", new ConfirmDialog.DialogButtonListener()
              {
                @Override
                public void onClick(ConfirmDialog dialog)
                {
                  dialog.dismiss();
                }
              }).setRightButton("确定", new ConfirmDialog.DialogButtonListener()
                  {
                    @Override
                    public void onClick(ConfirmDialog dialog)
                    {
                      dialog.dismiss();
                      deleteOrder(bean);
                    }
                  }
              ).build();
          x.task().post(new Runnable() {
            @Override
            public void run()
            {
              dialog.show();
            }
          });
        }
        else if (text.equals("查看流水"))
        {
          // Opening the balance screen sends no request and needs no confirmation.
          openBalance();
        }
        else if(text.equals("拒单"))
        {
          // Rejecting needs two dialogs, so it is handled in showRejectConfirm.
          showRejectConfirm(bean);
        }
      }
    });
  }

  /**
   * First step of rejecting: a yes/no dialog whose right button opens the reason dialog instead of
   * sending anything.
   */
  private void showRejectConfirm(final OrderBean bean)
  {
    final ConfirmDialog dialog = new ConfirmDialog.ConfirmDialogBuilder(getActivity())
        .setMessage("您确定要拒绝此订单吗？")
        .setLeftButton("取消", new ConfirmDialog.DialogButtonListener() {
          @Override
          public void onClick(ConfirmDialog dialog) {
            dialog.dismiss();
          }
        }).setRightButton("确定", new ConfirmDialog.DialogButtonListener() {
          @Override
          public void onClick(ConfirmDialog dialog) {
            dialog.dismiss();
            showReasonDialog(bean);
          }
        }).build();
    x.task().post(new Runnable() {
      @Override
      public void run()
      {
        dialog.show();
      }
    });
  }

  private void showReasonDialog(final OrderBean bean)
  {
    // Second step: an input dialog whose typed text arrives as result in onConfirm and becomes the
    // reason; cancelling here drops the rejection without a request.
    final ConfirmDialog dialog = new ConfirmDialog.ConfirmDialogBuilder(getActivity())
        .setMessage("拒单原因").enableInput()
        .setLeftButton("取消", new ConfirmDialog.DialogButtonListener() {
      @Override
      public void onClick(ConfirmDialog dialog) {
        dialog.dismiss();
      }
    }).setRightInputButton("确定", new ConfirmDialog.OnDialogInputListener() {

      @Override
      public void onConfirm(ConfirmDialog dialog, String result)
      {
        dialog.dismiss();
        LogUtils.logMessage(result);
        rejectOrder(bean,result);
      }
    }).build();
    x.task().post(new Runnable() {
      @Override
      public void run()
      {
        dialog.show();
      }
    });
  }

  /**
   * Sends the order id, as its decimal string, together with the reason; a null bean sends
   * nothing, and the list reloads only on a successful response.
   */
  private void rejectOrder(final OrderBean bean,String reason)
  {
    if (bean != null)
    {
      HttpRequest.create().setUri("/index/order/reject")
          .addParam("id", bean.id + "")
          .addParam("reason",reason)
          .setListener(new HttpRequest.ApiCallback()
          {
            @Override
            public void onResponse(BaseResponse response)
            {
              onRefreshData();
            }

            @Override
            public void onFailure(String msg)
            {

            }
          }).execute();
    }
  }

  private void openBalance()
  {
    openActivity(BalanceActivity.class);
  }

  /**
   * Settlement request for one order: like the other action methods it sends only the id, reloads
   * through onRefreshData on success, and leaves the list unchanged on failure.
   */
  private void applySettlement(final OrderBean bean)
  {
    if (bean != null)
    {
      HttpRequest.create().setUri("/index/order/apply")
          .addParam("id", bean.id + "")
          .setListener(new HttpRequest.ApiCallback()
          {

            @Override
            public void onResponse(BaseResponse response)
            {
              onRefreshData();
            }

            @Override
            public void onFailure(String msg)
            {

            }
          }).execute();
    }
  }

  /**
   * Same pattern as applySettlement, against the delete endpoint.
   */
  private void deleteOrder(final OrderBean bean)
  {
    if (bean != null)
    {
      HttpRequest.create().setUri("/index/order/delete")
          .addParam("id", bean.id + "")
          .setListener(new HttpRequest.ApiCallback()
          {
            @Override
            public void onResponse(BaseResponse response)
            {
              onRefreshData();

            }

            @Override
            public void onFailure(String msg)
            {

            }
          }).execute();
    }
  }

  /**
   * Same pattern as applySettlement, against the accomplish endpoint.
   */
  private void completeOrder(final OrderBean bean)
  {
    if (bean != null)
    {
      HttpRequest.create().setUri("/index/order/accomplish")
          .addParam("id", bean.id + "")
          .setListener(new HttpRequest.ApiCallback()
          {
            @Override
            public void onResponse(BaseResponse response)
            {
              onRefreshData();
            }

            @Override
            public void onFailure(String msg)
            {

            }
          }).execute();
    }

  }

  /**
   * Same pattern as applySettlement, against the accept endpoint.
   */
  private void acceptOrder(OrderBean bean)
  {
    if (bean != null)
    {
      HttpRequest.create().setUri("/index/order/accept")
          .addParam("id", bean.id + "")
          .setListener(new HttpRequest.ApiCallback()
          {
            @Override
            public void onResponse(BaseResponse response)
            {
              onRefreshData();
            }

            @Override
            public void onFailure(String msg)
            {

            }
          }).execute();
    }
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    // The fragment must be created through newInstance; otherwise getArguments() returns null and
    // reading status throws.
    Bundle bundle = getArguments();
    // onViewCreated runs before onResume, so status is set before the refresh in onResume.
    status = bundle.getString("status");
  }

  /**
   * Used by OrderTabFragment once per tab; keeping status in the arguments bundle lets it survive
   * the system recreating the fragment.
   */
  public static OrderListFragment newInstance(String status) {
    OrderListFragment fragment = new OrderListFragment();
    Bundle bundle = new Bundle();
    bundle.putString("status",status);
    fragment.setArguments(bundle);
    return fragment;
  }

  /**
   * Fetches the next page for the logged-in driver and appends it; nothing is sent before
   * initViews has set the adapter or when no user id is stored.
   */
  @Override
  public void onLoadMore()
  {
    if (adapter != null)
    {
      String userId = UserSession.getUserId();
      if (!StringUtils.isEmpty(userId))
      {
        // The page number is sent first and then incremented, so the request after page N asks for
        // page N+1. A failed request puts it back, so that page is asked for again.
        HttpRequest.create()
            .setShowLoading(false)
            .setUri("/index/order/index")
            .addParam("page", (adapter.pageIndex++) + "")
            .addParam("driver_user_id", userId)
            .addParam("dispatch_group_status", status)
            .setBeanClass(OrderBean.class)
            .setListener(new HttpRequest.ApiCallback()
            {

              @Override
              public void onResponse(final BaseResponse response)
              {
                // Spinner and list updates are posted through x.task() rather than done directly
                // in the callback.
                x.task().post(new Runnable() {
                  @Override
                  public void run()
                  {
                    // Both the pull-down and the load-more spinners are stopped, whichever one
                    // started the request.
                    refreshLayout.finishRefreshing();
                    refreshLayout.finishLoadmore();
                    // A total of 0 shows the empty view; any positive total hides it and appends
                    // whatever list came back.
                    if (response.total > 0)
                    {
                      hideEmptyView();
                      // A page past the last one comes with the total but no list.
                      if (response.list != null)
                      {
                        for (Object item : response.list)
                        {
                          // The cast matches OrderBean, the bean class set on the request, and
                          // checkGroup runs on each item before the adapter receives it.
                          OrderBean bean = (OrderBean) item;
                          bean.checkGroup();
                        }
                      }
                      adapter.addItems(response.list);
                    }
                    else
                    {
                      showEmptyView();
                    }
                  }
                });
              }

              @Override
              public void onFailure(String msg)
              {
                // Undoes the increment made when the request was built, before anything is posted,
                // so the next load asks for the same page.
                adapter.pageIndex--;
                x.task().post(new Runnable() {
                  @Override
                  public void run()
                  {
                    refreshLayout.finishRefreshing();
                    refreshLayout.finishLoadmore();
                  }
                });
              }
            }).execute();
      }
    }
  }

  @Override
  public void onResume()
  {
    super.onResume();
    // Reloads on every resume; OrderTabFragment also refreshes its current tab when it resumes.
    onRefreshData();
  }
}
