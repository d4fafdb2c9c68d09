/*
 * Drives the home tab: it requests a service contact record once when the view is created, and it
 * requests the home page payload on every resume, on pull-to-refresh and on each UpdateEvent. The
 * payload is kept in mainBean. showMainData fills three sections from it: the latest notification,
 * the current group order, and route rows inflated into routeListLayout. Click handlers read the
 * same mainBean, so they do nothing until a load has succeeded. The fragment stays registered on
 * the default EventBus from onCreate to onDestroy. It reaches sibling screens by opening
 * activities or by posting an IntegerEvent.
 */
package com.telrovik.android.fragment;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telrovik.android.activity.main.MessageActivity;
import com.telrovik.android.activity.main.RouteActivity;
import com.telrovik.android.activity.main.RouteListActivity;
import com.telrovik.android.activity.main.SysMessageListActivity;
import com.telrovik.android.base.ApiConfig;
import com.telrovik.android.base.BaseFragment;
import com.telrovik.android.bean.BaseResponse;
import com.telrovik.android.bean.MainBean;
import com.telrovik.android.bean.MessageBean;
import com.telrovik.android.bean.OrderBean;
import com.telrovik.android.bean.RouteBean;
import com.telrovik.android.bean.ServiceInfoBean;
import com.telrovik.android.dg.R;
import com.telrovik.android.event.IntegerEvent;
import com.telrovik.android.event.UpdateEvent;
import com.telrovik.android.http.HttpRequest;
import com.telrovik.android.utils.DateUtils;
import com.telrovik.android.utils.LogUtils;
import com.telrovik.android.view.ConfirmDialog;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.kymjs.kjframe.utils.StringUtils;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_main)
public class MainFragment extends BaseFragment {

    @ViewInject(R.id.tv_order_date)
    private TextView orderDate;

    @ViewInject(R.id.tv_order_start_date)
    private TextView orderStartDate;

    @ViewInject(R.id.tv_order_car_form)
    private TextView orderCarForm;

    @ViewInject(R.id.iv_route)
    private ImageView routeImage;

    @ViewInject(R.id.tv_route_title)
    private TextView routeTitle;

    @ViewInject(R.id.tv_route_date)
    private TextView routeDate;

    @ViewInject(R.id.tv_route_start_date)
    private TextView routeStartDate;

    @ViewInject(R.id.tv_route_tags)
    private TextView routeTags;

    @ViewInject(R.id.ll_route)
    private LinearLayout routeLayout;

    @ViewInject(R.id.ll_order)
    private LinearLayout orderLayout;

    @ViewInject(R.id.ll_route_list)
    private LinearLayout routeListLayout;

    @ViewInject(R.id.listView)
    private ListView listView;

    @ViewInject(R.id.refreshLayout)
    private TwinklingRefreshLayout refreshLayout;

    /**
     * Set only by loadServiceInfo's success callback and stays null if that request fails, in
     * which case the dial handler does nothing.
     */
    private ServiceInfoBean serviceInfo;

    /**
     * Replaced on each successful home page load and never cleared on failure, so a failed refresh
     * leaves the previous data and views in place.
     */
    private MainBean mainBean;

    @ViewInject(R.id.tv_message_title)
    private TextView messageTitle;

    @ViewInject(R.id.tv_message_date)
    private TextView messageDate;

    @ViewInject(R.id.tv_message_content)
    private TextView messageContent;

    @ViewInject(R.id.iv_mes)
    private ImageView messageImage;

    @ViewInject(R.id.iv_order)
    private ImageView orderImage;


