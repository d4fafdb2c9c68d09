/*
 * Collects an account holder name, card number and bank name from three title-and-text rows and
 * posts them to the bank-card add endpoint when the submit button is tapped. The screen closes
 * itself 1.5 seconds after any server reply, and a failed request leaves it open with no message.
 */
package com.telrovik.android.activity.my;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.telrovik.android.base.BaseActivity;
import com.telrovik.android.bean.BaseResponse;
import com.telrovik.android.buildconfig.R;
import com.telrovik.android.http.HttpRequest;
import com.telrovik.android.view.BaseTitleAndTextView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_add_bank)
public class AddBankActivity extends BaseActivity {

    @ViewInject(R.id.btv_name)
    private BaseTitleAndTextView nameView;
    @ViewInject(R.id.btv_bank_card)
    private BaseTitleAndTextView bankCardView;
    @ViewInject(R.id.btv_bank_name)
    private BaseTitleAndTextView bankNameView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void initViews() {
        super.initViews();
        setTitleText("添加银行卡");
    }


    /**
     * Bound to the submit button by the xUtils event annotation. The three values are sent as
     * read, with no local checks, so empty strings reach the server unchanged.
     */
    @Event(R.id.btn_submit)
    private void addBank(View view) {
        String name = nameView.getText();
        String card = bankCardView.getText();
        String bankName = bankNameView.getText();

        HttpRequest.create()
                .setUri("/index/bank_card/bank_card_add")
                .addParam("user_name", name)
                .addParam("card_num", card)
                .addParam("bank_name", bankName)
                .setListener(new HttpRequest.ApiCallback() {
                    @Override
                    public void onResponse(BaseResponse response) {
                        // The close is scheduled 1500 ms later on the xUtils task handler.
                        x.task().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 1500);
                    }

                    // This handler is empty, so a failed request neither closes the screen nor
                    // tells the user anything.
                    @Override
                    public void onFailure(String msg) {
                    }
                })
                .execute();
    }


}
