/*
 * Fragment counterpart of BaseActivity. Factories pass status and title through arguments,
 * onCreateView injects the layout through xUtils, and onViewCreated then runs initData, initViews
 * and onViewReady in that order. initViews wires a list or grid and a refresh layout, found by
 * fixed ids, to onRefreshData and onLoadMore. Every onResume clears the adapter and sets the page
 * to 0, and UI work goes through runOnUi, which drops it once the fragment is detached. Loading
 * HUDs are delegated to the host, which must be a BaseActivity.
 */
package com.telrovik.android.base;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telrovik.android.buildconfig.R;
import com.telrovik.android.view.ConfirmDialog;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import org.xutils.x;

public class BaseFragment extends Fragment {

    /**
     * State codes for subclasses; nothing in this class reads them.
     */
    protected final static int STATE_EMPTY = 0;
    protected final static int STATE_NORMAL = 1;
    protected final static int STATE_ERROR = 2;

    protected DataAdapter adapter;

    public ListView listView;
    public GridView gridView;
    public TwinklingRefreshLayout refreshLayout;
    protected String title;
    protected FrameLayout frameLayout;
    private FrameLayout contentLayout;

    public RequestParams2 requestParams;
    public Class targetClass;
    protected int emptyIconRes;
    protected String emptyText;

    /**
     * Stays false unless a subclass sets it.
     */
    protected boolean isLoaded = false;

    /**
     * Host cached in onCreate; the UI helpers below use getActivity instead.
     */
    protected Activity activity;
    /**
     * Read from the "status" argument in both onCreateView and onViewCreated.
     */
    public String status;

