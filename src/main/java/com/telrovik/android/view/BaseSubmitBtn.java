/*
 * Button-style layout with one title label, taken from the titleText attribute or set later with
 * setTitle, which ignores empty text.
 */
package com.telrovik.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrovik.android.dg.R;

/**
 * 按钮
 */
public class BaseSubmitBtn extends LinearLayout {
    private TextView titleView;

    public BaseSubmitBtn(Context context) {
        super(context);
    }

    /**
     * Title text comes from the titleText attribute; when it is missing the layout text stays.
     */
    public BaseSubmitBtn(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // The layout is inflated with this as root, so its children attach directly to this view.
        LayoutInflater.from(context).inflate(R.layout.sample_layout_submit_btn, this);

        titleView = (TextView) findViewById(R.id.tv_title);

        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.BaseTitleAndOtherView);
        String title = array.getString(R.styleable.BaseTitleAndOtherView_titleText);
        // Only titleText is read before the array is recycled.
        array.recycle();

        setTitle(title);
    }

    public void setTitle(String title) {
        // Null or empty keeps the current label, so setTitle cannot clear it.
        if (!org.kymjs.kjframe.utils.StringUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }
}
