/*
 * Creates a driver account and signs it in. initViews binds the code view to the phone field with
 * the "register" type. onSubmit checks the four fields in order and posts them to
 * /index/login/register. From that request's onResponse it starts a second request to
 * /index/login/index with the same phone and password. The login reply stores the user and token,
 * uploads the device token and moves on to the first info step.
 */
package com.telrovik.android.activity.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.telrovik.android.activity.sidao.SidaoInfoStep1Activity;
import com.telrovik.android.base.BaseActivity;
import com.telrovik.android.bean.BaseResponse;
import com.telrovik.android.bean.SidaoBean;
import com.telrovik.android.buildconfig.R;
import com.telrovik.android.http.HttpRequest;
import com.telrovik.android.session.UserSession;
import com.telrovik.android.view.BaseTitleAndGetCodeView;
import com.telrovik.android.view.BaseTitleAndTextView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_register)
public class RegisterActivity extends BaseActivity {

    @ViewInject(R.id.btn_phone)
    private BaseTitleAndTextView phoneView;

    @ViewInject(R.id.btv_password)
    private BaseTitleAndTextView passwordView;
    @ViewInject(R.id.btv_rpassword)
    private BaseTitleAndTextView rePasswordView;

    @ViewInject(R.id.btv_get_code)
    private BaseTitleAndGetCodeView codeView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        super.initViews();

        setTitleRes(R.string.str_register);

        codeView.setBindPhoneView(phoneView);
        codeView.codeType = "register";
    }

    @Event(R.id.btn_ok)
    private void onSubmit(View view) {
        // phone and password are final because the nested login callback reuses them after this
        // method has returned.
        final String phone = phoneView.getText();
        String code = codeView.getText();
        final String password = passwordView.getText();
        String rePassword = rePasswordView.getText().toString();

        // The first empty field, in the order phone, code, password, repeat, shows its hint and
        // stops the submit. The two passwords are not compared here.
        if (toastResIfEmpty(phone, R.string.str_phone_hint)) {
            return;
        }
        if (toastResIfEmpty(code, R.string.str_phone_code_hint)) {
            return;
        }
        if (toastResIfEmpty(password, R.string.str_password_hint)) {
            return;
        }
        if (toastResIfEmpty(rePassword, R.string.str_rpassword_hint)) {
            return;
        }


        HttpRequest.create()
                .setUri("/index/login/register")
                .addParam("account", phone)
                .addParam("password", password)
                .addParam("code", code)
                .addParam("repassword", rePassword)
                .setListener(new HttpRequest.ApiCallback() {
                    @Override
                    public void onResponse(BaseResponse response) {
                        //注册成功后，自动登录
                            HttpRequest.create()
                                    .setBeanClass(SidaoBean.class)
                                    .setUri("/index/login/index")
                                    .addParam("account", phone)
                                    .addParam("password", password)
                                    .putBeanClass("token",String.class)
                                    .setListener(new HttpRequest.ApiCallback() {
                                        @Override
                                        public void onResponse(BaseResponse response) {
                                            UserSession.setCurrentUser((SidaoBean) response.data);
                                            UserSession.saveToken((String) response.boundData.get("token"));
                                            UserSession.uploadDeviceToken();
                                            // finish only marks this activity to close, so
                                            // openActivity on the next line still starts
                                            // SidaoInfoStep1Activity, and the registration screen
                                            // leaves the back stack.
                                            finish();
                                            openActivity(SidaoInfoStep1Activity.class);
                                        }

                                        @Override
                                        public void onFailure(String message) {
                                            showToast(message);
                                        }
                                    }).execute();
                    }

                    @Override
                    public void onFailure(String message) {
                        // A failed registration toasts the message passed back from HttpRequest,
                        // and no login is attempted.
                        showToast(message);
                    }
                }).execute();
    }

}
