/*
 * Shows the order-taking notice. The activity fetches a TakeOrderNotifBean from
 * /index/take_notice/index when it is created. It writes the title and attention text into two
 * labels and inflates one numbered row per entry of step_list. Nothing is drawn until the response
 * arrives, and a failed request leaves the page empty.
 */
package com.telrovik.android.activity.train;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrovik.android.base.BaseActivity;
import com.telrovik.android.bean.BaseResponse;
import com.telrovik.android.bean.TakeOrderNotifBean;
import com.telrovik.android.buildconfig.R;
import com.telrovik.android.http.HttpRequest;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_accept_job_notif)
public class AcceptJobNotifActivity extends BaseActivity {
    @ViewInject(R.id.tv_take_title)
    private TextView titleView;
    @ViewInject(R.id.tv_take_desc)
    private TextView descView;
    @ViewInject(R.id.tv_sec_content)
    private LinearLayout stepContainer;

    /**
     * Null until the request succeeds; showNotif is only called after it has been assigned.
     */
    private TakeOrderNotifBean takeOrderNotif;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The notice is requested once per creation, not on resume, so returning to the screen
        // does not reload it or add rows again.
        onLoadMore();
    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitleText("接单须知");
    }

    private void showNotif() {
        titleView.setText(takeOrderNotif.title);
        descView.setText(takeOrderNotif.attention);
        // Rows are numbered from one: the entry at index 0 is labelled "1", index 1 is labelled
        // "2", and so on.
        for (int i = 0; i < takeOrderNotif.step_list.size(); i++) {
            String step = takeOrderNotif.step_list.get(i);
            View item = View.inflate(this, R.layout.layout_take_order_notif, null);
            // Each row gets its own copy of stepContainer's params, with bottomMargin set to 10dp
            // in pixels.
            LinearLayout.LayoutParams paramsItem = new LinearLayout.LayoutParams((LinearLayout.LayoutParams) stepContainer.getLayoutParams());
            paramsItem.bottomMargin = DensityUtil.dip2px(10f);
            item.setLayoutParams(paramsItem);
            TextView stepView = (TextView) item.findViewById(R.id.tv_step);
            TextView stepDescView = (TextView) item.findViewById(R.id.tv_text);
            // Appending "" makes a String, so setText takes the text rather than treating the
            // number as a string resource id.
            stepView.setText((i + 1) + "");
            stepDescView.setText(step);
            stepContainer.addView(item);
        }
    }

    @Override
    public void onLoadMore() {
        super.onLoadMore();
        HttpRequest.create()
                .setBeanClass(TakeOrderNotifBean.class)
                .setShowLoading(false)
                .setUri("/index/take_notice/index")
                .setListener(new HttpRequest.ApiCallback() {
                    @Override
                    public void onResponse(BaseResponse res) {
                        takeOrderNotif = (TakeOrderNotifBean) res.data;
                        showNotif();
                    }

                    // Failures are ignored, leaving the title, description and step list blank.
                    @Override
                    public void onFailure(String msg) {

                    }
                })
                .execute();
    }
}
