/*
 * Resets a password by phone, with the code view bound to the phone field under the "updatepwd"
 * type. onSubmit checks the four fields in order, then posts them with xUtils directly instead of
 * through HttpRequest. It shows the loading dialog itself and dismisses it in onSuccess or
 * onError. A reply with a true status toasts success and closes the screen; otherwise the server's
 * message is toasted.
 */
package com.telrovik.android.activity.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.telrovik.android.utils.LogUtils;
import com.telrovik.android.base.ApiConfig;
import com.telrovik.android.base.BaseActivity;
import com.telrovik.android.bean.BaseResponse;
import com.telrovik.android.buildconfig.R;
import com.telrovik.android.view.BaseTitleAndGetCodeView;
import com.telrovik.android.view.BaseTitleAndTextView;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_forgot_password)
public class ForgotPasswordActivity extends BaseActivity {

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

        setTitleRes(R.string.str_forgot_password);
        codeView.setBindPhoneView(phoneView);
        codeView.codeType = "updatepwd";
    }

    @Event(R.id.btn_ok)
    private void onSubmit(View view) {

        String phone = phoneView.getText();
        String code = codeView.getText();
        String password = passwordView.getText();
        String rePassword = rePasswordView.getText().toString();

        // Checks run phone, code, password, repeat, and the first empty field shows its own hint
        // and stops the submit. For example, an empty code with an empty password only reports the
        // code.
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

        // The phone number is sent as the account. The two passwords are not compared here; both
        // go to the server.
        RequestParams params = new RequestParams(ApiConfig.baseUrl + "/index/login/updatepwd");
        params.addBodyParameter("account", phone);
        params.addBodyParameter("password", password);
        params.addBodyParameter("repassword", rePassword);
        params.addBodyParameter("code", code);
        showLoading();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                dismissLoading();
                LogUtils.logMessage(result);
                // The raw string is parsed into a BaseResponse whose data type is String, which
                // gives access to status and message.
                BaseResponse response = new BaseResponse<>(result, String.class);
                if (!response.status) {
                    showToast(response.message);
                } else {
                    showToast("密码更改成功");
                    finish();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                // An error closes the loading dialog and toasts; the screen stays open for another
                // try.
                dismissLoading();
                showToast("系统错误");
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });

    }
}
