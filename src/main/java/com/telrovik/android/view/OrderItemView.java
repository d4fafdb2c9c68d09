/*
 * Inflates layout_order_item into this LinearLayout when created from XML; the one-argument
 * constructor inflates nothing and leaves the view empty.
 */
package com.telrovik.android.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.telrovik.android.buildconfig.R;

public class OrderItemView extends LinearLayout {

    public OrderItemView(Context context) {
        super(context);

    }

    public OrderItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LinearLayout.inflate(context, R.layout.layout_order_item, this);
        // The styled attributes are obtained and recycled at once, so none of their values is
        // applied.
        getContext().obtainStyledAttributes(attrs,
                R.styleable.BaseTitleAndOtherView).recycle();

    }

}