    @ViewInject(R.id.tv_order_title)
    private TextView orderTitle;




    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole lifetime rather than only while its view exists;
        // paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);
        LogUtils.logMessage("_____222");
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LogUtils.logMessage("_____1111");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogUtils.logMessage("_____");
        // Service info is requested once per view creation, not on refresh, so the dial button
        // uses whatever that single request returned.
        loadServiceInfo();
        // Load-more is switched off, so pull-down refresh is the gesture that reaches this
        // listener.
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                onRefreshData();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Qualified with MainFragment.this because the anonymous adapter has its own
                // onLoadMore, and an unqualified call would recurse into it.
                MainFragment.this.onLoadMore();
            }

        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Every resume requests a refresh, so the home sections are reloaded each time the
        // fragment returns to the foreground.
        onRefreshData();
    }

    @Override
    public void initViews() {
        super.initViews();
        hideLeftButton();
    }

    /**
     * Bound by numeric id; the handler does nothing until loadServiceInfo has stored a result.
     */
    @Event(2131165256)
    private void phone(View view) {
        if (serviceInfo != null) {
            // The dialog title is the raw number. Confirming first dismisses the dialog, then asks
            // for CALL_PHONE at runtime through Acp before dialing.
            ConfirmDialog dialog = new ConfirmDialog.ConfirmDialogBuilder(getActivity())
                    .setTitle(serviceInfo.telephone)
                    .setMessage("你确定要拨打客服电话吗？")
                    .setLeftButton("取消", new ConfirmDialog.DialogButtonListener() {
                        @Override
                        public void onClick(ConfirmDialog dialog) {
                            dialog.dismiss();
                        }

                    })
                    .setRightButton("确定", new ConfirmDialog.DialogButtonListener() {
                        @Override
                        public void onClick(ConfirmDialog dialog) {
                            dialog.dismiss();

                            Acp.getInstance(getActivity()).request(new AcpOptions.Builder()
                                            .setPermissions(Manifest.permission.CALL_PHONE)
                                            .build(),
                                    new AcpListener() {
                                        @Override
                                        public void onGranted() {
                                            // Dashes are stripped before building the URI, e.g.
                                            // "400-123-4567" becomes "tel:4001234567". ACTION_CALL
                                            // places the call directly, which is why the
                                            // permission is needed first.
                                            Intent call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + serviceInfo.telephone.replace("-", "")));
                                            startActivity(call);
                                        }

                                        @Override
                                        public void onDenied(List<String> permissions) {
                                            // On denial only a toast is shown and no call is
                                            // placed.
                                            showToast("授权取消");
                                        }
                                    });
                        }

                    })
                    .build();
            // Showing the dialog is queued through the xUtils task controller rather than done
            // inline.
            x.task().post(new Runnable() {
                @Override
                public void run() {
                    dialog.show();
                }
            });
        }
    }


    private void loadServiceInfo() {
        // Runs without the loading indicator. The failure callback is empty, so a failed request
        // leaves serviceInfo as it was.
        HttpRequest.create().setBeanClass(ServiceInfoBean.class).setUri("/index/service_info/index").setShowLoading(false).setListener(new HttpRequest.ApiCallback() {
            @Override
            public void onResponse(BaseResponse baseResponse) {
                serviceInfo = (ServiceInfoBean) baseResponse.data;
            }

            @Override
            public void onFailure(String message) {

            }
        }).execute();
    }

    /**
     * Loads the home page data and stops the refresh indicators when done.
     */
    @Override
    public void onLoadMore() {
        super.onLoadMore();

        // Requests the home page parsed as MainBean, without the loading dialog; the base class's
        // onLoadMore runs first.
        HttpRequest.create().setShowLoading(false).setUri("/index/index/index").setBeanClass(MainBean.class).setShowLoading(false).setListener(new HttpRequest.ApiCallback() {
            @Override
            public void onResponse(BaseResponse baseResponse) {
                mainBean = (MainBean)baseResponse.data;
                showMainData();
                // Both indicators are finished on success and on failure alike, so the spinner
                // stops however the request ends.
                x.task().post(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();

                    }
                });
            }

            @Override
            public void onFailure(String message) {
                // On failure mainBean and the views keep their previous content; only the
                // indicators stop.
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
     * Fills the message, order and route sections from the loaded home page data.
     */
    private void showMainData() {
        // A missing notify hides the message views again, as the layout has them, and sets the
        // placeholder title.
        if (mainBean == null || mainBean.notify == null) {
            messageImage.setVisibility(View.GONE);
            messageDate.setVisibility(View.GONE);
            messageContent.setVisibility(View.GONE);
            messageTitle.setText("暂无消息");
        } else {
            final MessageBean notify = mainBean.notify;
            messageImage.setVisibility(View.VISIBLE);
            messageTitle.setVisibility(View.VISIBLE);
            messageDate.setVisibility(View.VISIBLE);
            messageContent.setVisibility(View.VISIBLE);

            if (!StringUtils.isEmpty(notify.logo)) {
                // The logo is a server-relative path prefixed with ApiConfig.baseUrl, unlike route
                // images below, which are bound with route.url as given.
                x.image().bind(messageImage, ApiConfig.baseUrl + notify.logo);
            }

            if (!StringUtils.isEmpty(notify.title)) {
                messageTitle.setText( notify.title);
            }

            // A zero or negative create_time leaves the date view with its previous text, just as
            // each empty-string check leaves its view unchanged.
            if (notify.create_time > 0) {
                messageDate.setText(DateUtils.formatDate(notify.create_time));
            }

            if (!StringUtils.isEmpty(notify.content)) {
                String content = notify.content;
                // Content longer than 50 characters is cut to the first 50 plus "...", so an
                // 80-character message shows 53 characters; 50 or fewer are shown unchanged.
                int length = 50;
                if (notify.content.length() > length) {
                     content = notify.content.substring(0, length) + "...";
                }
                messageContent.setText(content);
            }
        }

        // A missing group hides the order detail views and sets the order title to the
        // placeholder; the title view itself stays visible.
        if (mainBean == null || mainBean.group == null) {
           orderImage.setVisibility(View.GONE);
           orderDate.setVisibility(View.GONE);
           orderStartDate.setVisibility(View.GONE);
           orderCarForm.setVisibility(View.GONE);
           orderTitle.setText("暂无消息");
        } else {
            final OrderBean group = mainBean.group;
            // orderLayout is shown here even though the empty branch does not hide it.
            orderLayout.setVisibility(View.VISIBLE);
            orderTitle.setVisibility(View.VISIBLE);
            orderCarForm.setVisibility(View.VISIBLE);
            orderDate.setVisibility(View.VISIBLE);
            orderImage.setVisibility(View.VISIBLE);
            orderStartDate.setVisibility(View.VISIBLE);

            if (!StringUtils.isEmpty(group.title)) {
                orderTitle.setText(group.title);
            }

            if (group.go_date > 0) {
                orderDate.setText( DateUtils.formatDate(group.go_date));
            }

            // Both date lines need go_date above zero. The start line appends group.num after the
            // formatted date, e.g. num 5 ends the text with "全程5天".
            if (group.go_date > 0) {
                orderStartDate.setText("出发日期：" + DateUtils.formatDate(group.go_date) + " 全程" + group.num + "天");
            }

            if (!StringUtils.isEmpty(group.car_form)) {
                // car_form and num_str are joined with ", " only when car_form is non-empty.
                orderCarForm.setText(group.car_form + ", " + group.num_str);
            }
        }

        if (mainBean != null && mainBean.routes != null && mainBean.routes.size() >0) {
            // Rows are rebuilt from scratch on each load, so repeated refreshes do not stack
            // duplicate rows.
            routeListLayout.removeAllViews();
            for (final RouteBean route: mainBean.routes) {
               // Each row is inflated without a parent and attached before its fields are filled.
               // Lookups go through the row, not the fragment layout, which uses the same ids such
               // as iv_route.
               final  View view = View.inflate(getActivity(), R.layout.layout_route_list_item, null);
                routeListLayout.addView(view);
                if (!StringUtils.isEmpty(route.url)) {
                    ImageView img = (ImageView)view.findViewById(R.id.iv_route);
                    img.setVisibility(View.VISIBLE);
                    // The image is shown and bound only when the route has a URL.
                    x.image().bind(img, route.url);
                }

                if (!StringUtils.isEmpty(route.title)) {
                    TextView textView = (TextView)view.findViewById(R.id.tv_route_title);
                    textView.setText(route.title);
                }

                TextView dateView = (TextView)view.findViewById(R.id.tv_route_date);
                // Unlike the other fields, both dates are formatted without a guard, so a zero
                // time goes to DateUtils.formatDate as is.
                dateView.setText(DateUtils.formatDate(route.create_time));
                TextView startDate = (TextView)view.findViewById(R.id.tv_route_start_date);
                startDate.setText("出发日期： " + DateUtils.formatDate(route.go_time) + " 全程" + route.days);
                if (!StringUtils.isEmpty(route.tag)) {
                    TextView tags = (TextView)view.findViewById(R.id.tv_route_tags);
                    tags.setText(route.tag);
                }
                // Each row opens RouteActivity with the route it was built from; the guard only
                // rechecks that mainBean still holds routes.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mainBean != null && mainBean.routes != null && mainBean.routes.size() != 0) {
                            Intent intent = new Intent(getActivity(), RouteActivity.class);
                            intent.putExtra("route", route);
                            startActivity(intent);
                        }
                    }
                });

            }
        } else {
            // With no routes, the old rows are removed and the placeholder title is set.
            routeListLayout.removeAllViews();
            // routeTitle is the fragment's own route title view, not a view inside a row.
            routeTitle.setText("暂无线路信息");
        }


    }

    @Event(R.id.tv_go)
    private void goSysMessagePage(View view) {
        openActivity(SysMessageListActivity.class);
    }


    @Event(R.id.tv_route_go)
    private void goRouteListPage(View view) {
        openActivity(RouteListActivity.class);
    }

    @Event(R.id.tv_order_go)
    private void goOrderListPage(View view) {
        // Posts IntegerEvent(2) instead of opening an activity; what the value selects is up to
        // the subscriber.
        EventBus.getDefault().post(new IntegerEvent(2));
    }

    @Event(R.id.ll_order)
    private void goOrderListPageItem(View view) {
        // Same post as the tv_order_go handler, triggered by a tap on the whole order block.
        EventBus.getDefault().post(new IntegerEvent(2));
    }

    @Event(R.id.ll_mes)
    private void goMessagePage(View view) {
        if (mainBean != null && mainBean.notify != null) {

            Intent intent = new Intent(getActivity(), MessageActivity.class);
            // The notification is handed over as the "message" extra, so MessageBean must be a
            // type Intent.putExtra accepts.
            intent.putExtra("message", mainBean.notify);
            startActivity(intent);
        }
    }

    @Event(R.id.tv_message_go)
    private void goMessagePage1(View view) {
        // Same behaviour as goMessagePage, triggered from the message link instead of the block.
        if (mainBean != null && mainBean.notify != null) {

            Intent intent = new Intent(getActivity(), MessageActivity.class);
            intent.putExtra("message", mainBean.notify);
            startActivity(intent);
        }
    }

    @Event(R.id.ll_route)
    private void goRoutePage(View view) {
        // The route block always opens the first route in the list.
        if (mainBean != null && mainBean.routes != null && mainBean.routes.size() != 0) {
            Intent intent = new Intent(getActivity(), RouteActivity.class);
            intent.putExtra("route", mainBean.routes.get(0));
            startActivity(intent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    @Subscribe
    public void onRefreshEventHandle(UpdateEvent event) {
        LogUtils.logMessage("---main reflash");

        // Any UpdateEvent reloads the home page; @Subscribe with no thread mode runs on the
        // posting thread.
        onRefreshData();
    }


}
