/*
 * Binds MessageBean items to rows of a message list: logo, title, creation time, a shortened
 * content preview and a read or unread label. getView reuses rows through the ViewHolder in the
 * view's tag and loads the logo with the xUtils image loader. Each field is set on every bind, in
 * one branch or the other, so no row keeps values from an earlier position.
 */
package com.telrovik.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrovik.android.base.ApiConfig;
import com.telrovik.android.base.DataAdapter;
import com.telrovik.android.bean.MessageBean;
import com.telrovik.android.dg.R;
import com.telrovik.android.utils.DateUtils;

import org.kymjs.kjframe.utils.StringUtils;
import org.xutils.x;

/**
 * 消息
 */

public class MessageAdapter extends DataAdapter {
    public MessageAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder vh = null;
        if (view == null) {
            view = View.inflate(context, R.layout.layout_message_item, null);
            vh = new ViewHolder();
            view.setTag(vh);

            vh.logoImage = (ImageView) view.findViewById(R.id.iv_logo);
            vh.titleText = (TextView) view.findViewById(R.id.tv_title);
            vh.dateText = (TextView) view.findViewById(R.id.tv_date);
            vh.contentText = (TextView) view.findViewById(R.id.tv_content);
            vh.isReadText = (TextView) view.findViewById(R.id.tv_is_read);
        } else {
            vh = (ViewHolder) view.getTag();
        }

        // The item at position i is cast to MessageBean, so the list must hold only that type.
        MessageBean bean = (MessageBean) items.get(i);

        // An empty field puts back the placeholder or clears the text, so a recycled row does not
        // keep the text or image of the row shown before.
        if (!StringUtils.isEmpty(bean.logo)) {
            // bean.logo is appended directly to ApiConfig.baseUrl, so it must be a path relative
            // to that base.
            x.image().bind(vh.logoImage, ApiConfig.baseUrl + bean.logo);
        } else {
            vh.logoImage.setImageResource(R.drawable.ic_placeholder);
        }

        if(!StringUtils.isEmpty(bean.title)) {
            vh.titleText.setText(bean.title);
        } else {
            vh.titleText.setText("");
        }

        // A create_time of 0 or less clears the date; a positive value is turned into its decimal
        // string and formatted by DateUtils.formatTime.
        if( bean.create_time > 0) {
            vh.dateText.setText(DateUtils.formatTime(bean.create_time + ""));
        } else {
            vh.dateText.setText("");
        }

        if(!StringUtils.isEmpty(bean.content)) {
            // Content longer than 50 characters is cut to its first 50 and followed by "...", so
            // an 80-character message shows 53 characters; 50 or fewer are shown whole.
            if (bean.content.length() > 50) {
                vh.contentText.setText(bean.content.substring(0, 50) + "...");
            } else {
                vh.contentText.setText(bean.content);
            }
        } else {
            vh.contentText.setText("");
        }

        // Only isread == 1 shows 已读 (read); any other value shows 未读 (unread).
        if (bean.isread == 1) {
            vh.isReadText.setText("已读");
        } else {
            vh.isReadText.setText("未读");
        }

        return view;
    }

    private class ViewHolder {
        ImageView logoImage;
        TextView titleText;
        TextView dateText;
        TextView contentText;
        TextView isReadText;
    }
}
