/*
 * Binds RouteBean items to rows that show an image and a title, with the image loaded by the
 * xUtils image loader from the bean's url. getView inflates a row only when no recycled view is
 * passed, and otherwise reuses the ViewHolder from the view's tag.
 */
package com.telrovik.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrovik.android.base.DataAdapter;
import com.telrovik.android.bean.RouteBean;
import com.telrovik.android.dg.R;

import org.kymjs.kjframe.utils.StringUtils;
import org.xutils.x;

/**
 * 旅游路线
 */

public class RouteAdapter extends DataAdapter {
    public RouteAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder vh = null;
        if (view == null) {
            view = View.inflate(context, R.layout.layout_route_item, null);
            vh = new ViewHolder();
            view.setTag(vh);

            vh.imageView = (ImageView) view.findViewById(R.id.iv_image);
            vh.titleText = (TextView) view.findViewById(R.id.tv_title);
        } else {
            vh = (ViewHolder) view.getTag();
        }

        // The item at position i is cast to RouteBean, so the list must hold only that type.
        RouteBean bean = (RouteBean) items.get(i);

        // An empty url or title puts back the placeholder or clears the text, so a recycled row
        // does not keep the previous route's image or title.
        if (!StringUtils.isEmpty(bean.url)) {
            // The url goes to the loader unchanged, without the ApiConfig.baseUrl prefix
            // MessageAdapter adds, so it must be an address the loader can fetch by itself.
            x.image().bind(vh.imageView, bean.url);
        } else {
            vh.imageView.setImageResource(R.drawable.ic_placeholder);
        }

        if (!StringUtils.isEmpty(bean.title)) {
            vh.titleText.setText(bean.title);
        } else {
            vh.titleText.setText("");
        }

        return view;
    }

    /**
     * Caches the image and title views of an inflated row.
     */
    private class ViewHolder {
        ImageView imageView;
        TextView titleText;
    }
}
