/*
 * Shared base for the app's screens. It injects the layout through xUtils, wires an optional list,
 * pull-to-refresh layout and title bar found by fixed view ids, and registers itself in
 * ActivityStack for its lifetime. Subclasses pass list settings through setConfig and hook in
 * through preInit, initEvents, onLoadMore and releaseResources. A refresh resets paging and the
 * adapter and then calls onLoadMore, so all loading lives in one override. Results come back
 * through setListData, finishRefresh and the empty-view helpers, most of which hand their work to
 * the UI thread so they can be called from network callbacks.
 */
package com.telrovik.android.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.SPUtils;
import com.telrovik.android.buildconfig.R;
import com.telrovik.android.view.ConfirmDialog;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import org.xutils.x;

public class BaseActivity extends AppCompatActivity {

    /**
     * targetType of the image view that started the last image pick; -1 until one does.
     */
    public static int imagePickTargetType = -1;
    /**
     * Current progress HUD. showLoading replaces it and dismissLoading clears it, both inside
     * runnables posted through x.task().
     */
    private com.kaopiz.kprogresshud.KProgressHUD progressHud;


    /**
     * Computed once per instance from the running SDK level; true on API 19 and above.
     */
    public final boolean isKitKatOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

    /**
     * Supplied by setConfig. initViews attaches it to the list only if it is already set when
     * initViews runs, which means setting it in preInit at the latest.
     */
    protected DataAdapter adapter;
    public ListView listView;
    public TwinklingRefreshLayout refreshLayout;
    protected String title;

    /**
     * Paging state for the list; onRefreshData sets its page back to 0 before loading.
     */
    public RequestParams2 requestParams;

    /**
     * Stored by setConfig for subclasses; nothing in this class reads it.
     */
    public Class targetClass;

    /**
     * Drawable id for the empty view. Only values above 0 are applied, so 0 means no icon.
     */
    protected int emptyIconRes;

    protected String emptyText;

    /**
     * Finishes every activity registered in ActivityStack.
     */
    public void finishAllActivities() {
        ActivityStack.getInstance().finishAll();
    }


    /**
     * A null class is ignored, so callers can pass an optional target such as targetClass without
     * checking it first.
     */
    public void openActivity(Class activityClass) {
        if (activityClass != null)
            startActivity(new Intent(this, activityClass));
    }

