/*
 * Stand-in for TimePickerDialog (com.jzxiang:pickerview), which no registry serves. A dialog
 * fragment around Android's own date picker dialog: it opens at the current value, keeps the
 * picked day between the min and the max, and hands the picked millis to the listener. Only the
 * builder calls the app makes; the system picker draws its own wheels, labels and colours.
 */
package com.jzxiang.pickerview;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;

import java.util.Calendar;

public class TimePickerDialog extends DialogFragment {

    private Builder config;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (config == null) {
            // recreated by the system without its builder: nothing to pick for
            setShowsDialog(false);
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }
        // the picked day keeps the time of day of the current value
        final Calendar picked = Calendar.getInstance();
        picked.setTimeInMillis(Math.max(config.minMillis, Math.min(config.maxMillis, config.currentMillis)));
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                picked.set(year, month, dayOfMonth);
                if (config.callBack != null) {
                    config.callBack.onDateSet(TimePickerDialog.this,
                            Math.max(config.minMillis, Math.min(config.maxMillis, picked.getTimeInMillis())));
                }
            }
        }, picked.get(Calendar.YEAR), picked.get(Calendar.MONTH), picked.get(Calendar.DAY_OF_MONTH));
        dialog.getDatePicker().setMinDate(config.minMillis);
        dialog.getDatePicker().setMaxDate(config.maxMillis);
        dialog.setTitle(config.title);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, config.cancelText, dialog);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, config.sureText, dialog);
        return dialog;
    }

    public static class Builder {
        private OnDateSetListener callBack;
        private String cancelText;
        private String sureText;
        private String title;
        private long minMillis;
        private long currentMillis = System.currentTimeMillis();
        private long maxMillis = Long.MAX_VALUE;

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
            return this;
        }

        public Builder setMonthText(String monthText) {
            return this;
        }

        public Builder setDayText(String dayText) {
            return this;
        }

        public Builder setCyclic(boolean cyclic) {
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
            return this;
        }

        /**
         * YEAR_MONTH_DAY, the only type, is what the system picker shows.
         */
        public Builder setType(Type type) {
            return this;
        }

        public Builder setWheelItemTextNormalColor(int normalColor) {
            return this;
        }

        public Builder setWheelItemTextSelectorColor(int selectorColor) {
            return this;
        }

        public Builder setWheelItemTextSize(int textSize) {
            return this;
        }

        public TimePickerDialog build() {
            TimePickerDialog dialog = new TimePickerDialog();
            dialog.config = this;
            return dialog;
        }
    }
}
