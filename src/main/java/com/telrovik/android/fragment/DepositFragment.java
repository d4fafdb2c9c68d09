/*
 * Shows the driver's deposit and lets a paid deposit be refunded. showDepositStatus reads the
 * cached user and picks the labels and button state from deposit_status. canSubmit becomes true
 * only for "paid", and submit sends the refund request only then. After any reply, submit marks
 * the cached user as apply_refund and redraws. A NotificationEvent, received while the fragment is
 * registered on EventBus, reloads the user from the server. If the review is approved, the
 * activities are restarted into MainActivity or this screen, chosen by the deposit status.
 */
package com.telrovik.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.telrovik.android.activity.MainActivity;
import com.telrovik.android.event.NotificationEvent;
import com.telrovik.android.base.AutoFragmentActivity;
import com.telrovik.android.base.BaseActivity;
import com.telrovik.android.base.BaseFragment;
import com.telrovik.android.bean.BaseResponse;
import com.telrovik.android.bean.SidaoBean;
import com.telrovik.android.http.HttpRequest;
import com.telrovik.android.dg.R;
import com.telrovik.android.session.UserSession;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_deposit)
public class DepositFragment extends BaseFragment {

    @ViewInject(R.id.tv_total)
    private TextView totalView;

    @ViewInject(R.id.tv_label1)
    private TextView label1View;

    @ViewInject(R.id.tv_label2)
    private TextView label2View;

    @ViewInject(R.id.btn_submit)
    private TextView submitButton;

    /**
     * Gate for submit. It stays false until showDepositStatus's posted runnable sees "paid", so a
     * tap before that does nothing.
     */
    private boolean canSubmit = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void initViews() {
        super.initViews();
        showDepositStatus();
    }

    @Override
    protected void onViewReady() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onRelease() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Changes are posted through x.task() so this can be called from network callbacks as well as
     * initViews. A null cached user leaves the screen as laid out.
     */
    private void showDepositStatus() {
        final SidaoBean driverInfo = UserSession.getCurrentUser();
        if (driverInfo != null) {
            x.task().post(new Runnable() {
                @Override
                public void run() {
                    totalView.setText("¥ " + driverInfo.deposit);
                    String status = driverInfo.deposit_status;
                    // Each non-paid status greys and hides the button and clears canSubmit. For
                    // example, apply_refund shows only the request-submitted line, while notpay
                    // shows both lines saying no deposit was paid. An unrecognised status changes
                    // nothing.
                    if (status.equals("apply_refund")) {
                        submitButton.setTextColor(getResources().getColor(R.color.defalut_black2));
                        submitButton.setBackground(getResources().getDrawable(R.drawable.bg_grey_border));
                        submitButton.setVisibility(View.INVISIBLE);
                        canSubmit = false;
                        label1View.setVisibility(View.VISIBLE);
                        label2View.setVisibility(View.VISIBLE);
                        label2View.setText("您的提现请求已经提交");
                    } else if (status.equals("notpay")) {
                        submitButton.setTextColor(getResources().getColor(R.color.defalut_black2));
                        submitButton.setBackground(getResources().getDrawable(R.drawable.bg_grey_border));
                        submitButton.setVisibility(View.INVISIBLE);
                        canSubmit = false;
                        label1View.setVisibility(View.VISIBLE);
                        label2View.setVisibility(View.VISIBLE);
                        label1View.setText("您还没有缴纳押金");
                        label2View.setText("请到花儿户外车辆管理部缴纳押金");
                    } else if (status.equals("refunded")) {
                        submitButton.setTextColor(getResources().getColor(R.color.defalut_black2));
                        submitButton.setBackground(getResources().getDrawable(R.drawable.bg_grey_border));
                        canSubmit = false;
                        submitButton.setVisibility(View.INVISIBLE);
                        label2View.setVisibility(View.VISIBLE);
                        label2View.setText("您的押金款项已经提现成功");
                    } else if (status.equals("paid")) {
                        label2View.setVisibility(View.VISIBLE);
                        label2View.setText("您已缴纳押金");
                        canSubmit = true;
                    }
                }
            });
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Event(R.id.btn_submit)
    private void submit(View view) {
        // The request carries no parameters. On any reply the cached user is switched to
        // apply_refund locally rather than reloaded, so the button hides at once.
        if (canSubmit) {
            HttpRequest.create().setUri("/index/deposit/refund_apply")
                    .setListener(new HttpRequest.ApiCallback() {

                        @Override
                        public void onResponse(final BaseResponse response) {
                            DepositFragment.this.showToast(response.message);
                            UserSession.getCurrentUser().deposit_status = "apply_refund";
                            showDepositStatus();
                        }

                        @Override
                        public void onFailure(String str) {

                        }
                    }).execute();
        }
    }

    @Subscribe
    public void handleNotificationEvent(NotificationEvent event) {
        // reload user info
        HttpRequest.create().setUri("/index/driver/index")
                .setBeanClass(SidaoBean.class)
                .setListener(new HttpRequest.ApiCallback() {

                    @Override
                    public void onResponse(BaseResponse response) {
                        if (response.status && UserSession.getCurrentUser() != null) {
                            final SidaoBean driverInfo = (SidaoBean) response.data;
                            UserSession.setCurrentUser(driverInfo);
                            // Only a checked profile (ischeck 1) acts. isagree 1 means approved;
                            // any other value shows the not-approved toast. Unchecked profiles get
                            // no message.
                            if (driverInfo.ischeck == 1) {
                                if (driverInfo.isagree == 1) {
                                    showToast("审核通过");
                                    // After 1.5 s the activities are finished and the next screen
                                    // is chosen by deposit status. "paid" opens MainActivity; any
                                    // other status reopens this fragment in AutoFragmentActivity,
                                    // named by its class under the "cls" extra.
                                    x.task().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (getActivity() == null) {
                                                return;
                                            }
                                            ((BaseActivity)getActivity()).finishAllActivities();
                                            // notpay apply_refund paid refunded
                                            if (driverInfo.deposit_status.equals("paid")) {
                                                openActivity(MainActivity.class);
                                            } else {
                                                Intent intent = new Intent(getActivity(), AutoFragmentActivity.class);
                                                intent.putExtra("cls", DepositFragment.class.getName());
                                                startActivity(intent);
                                            }

                                        }
                                    }, 1500);
                                } else {
                                    showToast("审核不通过");
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(String str) {

                    }
                }).execute();
    }
}
