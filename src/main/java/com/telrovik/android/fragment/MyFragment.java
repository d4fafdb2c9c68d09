/*
 * Shows the signed-in user's avatar and name and routes menu taps to account screens. The user is
 * read from UserSession when the views are initialised and again on every SidaoEvent, so a later
 * session change refreshes the header. EventBus registration is done in onViewReady and undone in
 * onRelease. Menu handlers cast the host to BaseActivity to open screens or a titled web page.
 */
package com.telrovik.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.telrovik.android.activity.my.BalanceActivity;
import com.telrovik.android.activity.my.FeedbackActivity;
import com.telrovik.android.activity.my.LeaveActivity;
import com.telrovik.android.activity.my.SettingActivity;
import com.telrovik.android.base.ApiConfig;
import com.telrovik.android.base.BaseActivity;
import com.telrovik.android.base.BaseFragment;
import com.telrovik.android.bean.SidaoBean;
import com.telrovik.android.dg.R;
import com.telrovik.android.event.SidaoEvent;
import com.telrovik.android.session.UserSession;
import com.telrovik.android.utils.LogUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_my)
public class MyFragment extends BaseFragment {

    @ViewInject(R.id.tv_user_name)
    private TextView userName;



    @ViewInject(R.id.iv_avatar)
    private ImageView avatar;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void initViews() {
        super.initViews();
        setTitle("个人中心");
        hideLeftButton();
        loadUser();
    }

    private void loadUser() {
        // With no user in the session, the header keeps what the layout shows.
        final SidaoBean user = UserSession.getCurrentUser();
        if (user != null) {
            // View updates are posted through the xUtils task controller rather than applied
            // inline, since loadUser is also reached from an EventBus handler.
            x.task().post(new Runnable() {
                @Override
                public void run() {
                    if (!StringUtils.isEmpty(user.head_img)) {

                        // head_img is a server-relative path prefixed with ApiConfig.baseUrl.
                        x.image().bind(avatar, ApiConfig.baseUrl + user.head_img);
                    }
                    // Falls back to the account when realname is empty, e.g. an empty realname
                    // with account "u01" shows "u01".
                    userName.setText(StringUtils.isEmpty(user.realname) ? user.account : user.realname);
                }
            });
        }
    }

    @Subscribe
    public void onLoadUserFinished(SidaoEvent event) {
       // Reloads from UserSession instead of reading anything from the event.
       loadUser();
    }

    @Override
    protected void onViewReady() {
        // Paired with the unregister in onRelease; SidaoEvent reloads only arrive between these
        // two hooks.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onRelease() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Every menu handler casts the host activity to BaseActivity, so this fragment must be hosted
     * by one.
     */
    @Event(R.id.ll_feedback)
    private void feedback(View view) {
        ((BaseActivity)getActivity()).openActivity(FeedbackActivity.class);
    }



    @Event(R.id.ll_setting)
    private void setting(View view) {
        ((BaseActivity)getActivity()).openActivity(SettingActivity.class);
    }

    @Event(R.id.ll_leave)
    private void leave(View view) {
        ((BaseActivity)getActivity()).openActivity(LeaveActivity.class);
    }

    @Event(R.id.ll_balance)
    private void balance(View view) {
        ((BaseActivity)getActivity()).openActivity(BalanceActivity.class);
    }

    @Event(R.id.ll_aboutus)
    private void aboutus(View view) {
        // The page URL is built from ApiConfig.baseUrl and opened with a fixed title.
        String url = ApiConfig.baseUrl + "/aboutus/index.html";
        LogUtils.logMessage(url);
        ((BaseActivity)getActivity()).openWebPageWithTitle(url, "关于我们");
    }


    @Override
    public void onResume() {
        super.onResume();
    }
}
