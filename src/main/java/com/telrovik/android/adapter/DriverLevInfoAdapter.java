/*
 * Binds DriverLevBean items to rows that show each bean's name as the title. Like the other
 * adapters here, getView inflates a row only when no recycled view is passed, and otherwise reuses
 * the ViewHolder kept in the view's tag.
 */
package com.telrovik.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrovik.android.base.DataAdapter;
import com.telrovik.android.bean.DriverLevBean;
import com.telrovik.android.dg.R;

public class DriverLevInfoAdapter extends DataAdapter {
    public DriverLevInfoAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder vh = null;

        if (view == null) {
            vh = new ViewHolder();
            view = View.inflate(context, R.layout.layout_drive_lev_info_item, null);
            view.setTag(vh);

            vh.titleText = (TextView) view.findViewById(R.id.tv_lev_info_title);
            vh.contentText = (TextView) view.findViewById(R.id.tv_lev_info_content);
        } else {
            vh = (ViewHolder) view.getTag();
        }

        // The item at position i is cast to DriverLevBean, so the inherited list must hold only
        // that type.
        DriverLevBean bean = (DriverLevBean) items.get(i);

        vh.titleText.setText(bean.name);

        return view;
    }

    private class ViewHolder {
        TextView titleText;
        TextView contentText;
    }
}
