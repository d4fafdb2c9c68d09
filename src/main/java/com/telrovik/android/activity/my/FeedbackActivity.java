/*
 * Lets the user type free-text feedback and posts it to the message endpoint. On any server reply
 * the reply message is toasted and the text box is cleared.
 */
package com.telrovik.android.activity.my;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import com.telrovik.android.base.BaseActivity;
import com.telrovik.android.bean.BaseResponse;
import com.telrovik.android.buildconfig.R;
import com.telrovik.android.http.HttpRequest;

import org.kymjs.kjframe.utils.StringUtils;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_feedback)
public class FeedbackActivity extends BaseActivity {

    @ViewInject(R.id.et_content)
    private EditText contentEdit;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void initViews() {
        super.initViews();
        setTitleText("意见反馈");
    }

    /**
     * Bound to the submit button. When the empty check is true for the entered text, a toast says the
     * content cannot be empty and no request is made. Otherwise the text is sent unchanged as the
     * content parameter.
     */
    @Event(R.id.btn_submit)
    private void submit(View view) {
        String content = contentEdit.getText().toString();

        if (StringUtils.isEmpty(content)) {
            showToast("内容不能为空");
        } else {
            HttpRequest.create()
                    .setUri("/index/message/add")
                    .addParam("content", content)
                    .setListener(new HttpRequest.ApiCallback() {
                        @Override
                        public void onResponse(BaseResponse response) {
                            // Only a reply with a true status reaches this; a failed request leaves
                            // the text in place.
                            showToast(response.message);
                            contentEdit.setText("");
                        }

                        @Override
                        public void onFailure(String msg) {

                        }
                    })
                    .execute();
        }
    }

}
