/*
 * Stand-in for TimePickerDialog (com.jzxiang:pickerview), which no registry serves. A dialog
 * fragment with year, month and day wheels (Android's NumberPicker) that keeps the picked day
 * between the min and max, starts at the current value and hands the picked millis to the
 * listener. Only the builder calls the app makes.
 */
package com.jzxiang.pickerview;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;

import java.util.Calendar;

public class TimePickerDialog extends DialogFragment {

    private Builder config;
    private NumberPicker yearPicker;
    private NumberPicker monthPicker;
    private NumberPicker dayPicker;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (config == null) {
            // recreated by the system without its builder: nothing to pick for
            setShowsDialog(false);
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }
        TextView title = new TextView(getActivity());
        title.setText(config.title);
        title.setTextColor(Color.WHITE);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        title.setGravity(Gravity.CENTER);
        title.setPadding(0, 24, 0, 24);
        title.setBackgroundColor(config.themeColor);

        LinearLayout wheels = new LinearLayout(getActivity());
        wheels.setGravity(Gravity.CENTER);
        yearPicker = wheel(wheels, config.yearText);
        monthPicker = wheel(wheels, config.monthText);
        dayPicker = wheel(wheels, config.dayText);
        Calendar current = Calendar.getInstance();
        current.setTimeInMillis(clamp(config.currentMillis));
        show(current);

        return new AlertDialog.Builder(getActivity())
                .setCustomTitle(title)
                .setView(wheels)
                .setNegativeButton(config.cancelText, null)
                .setPositiveButton(config.sureText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (config.callBack != null) {
                            config.callBack.onDateSet(TimePickerDialog.this, getPickedMillis());
                        }
                    }
                })
                .create();
    }

    private NumberPicker wheel(LinearLayout parent, final String label) {
        NumberPicker picker = new NumberPicker(getActivity());
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker.setWrapSelectorWheel(config.cyclic);
        picker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return value + (label == null ? "" : label);
            }
        });
        if (Build.VERSION.SDK_INT >= 29) {
            picker.setTextColor(config.selectorColor);
            picker.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, config.textSize,
                    getResources().getDisplayMetrics()));
        }
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                Calendar picked = Calendar.getInstance();
                picked.setTimeInMillis(clamp(pickedDay()));
                show(picked);
            }
        });
        parent.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        return picker;
    }

    /**
     * Sets the wheels to the given day; each wheel offers only the values that keep the day
     * between the min and the max.
     */
    private void show(Calendar day) {
        Calendar min = Calendar.getInstance();
        min.setTimeInMillis(config.minMillis);
        Calendar max = Calendar.getInstance();
        max.setTimeInMillis(config.maxMillis);
        int year = day.get(Calendar.YEAR);
        int month = day.get(Calendar.MONTH) + 1;
        boolean minYear = year == min.get(Calendar.YEAR);
        boolean maxYear = year == max.get(Calendar.YEAR);
        setRange(yearPicker, min.get(Calendar.YEAR), max.get(Calendar.YEAR), year);
        setRange(monthPicker, minYear ? min.get(Calendar.MONTH) + 1 : 1, maxYear ? max.get(Calendar.MONTH) + 1 : 12, month);
        boolean minMonth = minYear && month == min.get(Calendar.MONTH) + 1;
        boolean maxMonth = maxYear && month == max.get(Calendar.MONTH) + 1;
        setRange(dayPicker, minMonth ? min.get(Calendar.DAY_OF_MONTH) : 1,
                maxMonth ? max.get(Calendar.DAY_OF_MONTH) : day.getActualMaximum(Calendar.DAY_OF_MONTH),
                day.get(Calendar.DAY_OF_MONTH));
    }

    private static void setRange(NumberPicker picker, int min, int max, int value) {
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
    }

    /**
     * The wheels' day at the time of day of the current value; a day past the month's end falls
     * back to the month's last day.
     */
    private long pickedDay() {
        Calendar picked = Calendar.getInstance();
        picked.setTimeInMillis(config.currentMillis);
        picked.set(Calendar.DAY_OF_MONTH, 1);
        picked.set(Calendar.YEAR, yearPicker.getValue());
        picked.set(Calendar.MONTH, monthPicker.getValue() - 1);
        picked.set(Calendar.DAY_OF_MONTH, Math.min(dayPicker.getValue(), picked.getActualMaximum(Calendar.DAY_OF_MONTH)));
        return picked.getTimeInMillis();
    }

    private long clamp(long millis) {
        return Math.max(config.minMillis, Math.min(config.maxMillis, millis));
    }

    private long getPickedMillis() {
        return clamp(pickedDay());
    }

    public static class Builder {
        private OnDateSetListener callBack;
        private String cancelText;
        private String sureText;
        private String title;
        private String yearText;
        private String monthText;
        private String dayText;
        private boolean cyclic;
        private long minMillis;
        private long currentMillis = System.currentTimeMillis();
        private long maxMillis = Long.MAX_VALUE;
        private int themeColor;
        private int selectorColor;
        private int textSize = 16;

        public Builder setCallBack(OnDateSetListener callBack) {
            this.callBack = callBack;
            return this;
        }

        public Builder setCancelStringId(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public Builder setSureStringId(String sureText) {
            this.sureText = sureText;
            return this;
        }

        public Builder setTitleStringId(String title) {
            this.title = title;
            return this;
        }

        public Builder setYearText(String yearText) {
            this.yearText = yearText;
            return this;
        }

        public Builder setMonthText(String monthText) {
            this.monthText = monthText;
            return this;
        }

        public Builder setDayText(String dayText) {
            this.dayText = dayText;
            return this;
        }

        public Builder setCyclic(boolean cyclic) {
            this.cyclic = cyclic;
            return this;
        }

        public Builder setMinMillseconds(long minMillis) {
            this.minMillis = minMillis;
            return this;
        }

        public Builder setCurrentMillseconds(long currentMillis) {
            this.currentMillis = currentMillis;
            return this;
        }

        public Builder setMaxMillseconds(long maxMillis) {
            this.maxMillis = maxMillis;
            return this;
        }

        public Builder setThemeColor(int themeColor) {
            this.themeColor = themeColor;
            return this;
        }

        /**
         * YEAR_MONTH_DAY, the only type, is what the wheels show.
         */
        public Builder setType(Type type) {
            return this;
        }

        /**
         * NumberPicker draws every item in one colour, the selector colour, so this one is unused.
         */
        public Builder setWheelItemTextNormalColor(int normalColor) {
            return this;
        }

        public Builder setWheelItemTextSelectorColor(int selectorColor) {
            this.selectorColor = selectorColor;
            return this;
        }

        public Builder setWheelItemTextSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        public TimePickerDialog build() {
            TimePickerDialog dialog = new TimePickerDialog();
            dialog.config = this;
            return dialog;
        }
    }
}
