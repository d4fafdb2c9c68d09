/*
 * Shows a title with a sex value chosen from a two-item dialog. setText turns the codes "boy" and
 * "girl" into the displayed labels, while getText returns the label shown, not the code. The whole
 * inflated row is clickable and opens the dialog.
 */
package com.telrovik.android.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrovik.android.dg.R;

import org.kymjs.kjframe.utils.StringUtils;

public class BaseTitleAndSexView extends LinearLayout{

    private TextView titleView;
    private TextView valueView;

    private AlertDialog.Builder sexDialogBuilder;
    private String pendingValue;

    public BaseTitleAndSexView(Context context) {
        super(context);
    }

    public BaseTitleAndSexView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // With a null parent the layout's root is inflated on its own and then added, so view is
        // that root and receives the click listener. Its XML layout_ attributes are not applied
        // when it is added this way.
        View view = inflate(context, R.layout.sample_layout_title_sex, null);
        addView(view);
        titleView = (TextView) findViewById(R.id.tv_title);
        // The chosen value is shown in the view with id tv_date.
        valueView = (TextView) findViewById(R.id.tv_date);

        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.BaseTitleAndOtherView);
        String title = typedArray.getString(R.styleable.BaseTitleAndOtherView_titleText);
        String hint = typedArray.getString(R.styleable.BaseTitleAndOtherView_hint);

        typedArray.getBoolean(R.styleable.BaseTitleAndOtherView_password, false);
        typedArray.getBoolean(R.styleable.BaseTitleAndOtherView_phone, false);
        typedArray.recycle();

        setTitle(title);
        valueView.setHint(hint);

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The builder is made on first click and reused, and each show() builds a new
                // dialog. Choosing item index 0 shows "男" and index 1 shows "女".
                if (sexDialogBuilder == null) {
                    sexDialogBuilder = new AlertDialog.Builder(getContext());
                    final String[] items = new String[]{"男", "女"};

                    sexDialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            valueView.setText(items[which]);
                        }
                    });
                }
                sexDialogBuilder.show();
            }
        });

    }
    /**
     * Returns the displayed label, or an empty string if nothing has been chosen; the hint is
     * never returned.
     */
    public String getText() {
        return valueView.getText().toString();
    }

    public void setTitle(String title) {
        if (!StringUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }

    /**
     * 设置文本内容,
     * 如果是在数据填充方面需要做转化
     */
    public void setText(String content) {
        // Null or empty content is ignored and the current value stays. "boy" shows "男", "girl"
        // shows "女", and any other text is shown as given.
        if (!StringUtils.isEmpty(content)) {
            if (content.equals("boy")) {
                valueView.setText("男");
            }else if(content.equals("girl")){
                valueView.setText("女");
            }else{
                valueView.setText(content);
            }
        }
    }
}
