/*
 * Resets the password with a verification code. The code view takes its number from phoneView and
 * asks for codes of type "updatepwd". Submit posts the account, both password entries and the
 * code, then shows the server's message.
 */
package com.telrovik.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.telrovik.android.base.BaseFragment;
import com.telrovik.android.bean.BaseResponse;
import com.telrovik.android.http.HttpRequest;
import com.telrovik.android.dg.R;
import com.telrovik.android.view.BaseTitleAndGetCodeView;
import com.telrovik.android.view.BaseTitleAndTextView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_change_password)
public class ChangePasswordFragment extends BaseFragment {

    @ViewInject(R.id.btn_phone)
    private BaseTitleAndTextView phoneView;

    @ViewInject(R.id.btv_password)
    private BaseTitleAndTextView passwordView;

    @ViewInject(R.id.btv_rpassword)
    private BaseTitleAndTextView repasswordView;

    @ViewInject(R.id.btv_get_code)
    private BaseTitleAndGetCodeView codeView;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void initViews() {
        super.initViews();
        // Both links are set in initViews, so they are in place before the user can tap for a
        // code.
        codeView.setBindPhoneView(phoneView);
        codeView.codeType = "updatepwd";
    }

    @Event(R.id.btn_submit)
    private void onSubmit(View view) {
        String phone = phoneView.getText();
        String code = codeView.getText();
        String password = passwordView.getText();
        // Both entries are sent as typed, and the message of any reply is shown as a toast.
        String repassword = repasswordView.getText().toString();
        HttpRequest.create().setUri("/index/login/updatepwd")
                .addParam("account", phone)
                .addParam("password", password)
                .addParam("repassword", repassword)
                .addParam("code", code)
                .setListener(new HttpRequest.ApiCallback() {
                    @Override
                    public void onResponse(BaseResponse baseResponse) {
                        ChangePasswordFragment.this.showToast(baseResponse.message);
                    }

                    @Override
                    public void onFailure(String str) {

                    }
                })
                .execute();
    }
}
