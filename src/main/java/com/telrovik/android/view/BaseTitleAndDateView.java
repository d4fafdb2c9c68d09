/*
 * Labelled date field: each tap builds a year-month-day picker dialog, and the chosen time is
 * formatted by DateUtils into dateView. getText reads that label back, and setText replaces it
 * with any string. The context must be a BaseActivity, because the dialog is shown through its
 * support fragment manager.
 */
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
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;

public class BaseTitleAndDateView extends LinearLayout {
  private TextView   titleView;
  private TextView   dateView;
  private String     selectedDate;
  private TimePickerDialog pickerDialog;

  public BaseTitleAndDateView(Context context) {
    super(context);
  }

  public BaseTitleAndDateView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);

    View contentView = LinearLayout.inflate(context, R.layout.sample_layout_title_date, null);
    addView(contentView);
    titleView = (TextView) findViewById(R.id.tv_title);
    dateView = (TextView) findViewById(R.id.tv_date);

    TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.BaseTitleAndOtherView);
    String title = array.getString(R.styleable.BaseTitleAndOtherView_titleText);
    String hint  = array.getString(R.styleable.BaseTitleAndOtherView_hint);

    array.getBoolean(R.styleable.BaseTitleAndOtherView_password, false);
    array.getBoolean(R.styleable.BaseTitleAndOtherView_phone, false);
    array.recycle();

    setTitle(title);
    // The hint shows until a date is picked or setText is called.
    dateView.setHint(hint);

    contentView.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // A new dialog is built on every tap, so its range is recomputed from the current time.
        pickerDialog = new TimePickerDialog.Builder()
          .setCallBack(new OnDateSetListener() {
            @Override
            public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
              LogUtils.logMessage(millseconds + "");
              // The picker supplies epoch milliseconds, which DateUtils turns into the displayed
              // text.
              String text = DateUtils.formatDate(millseconds);
              LogUtils.logMessage(text);
              dateView.setText(text);
            }
          })
          .setCancelStringId("取消")
          .setSureStringId("确定")
          .setTitleStringId("生日")
          .setYearText("年")
          .setMonthText("月")
          .setDayText("日")
          .setCyclic(false)
          .setMinMillseconds(System.currentTimeMillis() - 80L * 365 * 24 * 60 * 60 * 1000)
          .setCurrentMillseconds(System.currentTimeMillis())
          .setMaxMillseconds(System.currentTimeMillis() + 10 * 365 * 24 * 60 * 60 * 1000L)
          .setThemeColor(getResources().getColor(com.jzxiang.pickerview.R.color.timepicker_dialog_bg))
          .setType(Type.YEAR_MONTH_DAY)
          .setWheelItemTextNormalColor(getResources().getColor(R.color.defalut_black))
          .setWheelItemTextSelectorColor(getResources().getColor(R.color.orange_defaut))
          .setWheelItemTextSize(14)
          .build();
        // The tag names this dialog's fragment in the activity's fragment manager.
        pickerDialog.show(((BaseActivity)getContext()).getSupportFragmentManager(), "year_month_day");
      }
    });
  }

  public String getText() {
    return dateView.getText().toString();
  }

  public void setTitle(String title) {
    if (!org.kymjs.kjframe.utils.StringUtils.isEmpty(title)) {
      titleView.setText(title);
    }
  }

  /**
   * Sets the raw string without formatting it as a date.
   */
  public void setText(String string) {
    dateView.setText(string);
  }
}
