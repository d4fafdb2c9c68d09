/*
 * Submits a leave request, made of start and end dates and a reason, to the leave endpoint. A
 * right-hand title action opens LeaveListActivity to show past requests. After any server reply
 * the three inputs are reset on the xUtils task handler, leaving the form empty for another
 * request.
 */
package com.telrovik.android.activity.my;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.telrovik.android.base.BaseActivity;
import com.telrovik.android.bean.BaseResponse;
import com.telrovik.android.buildconfig.R;
import com.telrovik.android.http.HttpRequest;
import com.telrovik.android.view.BaseTitleAndDateView;
import com.telrovik.android.view.BaseTitleAndLongTextView;

import org.kymjs.kjframe.utils.StringUtils;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 请假
 */
@ContentView(R.layout.activity_leave)
public class LeaveActivity extends BaseActivity {

    @ViewInject(R.id.btv_start_date)
    private BaseTitleAndDateView startDateView;
    @ViewInject(R.id.btv_end_date)
    private BaseTitleAndDateView endDateView;
    @ViewInject(R.id.btv_reson)
    private BaseTitleAndLongTextView reasonView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitleText("请假");
        // The default right button is hidden and replaced by a text action labelled leave history,
        // which opens the list screen.
        setRightButtonHidden(false);
        setRightText("请假历史", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(LeaveListActivity.class);
            }
        });
    }

    /**
     * Bound to the submit button. The reason is read but never checked before sending.
     */
    @Event(R.id.btn_submit)
    private void submit(View view) {
        String startTime = startDateView.getText();
        String endTime = endDateView.getText();
        String reason = reasonView.getText();

        if (!StringUtils.isEmpty(startTime) && !StringUtils.isEmpty(endTime) && !startTime.equals(endTime)) {
            HttpRequest.create()
                    .setUri("/index/leave/index")
                    .addParam("start_time", startTime)
                    .addParam("end_time", endTime)
                    .addParam("reason", reason)
                    .setListener(new HttpRequest.ApiCallback() {
                        @Override
                        public void onResponse(BaseResponse response) {
                            // Clearing is posted to the xUtils task handler rather than run inline
                            // inside the callback.
                            x.task().post(new Runnable() {
                                @Override
                                public void run() {
                                    reasonView.setText("");
                                    startDateView.setText("");
                                    endDateView.setText("");
                                }
                            });
                        }

                        // On failure the entered dates and reason stay in place, so the user can
                        // submit again.
                        @Override
                        public void onFailure(String msg) {

                        }
                    })
                    .execute();
        } else {
            showToast("输入日期有误");
        }
    }

}
