/*
 * Binds TrainVideoBean items to rows of a video list, each with a title and a cover image that the
 * xUtils image loader fetches from video_img_url. Recycled rows are reused through the ViewHolder
 * in the view's tag.
 */
package com.telrovik.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrovik.android.base.DataAdapter;
import com.telrovik.android.bean.TrainVideoBean;
import com.telrovik.android.dg.R;

import org.xutils.x;

/**
 * 视频列表
 */

public class TrainVideoAdapter extends DataAdapter {
    public TrainVideoAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder vh = null;

        if (view == null) {
            vh = new ViewHolder();
            view = View.inflate(context, R.layout.layout_video_item, null);
            view.setTag(vh);

            vh.videoImage = (ImageView) view.findViewById(R.id.iv_video);
            vh.titleText = (TextView) view.findViewById(R.id.tv_video_title);
        } else {
            vh = (ViewHolder) view.getTag();
        }

        // The item at position i is cast to TrainVideoBean, so the list must hold only that type.
        TrainVideoBean bean = (TrainVideoBean) items.get(i);

        vh.titleText.setText(bean.title);
        x.image().bind(vh.videoImage, bean.video_img_url);

        return view;
    }

    /**
     * Caches the cover image and title views of an inflated row.
     */
    private class ViewHolder {
        ImageView videoImage;
        TextView titleText;
    }
}
