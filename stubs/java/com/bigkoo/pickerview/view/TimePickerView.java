// Stand-in for Android-PickerView's com.bigkoo.pickerview.view.TimePickerView (no registry here
// serves Android-PickerView): a dialog at the bottom of the screen with the layout
// stubs/res/layout/pickerview_time.xml, a title between cancel and submit buttons over wheels for
// year, month, day, hour and minute. The year, month and day wheels keep within the range set on
// the builder (default 1900-2100) and the days within the month shown. Submit reports the picked
// date to the listener (returnData) and closes; cancel closes. There is no second wheel: seconds
// are 0. The layout is compiled into the app's resources, so it is reached through the app's R.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.bigkoo.pickerview.R;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.contrarywind.listener.OnItemSelectedListener;
import com.contrarywind.view.WheelView;

import java.util.Calendar;

public class TimePickerView {

    private final Dialog dialog;
    private final View contentView;
    private final WheelView year, month, day, hour, min;
    private final TextView title;
    private final OnTimeSelectListener listener;
    private final Calendar startDate;
    private final Calendar endDate;
    private View clickView;

    public TimePickerView(Context context, OnTimeSelectListener listener, boolean[] type,
                          Calendar startDate, Calendar endDate,
                          Integer cancelColor, Integer submitColor, Integer titleSize) {
        this.listener = listener;
        this.startDate = startDate != null ? startDate : date(1900, 1, 1);
        this.endDate = endDate != null ? endDate : date(2100, 12, 31);
        contentView = LayoutInflater.from(context).inflate(R.layout.pickerview_time, null);
        year = contentView.findViewById(R.id.year);
        month = contentView.findViewById(R.id.month);
        day = contentView.findViewById(R.id.day);
        hour = contentView.findViewById(R.id.hour);
        min = contentView.findViewById(R.id.min);
        title = contentView.findViewById(R.id.tvTitle);
        Button submit = contentView.findViewById(R.id.btnSubmit);
        Button cancel = contentView.findViewById(R.id.btnCancel);

        WheelView[] wheels = {year, month, day, hour, min};
        for (int i = 0; i < wheels.length; i++) {
            wheels[i].setVisibility(type[i] ? View.VISIBLE : View.GONE);
        }
        // Year and month decide the days; the app may replace these listeners, and returnData
        // brings the ranges up to date itself as well.
        OnItemSelectedListener rangeListener = new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                updateRanges();
            }
        };
        year.setOnItemSelectedListener(rangeListener);
        month.setOnItemSelectedListener(rangeListener);
        if (cancelColor != null) {
            cancel.setTextColor(cancelColor);
        }
        if (submitColor != null) {
            submit.setTextColor(submitColor);
        }
        if (titleSize != null) {
            title.setTextSize(titleSize);
        }
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickView = v;
                returnData();
                dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Always a Dialog at the bottom of the screen here. Android-PickerView by default adds its
        // picker view to the activity's decor view and shows a dialog only when asked to.
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(contentView);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setDate(Calendar.getInstance());
    }

    private static Calendar date(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, day);
        return calendar;
    }

    public View findViewById(int id) {
        return contentView.findViewById(id);
    }

    /** Turns the wheels to the date, or to the nearest date within the range. */
    public void setDate(Calendar date) {
        // A one-number range sets the value; updateRanges then widens each range around it.
        year.setRange(date.get(Calendar.YEAR), date.get(Calendar.YEAR));
        month.setRange(date.get(Calendar.MONTH) + 1, date.get(Calendar.MONTH) + 1);
        day.setRange(date.get(Calendar.DAY_OF_MONTH), date.get(Calendar.DAY_OF_MONTH));
        hour.setRange(date.get(Calendar.HOUR_OF_DAY), date.get(Calendar.HOUR_OF_DAY));
        min.setRange(date.get(Calendar.MINUTE), date.get(Calendar.MINUTE));
        updateRanges();
    }

    private void updateRanges() {
        int startYear = startDate.get(Calendar.YEAR), endYear = endDate.get(Calendar.YEAR);
        int startMonth = startDate.get(Calendar.MONTH) + 1, endMonth = endDate.get(Calendar.MONTH) + 1;
        year.setRange(startYear, endYear);
        int y = year.getCurrentValue();
        month.setRange(y == startYear ? startMonth : 1, y == endYear ? endMonth : 12);
        int m = month.getCurrentValue();
        int daysInMonth = date(y, m, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
        day.setRange(y == startYear && m == startMonth ? startDate.get(Calendar.DAY_OF_MONTH) : 1,
                y == endYear && m == endMonth ? Math.min(daysInMonth, endDate.get(Calendar.DAY_OF_MONTH)) : daysInMonth);
        hour.setRange(0, 23);
        min.setRange(0, 59);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /** Reports the date on the wheels to the listener. */
    public void returnData() {
        updateRanges();
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year.getCurrentValue(), month.getCurrentValue() - 1, day.getCurrentValue(),
                hour.getCurrentValue(), min.getCurrentValue(), 0);
        if (listener != null) {
            listener.onTimeSelect(calendar.getTime(), clickView);
        }
    }

    public void setTitleText(String text) {
        title.setText(text);
    }
}
