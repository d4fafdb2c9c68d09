/*
 * Binds LeaveBean items to rows of a leave request list, each showing the reason, the date range
 * and a status label. Rows are reused through the ViewHolder kept in the view's tag.
 */
package com.telrovik.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.telrovik.android.base.DataAdapter;
import com.telrovik.android.bean.LeaveBean;
import com.telrovik.android.dg.R;

/**
 * 请假
 */

public class LeaveAdapter extends DataAdapter {
    public LeaveAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder vh = null;
        if (view == null) {
            vh = new ViewHolder();
            view = View.inflate(context, R.layout.layout_leave_item, null);
            view.setTag(vh);

            vh.statusText = (TextView) view.findViewById(R.id.tv_status);
            vh.dateText = (TextView) view.findViewById(R.id.tv_date);
            vh.reasonText = (TextView) view.findViewById(R.id.tv_reason);
        } else {
            vh = (ViewHolder) view.getTag();
        }

        LeaveBean leaveBean = (LeaveBean) items.get(i);
        // The reason is prefixed with the label 请假原因 (leave reason).
        vh.reasonText.setText("请假原因：" + leaveBean.reason);
        // The start and end times are shown as given, joined by " 至 " (to).
        vh.dateText.setText(leaveBean.start_time + " 至 " + leaveBean.end_time);

        // Maps the server status to a label: "refuse" to 已拒绝 (refused), "apply" to 审核中 (under
        // review), "agree" to 已同意 (approved). A null or empty status skips the mapping.
        if (!StringUtils.isEmpty(leaveBean.leave_status)) {
            if (leaveBean.leave_status.equals("refuse")) {
                vh.statusText.setText("已拒绝");
            } else if (leaveBean.leave_status.equals("apply")) {
                vh.statusText.setText("审核中");
            } else if (leaveBean.leave_status.equals("agree")) {
                vh.statusText.setText("已同意");
            }
        }

        return view;
    }

    /**
     * Caches the three text views of an inflated row.
     */
    private class ViewHolder {
        TextView statusText;
        TextView dateText;
        TextView reasonText;
    }
}
