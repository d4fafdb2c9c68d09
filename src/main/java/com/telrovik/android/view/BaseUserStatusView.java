/*
 * Shows a user's review state as an icon, two lines of text and a resubmit button, based on a
 * SidaoBean. The caller owns the button's click action through setOnSubmitClickListener.
 */
package com.telrovik.android.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrovik.android.bean.SidaoBean;
import com.telrovik.android.dg.R;

/**
 * 显示用户资料的审核状态
 */
public class BaseUserStatusView extends LinearLayout {

    private TextView labelOneView;
    private TextView labelTwoView;

    /**
     * Public, so callers can reach the button directly as well as through the listener setter.
     */
    public TextView submitButton;
    private ImageView statusIcon;

    public BaseUserStatusView(Context context) {
        super(context);
    }

    public BaseUserStatusView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.sample_layout_center_status_view, this);

        labelOneView = (TextView) findViewById(R.id.tv_label1);
        labelTwoView = (TextView) findViewById(R.id.tv_label2);
        submitButton = (TextView) findViewById(R.id.btn_submit);
        statusIcon = (ImageView) findViewById(R.id.iv_center);
    }

    public void setOnSubmitClickListener(View.OnClickListener listener){
        // Null is ignored, so the previous listener stays.
        if(listener != null){
            submitButton.setOnClickListener(listener);
        }
    }

    /**
     * Checks run in priority order: isagree == 1 means approved, whatever check_status holds;
     * otherwise "applying" means under review; anything else, including a null status, means
     * rejected. A null user leaves the view unchanged. The review branch does not touch
     * labelOneView, so it keeps its earlier text.
     */
    public void setUser(SidaoBean user){
        if(user != null){
            if (user.isagree == 1) {
                statusIcon.setImageResource(R.drawable.icon_status_checked);
                labelOneView.setText("恭喜您，您的资料已经通过审核！");
                // Any isdeposit other than 1, such as 0, counts as not yet paid.
                if(user.isdeposit != 1){
                    labelTwoView.setText("请到示例出行公司车辆管理部，缴纳押金。");
                }else{
                    labelTwoView.setText("已缴纳押金");
                }
                submitButton.setVisibility(GONE);
            }

            //审核中
            else if ("applying".equals(user.check_status)) {
                statusIcon.setImageResource(R.drawable.icon_status_progress);
                labelTwoView.setText("资料审核中，请耐心等待");
                submitButton.setVisibility(GONE);
            }

            //未通过
            else {
                statusIcon.setImageResource(R.drawable.icon_status_noapply);
                labelOneView.setText("很遗憾，您没能通过审核~~~");
                submitButton.setVisibility(VISIBLE);
                submitButton.setText("重新提交");
            }
        }
    }
}
