/*
 * Lets the logged-in user change the bound mobile number. initViews ties the code button to the
 * phone field and tags it with the "updatephone" code type. onSubmit then posts the account from
 * UserSession, together with the new number and the code, to /index/login/updatephone.
 */
package com.telrovik.android.activity.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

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

@ContentView(R.layout.activity_change_phone)
public class ChangePhoneActivity extends BaseActivity {

    @ViewInject(R.id.btn_phone)
    private BaseTitleAndTextView phoneView;

    @ViewInject(R.id.btv_get_code)
    private BaseTitleAndGetCodeView codeView;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        super.initViews();

        setTitleText("更改手机号");
        // The code view is bound to this phone field and given a codeType, the same setup the
        // register and forgot-password screens use with their own types.
        codeView.setBindPhoneView(phoneView);
        codeView.codeType = "updatephone";
    }

    @Event(R.id.btn_ok)
    private void onSubmit(View view){
        String phone = phoneView.getText();
        String code = codeView.getText();
        // getCurrentUser must return a user here, because its account is read without a null
        // check; the typed phone and code are sent without any empty check.
        SidaoBean bean = UserSession.getCurrentUser();
        HttpRequest.create()
                .setUri("/index/login/updatephone")
                .addParam("account",bean.account)
                .addParam("mobile",phone)
                .addParam("code",code)
                .setListener(new HttpRequest.ApiCallback() {
                    @Override
                    public void onResponse(BaseResponse response) {

                    }

                    @Override
                    public void onFailure(String message) {

                    }
                }).execute();

    }
}
