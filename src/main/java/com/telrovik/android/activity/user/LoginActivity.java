/*
 * Signs a driver in and routes them by account state. onSubmit validates the two fields and posts
 * them to /index/login/index. On a true status it stores the returned SidaoBean and the token,
 * then calls onLoadMore. onLoadMore fetches the driver record from /index/driver/index, stores it
 * again, and opens the main screen, the deposit page or the first info step, closing this screen
 * in every case.
 */
package com.telrovik.android.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import com.telrovik.android.utils.LogUtils;
import com.telrovik.android.activity.MainActivity;
import com.telrovik.android.activity.sidao.SidaoInfoStep1Activity;
import com.telrovik.android.base.ActivityStack;
import com.telrovik.android.base.AutoFragmentActivity;
import com.telrovik.android.base.BaseActivity;
import com.telrovik.android.bean.BaseResponse;
import com.telrovik.android.bean.SidaoBean;
import com.telrovik.android.buildconfig.R;
import com.telrovik.android.fragment.DepositFragment;
import com.telrovik.android.http.HttpRequest;
import com.telrovik.android.session.UserSession;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity {

    @ViewInject(R.id.et_phone)
    private EditText phoneEditText;
    @ViewInject(R.id.et_password)
    private EditText passwordEditText;

    private boolean showLeftButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The left button stays only when the caller asked for it and another activity is below
        // this one. For example, the extra set to true with a stack count of 1 still hides it, so
        // a lone screen has no back target.
        showLeftButton = getIntent().getBooleanExtra("isShowLeftBtn", false);
        setTitleRes(R.string.app_name);
        if (!showLeftButton || ActivityStack.getInstance().getActivityCount() == 1)
            hideLeftButton();
    }

    @Event(R.id.btn_ok)
    private void onSubmit(View view) {
        String phone = phoneEditText.getText().toString();
        String password = passwordEditText.getText().toString();
        if (toastResIfEmpty(phone, R.string.str_phone_hint)) {
            return;
        }
        if (toastResIfEmpty(password, R.string.str_password_hint)) {
            return;
        }
        HttpRequest.create()
                .setUri("/index/login/index")
                .addParam("account", phone)
                .addParam("password", password)
                .setBeanClass(SidaoBean.class)
                .putBeanClass("token",String.class)
                .setListener(new HttpRequest.ApiCallback() {
                    @Override
                    public void onResponse(BaseResponse response) {
                        if (!response.status) {
                            showToast(response.message);
                        } else {
                            showToastRes(R.string.str_login_success);
                            SidaoBean data = (SidaoBean) response.data;
                            LogUtils.logMessage(data.account+"---");
                            UserSession.setCurrentUser(data);
                            UserSession.saveToken((String) response.boundData.get("token"));
                            UserSession.uploadDeviceToken();
                            // The login reply only sets up the session; this follow-up profile
                            // request decides where the user goes next.
                            onLoadMore();
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        showToast(message);
                    }
                }).execute();

    }

    @Override
    public void onLoadMore() {
        super.onLoadMore();
        HttpRequest.create()
                .setUri("/index/driver/index")
                .setBeanClass(SidaoBean.class)
                .setListener(new HttpRequest.ApiCallback() {
                    @Override
                    public void onResponse(BaseResponse response) {
                        UserSession.setCurrentUser((SidaoBean) response.data);
                        UserSession.uploadDeviceToken();

                        SidaoBean bean = (SidaoBean) response.data;

                        // isagree 1 with isdeposit 1 opens MainActivity. isagree 1 with any other
                        // isdeposit opens DepositFragment, hosted by AutoFragmentActivity through
                        // its class name in "cls". Any other isagree opens SidaoInfoStep1Activity.
                        if (bean.isagree == 1) {
                            if (bean.isdeposit == 1) {
                                openActivity(MainActivity.class);
                            } else {
                                Intent intent = new Intent(getApplicationContext(), AutoFragmentActivity.class);
                                intent.putExtra("cls", DepositFragment.class.getName());
                                startActivity(intent);
                            }
                        } else {
                            openActivity(SidaoInfoStep1Activity.class);
                        }
                        finish();
                    }

                    @Override
                    public void onFailure(String message) {
                        // On failure a fresh LoginActivity replaces this one, so the user lands on
                        // the login form again.
                        openActivity(LoginActivity.class);
                        finish();
                    }
                }).execute();
    }

    @Event(R.id.tv_forgot_password)
    private void goForgotPage(View view) {
        openActivity(ForgotPasswordActivity.class);
    }

    @Event(R.id.btn_register)
    private void goRegister(View view) {
        openActivity(RegisterActivity.class);
    }

}
