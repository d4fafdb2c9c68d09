/*
 * Form for appealing a downgrade. It refuses an empty reason with a toast. Otherwise it clears the
 * text box and posts the reason to /index/appeal/index, putting the reason back if that fails.
 */
package com.telrovik.android.activity.train;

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

@ContentView(R.layout.activity_appeal)
public class AppealActivity extends BaseActivity {
    @ViewInject(R.id.et_content)
    private EditText contentEdit;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitleText("降级申诉");
    }

    @Event(R.id.btn_submit)
    private void submit(View v) {
        final String content = contentEdit.getText().toString();
        // The request is only built when the empty check is false for the entered text; otherwise a toast
        // is shown and nothing is sent.
        if (StringUtils.isEmpty(content)) {
            showToast("申诉理由不能为空");
        } else {
            // The box is cleared before the request goes out; a failed request puts the typed
            // reason back.
            contentEdit.setText("");
            HttpRequest.create()
                    .setUri("/index/appeal/index")
                    .addParam("reason", content)
                    .setListener(new HttpRequest.ApiCallback() {
                        @Override
                        public void onResponse(BaseResponse res) {
                            // The box is cleared again only when the response status is true; a
                            // false status leaves the screen unchanged.
                            if(res.status) {
                                contentEdit.setText("");
                            }
                        }

                        @Override
                        public void onFailure(String msg) {
                            contentEdit.setText(content);
                            showToast(msg);
                        }
                    })
                    .execute();
        }
    }
}
