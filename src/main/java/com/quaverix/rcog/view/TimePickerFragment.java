/*
 * Dialog fragment that shows a time picker preset to the current time, with a centred title in
 * white on black taken from the "title" argument. When the user picks a time, onTimeSet stores the
 * hour and minute and calls sendBackResult. That passes them, with the title, to the target
 * fragment and dismisses. onCreate must read the arguments before onCreateDialog uses the title.
 */
package com.quaverix.rcog.view;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.TimePicker;

import com.quaverix.rcog.R;

import java.util.Calendar;

public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {


    Context mContext;
    int hour, min;
    String title;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The fragment must be created with arguments; a missing "title" key yields a null title.
        title = getArguments().getString("title");
        mContext = getActivity().getApplicationContext();

    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Use the current time as the default values for the picker
        final Calendar c = Calendar.getInstance();

        // These locals shadow the hour and min fields, which are set only in onTimeSet.
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        // Create a new instance of TimePickerDialog and return it
        TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), TimePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, this, hour, minute,
                DateFormat.is24HourFormat(getActivity()));

        final TextView tvTitle = new TextView(getActivity());
        tvTitle.setText(title);
        tvTitle.setTextSize(20);
        tvTitle.setTextColor(ContextCompat.getColor(mContext, R.color.white));
        tvTitle.setBackgroundColor(ContextCompat.getColor(mContext, R.color.black));
        tvTitle.setPadding(5, 5, 5, 5);
        tvTitle.setGravity(Gravity.CENTER_HORIZONTAL);

        timePickerDialog.setCustomTitle(tvTitle);

        return timePickerDialog;
    }

    public interface TimePickerDialogSetTimeListener {
        void onFinishEditDialog(int hour, int min, String title);
    }

    public int getHour() {
        return hour;
    }

    public int getMin() {
        return min;
    }

    public void sendBackResult() {

        // The target fragment must implement TimePickerDialogSetTimeListener, or the cast throws
        // ClassCastException.
        TimePickerDialogSetTimeListener listener = (TimePickerDialogSetTimeListener) getTargetFragment();
        listener.onFinishEditDialog(getHour(), getMin(),title);
        dismiss();
    }


    @Override
    public void onTimeSet(TimePicker view, int hourPicked, int minPicked) {
        // Stores the values first so that getHour and getMin return them inside sendBackResult.
        hour = hourPicked;
        min = minPicked;
        sendBackResult();
    }
}
