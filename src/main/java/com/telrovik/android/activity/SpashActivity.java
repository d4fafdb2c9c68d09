/*
 * Chooses the first screen after launch. When the empty check on the saved "ver" holds, or "ver"
 * differs from the current version name, the intro slides open. When the empty check holds for the session
 * token, login opens. Otherwise the driver record is fetched, and its isagree and isdeposit flags
 * choose between the main screen, the deposit page and the first registration step. The first two
 * paths wait two seconds on a background thread before leaving; the third leaves when the request
 * answers. Every path finishes this activity.
 */
package com.telrovik.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.blankj.utilcode.util.SPUtils;
import com.telrovik.android.activity.sidao.SidaoInfoStep1Activity;
import com.telrovik.android.activity.user.LoginActivity;
import com.telrovik.android.base.AutoFragmentActivity;
import com.telrovik.android.base.BaseActivity;
import com.telrovik.android.bean.BaseResponse;
import com.telrovik.android.bean.SidaoBean;
import com.telrovik.android.buildconfig.R;
import com.telrovik.android.fragment.DepositFragment;
import com.telrovik.android.http.HttpRequest;
import com.telrovik.android.session.UserSession;
import com.telrovik.android.utils.VersionUtils;

import org.kymjs.kjframe.utils.StringUtils;
import org.xutils.view.annotation.ContentView;

/**
 * 启动界面
 *
 */
@ContentView(R.layout.activity_spash)
public class SpashActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String ver = SPUtils.getInstance().getString("ver");
        String nowVer = VersionUtils.getVersionName(this);
        // "ver" is written by IntrosActivity when its slides are left, so a new version name
        // brings the slides back once.
        if (StringUtils.isEmpty(ver) || !ver.equals(nowVer)) {
            // 首次安装或版本变化，跳转到引导页
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // If the sleep is interrupted, the trace is printed and navigation still
                        // happens.
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    openActivity(IntrosActivity.class);
                    finish();
                }
            }).start();
        } else {
            if (StringUtils.isEmpty(UserSession.getToken())) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        openActivity(LoginActivity.class);
                        finish();
                    }
                }).start();
            } else {
                onLoadMore();
            }
        }

    }

    @Override
    public void onLoadMore() {
        super.onLoadMore();
        // This is the same endpoint MainActivity calls on resume, but here the response decides
        // routing. The current user is stored and the device token uploaded before any screen
        // opens.
        HttpRequest.create().setUri("/index/driver/index")
                .setBeanClass(SidaoBean.class)
                .setShowLoading(false)
                .setListener(new HttpRequest.ApiCallback() {
                    @Override
                    public void onResponse(BaseResponse response) {
                        UserSession.setCurrentUser((SidaoBean) response.data);
                        UserSession.uploadDeviceToken();
                        SidaoBean bean = (SidaoBean) response.data;

                        // Example: isagree 1 and isdeposit 1 open MainActivity. isagree 1 with
                        // isdeposit 0 opens AutoFragmentActivity with DepositFragment's class name
                        // under "cls". Any isagree other than 1 opens step 1.
                        if (bean.isagree == 1) {
                            if (bean.isdeposit == 1) {
                                openActivity(MainActivity.class);
                            } else {
                                Intent intent = new Intent(getApplicationContext(), AutoFragmentActivity.class);
                                intent.putExtra("cls", DepositFragment.class.getName());
                                startActivity(intent);
                            }

                        } else {
                            // 注册司岛步骤1
                            openActivity(SidaoInfoStep1Activity.class);
                        }
                        // Runs after whichever screen was opened, so back does not return to the
                        // splash.
                        finish();
                    }

                    @Override
                    public void onFailure(String error) {
                        // 请求失败，重新登录
                        openActivity(LoginActivity.class);
                        finish();
                    }
                }).execute();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