    /**
     * Creates the fragment through its no-argument constructor. It returns null if that fails with
     * one of the two checked exceptions; a class that does not extend BaseFragment throws
     * ClassCastException instead.
     */
    public static final BaseFragment newFragment(Class fragmentClass, String status) {
        try {
            BaseFragment fragment = (BaseFragment) fragmentClass.newInstance();
            // The constructor argument is only a capacity hint for the bundle.
            Bundle arg = new Bundle(2);
            arg.putString("status", status);
            fragment.setArguments(arg);
            return fragment;
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static final BaseFragment newFragmentWithTitle(Class fragmentClass, String status, String title) {
        try {
            BaseFragment fragment = (BaseFragment) fragmentClass.newInstance();
            Bundle arg = new Bundle(2);
            arg.putString("status", status);
            arg.putString("title", title);
            fragment.setArguments(arg);
            return fragment;
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sets the text directly rather than posting it, so call this on the UI thread. Nothing
     * happens before the view exists.
     */
    protected void setTitle(String title) {
        if (!org.kymjs.kjframe.utils.StringUtils.isEmpty(title)) {
            if (getView() != null && getView().findViewById(R.id.tv_title_bar) != null) {
                ((TextView) getView().findViewById(R.id.tv_title_bar)).setText(title);
            }
        }
    }

    /**
     * Needs an attached host, because getActivity() is dereferenced without a null check.
     */
    public void showToast(final String text) {
        if (!org.kymjs.kjframe.utils.StringUtils.isEmpty(text)) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }


    public void hideTitleLeftButton() {
        if (getView() != null) {
            View titleBar = getView().findViewById(R.id.rl_title);
            if (titleBar != null && titleBar.findViewById(R.id.btn_left) != null) {
                titleBar.findViewById(R.id.btn_left).setVisibility(View.GONE);
            }
        }
    }

    public void setRightText(String text) {
        if (!org.kymjs.kjframe.utils.StringUtils.isEmpty(text)) {
            if (getView() != null && getView().findViewById(R.id.btn_right) != null) {
                TextView rightButton = (TextView) getView().findViewById(R.id.btn_right);
                rightButton.setText(text);
            }
        }
    }

    public void setRightButton(String text, View.OnClickListener listener) {
        if (!org.kymjs.kjframe.utils.StringUtils.isEmpty(text)) {
            if (getView() != null && getView().findViewById(R.id.btn_right) != null) {
                TextView rightButton = (TextView) getView().findViewById(R.id.btn_right);
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setText(text);
                if (listener != null) {
                    rightButton.setOnClickListener(listener);
                }
            }
        }
    }

    public void hideTitleBar() {
        if (getView() != null) {
            View titleBar = getView().findViewById(R.id.rl_title);
            if (titleBar != null) {
                titleBar.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Compares threads, so callers can choose between running code directly and going through
     * runOnUi.
     */
    public boolean isOnMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Arguments are read here so title is ready before initViews runs in onViewCreated.
        if (getArguments() != null) {
            status = getArguments().getString("status");
            title = getArguments().getString("title");
        }
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null) {
            status = getArguments().getString("status");
        }

        // Data is prepared first so that an adapter created in initData gets attached by
        // initViews; onViewReady then sees fully wired views.
        initData();
        initViews();
        onViewReady();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        onRelease();
    }


    public void initData() {

    }


    /**
     * If both listView and gridView exist, the same refresh layout is looked up twice and the
     * grid's listener, set last, is the one kept.
     */
    public void initViews() {
        if (getView() == null)
            return;

        if (!org.kymjs.kjframe.utils.StringUtils.isEmpty(title)) {
            setTitle(title);
        }

        if (getView().findViewById(R.id.listView) != null) {
            listView = (ListView) getView().findViewById(R.id.listView);
            if (adapter != null) {
                listView.setAdapter(adapter);
            }

            if (getView().findViewById(R.id.refreshLayout) != null) {
                refreshLayout = (TwinklingRefreshLayout) getView().findViewById(R.id.refreshLayout);
                refreshLayout.setOnRefreshListener(new com.lcodecore.tkrefreshlayout.RefreshListenerAdapter() {
                    @Override
                    public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                        onRefreshData();
                    }

                    @Override
                    public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                        super.onLoadMore(refreshLayout);
                        BaseFragment.this.onLoadMore();
                    }
                });
            }
        }

        if (getView().findViewById(R.id.gridView) != null) {
            gridView = (GridView) getView().findViewById(R.id.gridView);
            if (adapter != null) {
                gridView.setAdapter(adapter);
            }

            if (getView().findViewById(R.id.refreshLayout) != null) {
                refreshLayout = (TwinklingRefreshLayout) getView().findViewById(R.id.refreshLayout);
                refreshLayout.setOnRefreshListener(new com.lcodecore.tkrefreshlayout.RefreshListenerAdapter() {
                    @Override
                    public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                        onRefreshData();
                    }

                    @Override
                    public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                        super.onLoadMore(refreshLayout);
                        BaseFragment.this.onLoadMore();
                    }
                });
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Same as BaseActivity.showEmptyView, but routed through runOnUi so it is dropped after
     * detach.
     */
    public void showEmptyView() {
        if (getView() != null) {
            final View emptyView = getView().findViewById(R.id.view_no_data);
            if (emptyView != null) {
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        emptyView.setVisibility(View.VISIBLE);

                        if (emptyIconRes > 0) {
                            ImageView emptyIconView = (ImageView) emptyView.findViewById(R.id.iv_no_data);
                            emptyIconView.setVisibility(View.VISIBLE);
                            emptyIconView.setImageResource(emptyIconRes);
                        }

                        if (!org.kymjs.kjframe.utils.StringUtils.isEmpty(emptyText)) {
                            TextView emptyTextView = (TextView) emptyView.findViewById(R.id.tv_no_data);
                            emptyTextView.setText(emptyText);
                        }
                    }
                });

            }
        }
    }

    /**
     * The view is checked again inside the runnable because it may be gone by the time the
     * runnable runs.
     */
    public void hideEmptyView() {
        if (getView() != null) {
            if (getView().findViewById(R.id.view_no_data) != null) {
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        if (getView() != null && getView().findViewById(R.id.view_no_data) != null) {
                            getView().findViewById(R.id.view_no_data).setVisibility(View.GONE);
                        }
                    }
                });
            }
        }
    }

    /**
     * When the host is gone or the fragment is not added, the runnable is skipped; the work is
     * lost, not deferred.
     */
    protected void runOnUi(Runnable runnable) {
        if (getActivity() != null && isAdded()) {
            getActivity().runOnUiThread(runnable);
        }
    }


    /**
     * Casts the host to BaseActivity, so any other host type throws ClassCastException.
     */
    public void showLoading() {
        if (getActivity() != null && isAdded()) {
            ((BaseActivity) getActivity()).showLoading();
        }
    }

    public void dismissLoading() {
        if (getActivity() != null && isAdded()) {
            ((BaseActivity) getActivity()).dismissLoading();
        }
    }

    protected void onBeforeRequest(RequestParams2 appRequestParams) {

    }

    /**
     * Unlike the activity version, this toggles the empty view: it shows when totalNum is 0 and
     * the list is empty, and otherwise the rows are added. A null response or list changes nothing.
     */
    public void setListData(final ApiResponseParser response) {
        if (response == null || response.list == null) {
            return;
        }

        if (response.totalNum == 0 && response.list.size() == 0) {
            showEmptyView();
        } else {
            hideEmptyView();
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    adapter.addItems(response.list);
                }
            });
        }

    }

    public void onLoadMore() {

    }

    /**
     * As the activity version, it sets requestParams.page back to 0 and clears the adapter before
     * calling onLoadMore.
     */
    public void onRefreshData() {
        if (adapter != null) {
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    adapter.reset();
                }
            });
        }
        if (requestParams != null) {
            requestParams.page = 0;
        }
        onLoadMore();
    }

    public void finishRefresh() {
        if (refreshLayout != null) {
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.finishRefreshing();
                    refreshLayout.finishLoadmore();
                }
            });
        }
    }

    protected void hideLeftButton() {
        // getView() is not checked here, so call this only while the view exists.
        if (getView().findViewById(R.id.btn_left) != null) {
            getView().findViewById(R.id.btn_left).setVisibility(View.GONE);
        }
    }

    /**
     * The list is cleared and the page set to 0 every time the fragment resumes, so rows appear
     * again only if a subclass reloads afterwards.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.reset();
        }

        if (requestParams != null) {
            requestParams.page = 0;
        }
    }

    /**
     * Delegates to the host, which must be a BaseActivity; a null class is ignored there.
     */
    public void openActivity(Class activityClass) {
        ((BaseActivity) getActivity()).openActivity(activityClass);
    }

    protected void onViewReady() {

    }

    protected void onRelease() {

    }

    /**
     * Same no-result dialog as BaseActivity.showConfirmDialog, built on the host activity.
     */
    public void showConfirmDialog(String message, String secondaryMessage) {
        new ConfirmDialog.ConfirmDialogBuilder(getActivity())
                .setMessage(message)
                .setSecondaryMessage(secondaryMessage)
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
                    }
                }).build().show();
    }
}