    /**
     * Views are looked up by fixed ids, so a layout without R.id.listView gets no list wiring at
     * all. The refresh layout is only wired when a list also exists.
     */
    protected void initViews() {
        if (!org.kymjs.kjframe.utils.StringUtils.isEmpty(title)) {
            setTitleText(title);
        }

        if (findViewById(R.id.listView) != null) {
            listView = (ListView) findViewById(R.id.listView);
            if (adapter != null) {
                listView.setAdapter(adapter);
            }

            if (findViewById(R.id.refreshLayout) != null) {
                refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refreshLayout);
                // One listener callback goes to onRefreshData. The other runs the library default
                // first and then onLoadMore.
                refreshLayout.setOnRefreshListener(new com.lcodecore.tkrefreshlayout.RefreshListenerAdapter() {
                    @Override
                    public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                        onRefreshData();
                    }

                    @Override
                    public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                        super.onLoadMore(refreshLayout);
                        BaseActivity.this.onLoadMore();
                    }
                });
            }
        }

    }

    /**
     * Call this from preInit. onCreate runs initViews right after preInit, and that is where title
     * and adapter are applied.
     */
    public void setConfig(String title, DataAdapter adapter, RequestParams2 appRequestParams, Class targetClass,
                          String emptyText, int emptyIconRes) {
        this.title = title;
        this.adapter = adapter;
        this.requestParams = appRequestParams;
        this.targetClass = targetClass;
        this.emptyText = emptyText;
        this.emptyIconRes = emptyIconRes;
    }


    /**
     * Hook that runs after view injection but before initViews; the place to call setConfig.
     */
    protected void preInit() {
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come first: every later step looks views up by id and needs the injected layout.
        x.view().inject(this);
        preInit();
        initViews();


        // Overwrites the configured title field with the intent extra, which is null if absent.
        // The title bar is only updated again if the check below passes; otherwise the text set by
        // initViews stays.
        title = getIntent().getStringExtra("title");

        if (!org.kymjs.kjframe.utils.StringUtils.isEmpty(title)) {
            setTitleText(title);
        }

        // Registered here and removed in onDestroy, so ActivityStack.finishAll can close this
        // screen.
        ActivityStack.getInstance().addActivity(this);
        // initEvents runs after initViews, so subclasses can rely on listView and refreshLayout
        // already being assigned.
        initEvents();

        // Installed after initEvents, so this listener replaces any left-button listener set
        // there. A subclass must set its own after onCreate returns to keep it.
        setLeftButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    public void showLoading() {
        x.task().post(new Runnable() {
            @Override
            public void run() {
                // No HUD is created once the activity is finishing. A HUD that is still showing is
                // dismissed and dropped first, so only one HUD is ever tracked.
                if (!isFinishing()) {
                    if (progressHud != null && progressHud.isShowing()) {
                        progressHud.dismiss();
                        progressHud = null;
                    }
                    progressHud = com.kaopiz.kprogresshud.KProgressHUD.create(BaseActivity.this).show();
                }
            }
        });
    }

    /**
     * Posted like showLoading. A null HUD or a finishing activity makes it a no-op.
     */
    public void dismissLoading() {
        x.task().post(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing() && progressHud != null) {
                    progressHud.dismiss();
                    progressHud = null;
                }
            }
        });
    }

    /**
     * true gives GONE, false gives VISIBLE. Unlike the left-button helpers, it assumes btn_right
     * exists.
     */
    protected void setRightButtonHidden(boolean hidden) {
        if (hidden) {
            findViewById(R.id.btn_right).setVisibility(View.GONE);
        } else {
            findViewById(R.id.btn_right).setVisibility(View.VISIBLE);
        }
    }

    protected void hideLeftButton() {
        if (findViewById(R.id.btn_left) != null) {
            findViewById(R.id.btn_left).setVisibility(View.GONE);
        }
    }

    /**
     * No null check on the view, so the layout must contain btn_right.
     */
    protected void setRightButtonListener(View.OnClickListener l) {
        findViewById(R.id.btn_right).setOnClickListener(l);
    }

    protected void setLeftButtonListener(View.OnClickListener l) {
        if (findViewById(R.id.btn_left) != null) {
            findViewById(R.id.btn_left).setOnClickListener(l);
        }
    }

    /**
     * Values of 0 or below are ignored, so 0 can mean "no title".
     */
    protected void setTitleRes(final int titleRes) {
        if (titleRes > 0) {
            if (findViewById(R.id.tv_title_bar) != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((TextView) findViewById(R.id.tv_title_bar)).setText(getResources().getString(titleRes));
                    }
                });
            }
        }
    }

    /**
     * The view lookup happens on the calling thread; only the text change is queued on the UI
     * thread.
     */
    protected void setTitleText(final String title) {
        if (!org.kymjs.kjframe.utils.StringUtils.isEmpty(title)) {
            if (findViewById(R.id.tv_title_bar) != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((TextView) findViewById(R.id.tv_title_bar)).setText(title);
                    }
                });
            }
        }
    }

    /**
     * Makes the right button visible as text and wires it. It does nothing if the layout has no
     * btn_right.
     */
    protected void setRightText(String rightText, View.OnClickListener listener) {
        if (findViewById(R.id.btn_right) != null) {
            TextView rightButton = (TextView) findViewById(R.id.btn_right);
            rightButton.setText(rightText);
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setOnClickListener(listener);
        }
    }


    /**
     * Requires btn_right to be present and to be a TextView.
     */
    protected void setRightButtonText(String text) {
        ((TextView) findViewById(R.id.btn_right)).setText(text);
    }


    /**
     * Unlike showToast, it does no check on the value. An invalid id fails when getString runs
     * inside the posted task.
     */
    public void showToastRes(final int res) {
        x.task().post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseActivity.this, getResources().getString(res), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void showToast(final String text) {
        if (!org.kymjs.kjframe.utils.StringUtils.isEmpty(text)) {
            x.task().post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(BaseActivity.this, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Returns true and queues a toast when the check on str returns true, so callers can write if
     * (toastIfEmpty(...)) return;.
     */
    protected boolean toastIfEmpty(String str, final String toast) {
        if (org.kymjs.kjframe.utils.StringUtils.isEmpty(str)) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(BaseActivity.this, toast, Toast.LENGTH_SHORT).show();
                }
            });
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same as toastIfEmpty, but the message is looked up from a string resource when the runnable
     * runs.
     */
    protected boolean toastResIfEmpty(String str, final int toast) {
        if (org.kymjs.kjframe.utils.StringUtils.isEmpty(str)) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(BaseActivity.this, getString(toast), Toast.LENGTH_SHORT).show();
                }
            });
            return true;
        } else {
            return false;
        }
    }

    /**
     * The keyboard is only hidden when some view has focus; with none, nothing happens.
     */
    public void hideKeyboard() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                View currentFocus = getCurrentFocus();
                if (currentFocus != null) {
                    inputMethodManager.hideSoftInputFromWindow(currentFocus
                                    .getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });
    }

    /**
     * Reads the "token" key from SPUtils' default store on every call; nothing is cached.
     */
    protected boolean isLoggedIn() {
        return !org.kymjs.kjframe.utils.StringUtils.isEmpty(SPUtils.getInstance().getString("token"));
    }

    protected void initEvents() {
    }

    protected void releaseResources() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A HUD still showing goes with the screen; dismissLoading skips a finishing activity.
        if (progressHud != null) {
            progressHud.dismiss();
        }
        // Subclass cleanup runs after super.onDestroy and before the screen leaves ActivityStack.
        releaseResources();
        ActivityStack.getInstance().removeActivity(this);
    }


    /**
     * Makes a ListView tall enough to show every row. Each row is built and measured, the heights
     * are summed, then the dividers between rows are added. Example: 3 rows of 100px with a 2px
     * divider give 300 + 2*(3-1) = 304.
     */
    public void fitListViewHeight(ListView listView) {
        // get listview's adapter
        android.widget.ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, listView);
            // A measure spec of 0 is UNSPECIFIED with size 0 in both directions, so each row
            // reports its natural size.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight
                + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /**
     * Same approach for a grid. The first item of each row is measured, and spacing is added
     * between rows. Example: 5 items of 100px in 2 columns with 10px spacing give 3 rows, 300 +
     * 10*2 = 320. Before the grid's first layout an auto-fit grid counts as one column.
     */
    public void fitGridViewHeight(GridView gridView) {
        // get gridview's adapter
        android.widget.ListAdapter listAdapter = gridView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int columns = Math.max(1, gridView.getNumColumns());
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i += columns) {
            View listItem = listAdapter.getView(i, null, gridView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.height = totalHeight
                + ((gridView.getVerticalSpacing()) * ((listAdapter.getCount() - 1) / columns));
        gridView.setLayoutParams(params);
    }

    /**
     * Shows R.id.view_no_data and fills it from setConfig's values. The icon is applied only when
     * emptyIconRes > 0 and the text only when the emptyText check passes; otherwise the layout's
     * own content stays.
     */
    public void showEmptyView() {
        View emptyView = findViewById(R.id.view_no_data);
        if (emptyView != null) {
            runOnUiThread(new Runnable() {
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

    /**
     * Same as showEmptyView, but the text is supplied by the caller instead of taken from
     * emptyText.
     */
    public void showEmptyText(final String text) {
        View emptyView = findViewById(R.id.view_no_data);
        if (emptyView != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    emptyView.setVisibility(View.VISIBLE);

                    if (emptyIconRes > 0) {
                        ImageView emptyIconView = (ImageView) emptyView.findViewById(R.id.iv_no_data);
                        emptyIconView.setVisibility(View.VISIBLE);
                        emptyIconView.setImageResource(emptyIconRes);
                    }

                    if (!org.kymjs.kjframe.utils.StringUtils.isEmpty(text)) {
                        TextView emptyTextView = (TextView) emptyView.findViewById(R.id.tv_no_data);
                        emptyTextView.setText(text);
                    }

                }
            });

        }
    }

    /**
     * The view is looked up again inside the runnable rather than captured.
     */
    public void hideEmptyView() {
        if (findViewById(R.id.view_no_data) != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.view_no_data).setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * A null or empty response changes nothing, so existing rows stay and no empty view appears.
     * Otherwise rows are appended on the UI thread, with duplicates skipped by addItems. adapter
     * must be set.
     */
    public void setListData(final ApiResponseParser response) {
        if (response != null && response.list != null && response.list.size() != 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.addItems(response.list);
                }
            });
        }
    }

    /**
     * Calls finishRefreshing then finishLoadmore on the layout from the UI thread; it is a no-op
     * without a refresh layout.
     */
    public void finishRefresh() {
        if (refreshLayout != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.finishRefreshing();
                    refreshLayout.finishLoadmore();
                }
            });
        }
    }

    /**
     * Subclasses load the next page here using requestParams.page; the base version does nothing.
     */
    public void onLoadMore() {

    }

    /**
     * A refresh is just a first-page load: page goes to 0 and the adapter is cleared before
     * onLoadMore runs. runOnUiThread runs the reset at once when already on the UI thread and
     * queues it otherwise.
     */
    public void onRefreshData() {
        if (requestParams != null) {
            requestParams.page = 0;
        }

        if (adapter != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.reset();
                }
            });
        }
        onLoadMore();
    }

    /**
     * Opens WebViewActivity with the "url" extra; nothing happens when url fails the check.
     */
    public void openWebPage(final String url) {
        if (!org.kymjs.kjframe.utils.StringUtils.isEmpty(url)) {
            Intent intent = new Intent(BaseActivity.this, WebViewActivity.class);
            intent.putExtra("url", url);
            startActivity(intent);
        }
    }

    /**
     * The "title" extra uses the same key that BaseActivity.onCreate reads.
     */
    public void openWebPageWithTitle(final String url, final String title) {
        if (!org.kymjs.kjframe.utils.StringUtils.isEmpty(url)) {
            Intent intent = new Intent(BaseActivity.this, WebViewActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", title);
            startActivity(intent);
        }
    }


    /**
     * Both buttons only dismiss the dialog, so the caller gets no result back from either
     * choice.
     */
    public void showConfirmDialog(String message, String secondaryMessage) {
        new ConfirmDialog.ConfirmDialogBuilder(BaseActivity.this)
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
