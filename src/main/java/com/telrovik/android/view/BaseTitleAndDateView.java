package com.telrovik.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrovik.android.base.BaseActivity;
import com.telrovik.android.dg.R;
import com.telrovik.android.utils.DateUtils;
import com.telrovik.android.utils.LogUtils;
import com.jzxiang.pickerview.b_2;

/**
 * Title with a date field; tapping it opens a year-month-day picker and shows the chosen date.
 */
public class BaseTitleAndDateView extends LinearLayout {
  private TextView   titleView;
  private TextView   dateView;
  private String     selectedDate;
  private b_2    pickerDialog;

  public BaseTitleAndDateView(Context context) {
    super(context);
  }

  public BaseTitleAndDateView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);

    // Inflated with a null parent; the click target is the inner root view.
    View inflate = LinearLayout.inflate(context, R.layout.sample_layout_title_date, null);
    addView(inflate);
    titleView = (TextView) findViewById(R.id.tv_title);
    dateView = (TextView) findViewById(R.id.tv_date);

    TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.BaseTitleAndOtherView);
    String title = array.getString(5);
    String hint  = array.getString(0);

    array.getBoolean(2, false);
    array.getBoolean(3, false);

    setTitle(title);
    dateView.setHint(hint);

    inflate.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // A new picker is built on every tap. The range is about 80 years back to 10 years ahead,
        // using 365-day years, and it starts at the current time.
        pickerDialog = new b_2.a_2()
          .a(new com.jzxiang.pickerview.d.a_2() {
            @Override
            public void a(b_2 timePickerView, long millseconds) {
              LogUtils.log(millseconds + "");
              String text = DateUtils.format(millseconds);
              LogUtils.log(text);
              dateView.setText(text);
            }
          })
          .a("取消")
          .b("确定")
          .c("生日")
          .d("年")
          .e("月")
          .f("日")
          .a(false)
          .a(System.currentTimeMillis() - 80L * 365 * 24 * 60 * 60 * 1000)
          .c(System.currentTimeMillis())
          .b(System.currentTimeMillis() + 10 * 365 * 24 * 60 * 60 * 1000L)
          .a(getResources().getColor(com.jzxiang.pickerview.R.color.timepicker_dialog_bg))
          .a(com.jzxiang.pickerview.c.a_2.YEAR_MONTH_DAY)
          .c(getResources().getColor(R.color.defalut_black))
          .d(getResources().getColor(R.color.orange_defaut))
          .e(14)
          .a();
        // Assumes the context is a BaseActivity; any other context fails the cast.
        pickerDialog.show(((BaseActivity)getContext()).getSupportFragmentManager(), "year_month_day");
      }
    });
  }

  public String getText() {
    return dateView.getText().toString();
  }

  public void setTitle(String title) {
    if (!org.kymjs.kjframe.e.g.a((CharSequence) title)) {
      titleView.setText(title);
    }
  }

  public void setText(String string) {
    dateView.setText(string);
  }
}
