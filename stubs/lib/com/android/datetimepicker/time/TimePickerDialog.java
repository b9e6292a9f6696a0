// Stand-in for the time picker of com.android.datetimepicker (not served on the package registry):
// a DialogFragment that hands the picking on to the framework's android.app.TimePickerDialog and
// reports the chosen time to its OnTimeSetListener.
package com.android.datetimepicker.time;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.TimePicker;

public class TimePickerDialog extends DialogFragment implements android.app.TimePickerDialog.OnTimeSetListener {

    private static final String KEY_HOUR = "hour_of_day";
    private static final String KEY_MINUTE = "minute";
    private static final String KEY_24_HOUR = "is_24_hour_view";

    /**
     * hourOfDay is 0 to 23 whatever the display mode.
     */
    public interface OnTimeSetListener {
        void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute);
    }

    private OnTimeSetListener mCallback;
    private RadialPickerLayout mTimePicker;

    public TimePickerDialog() {
    }

    public static TimePickerDialog newInstance(OnTimeSetListener callback, int hourOfDay, int minute, boolean is24HourMode) {
        TimePickerDialog dialog = new TimePickerDialog();
        dialog.mCallback = callback;
        Bundle args = new Bundle();
        args.putInt(KEY_HOUR, hourOfDay);
        args.putInt(KEY_MINUTE, minute);
        args.putBoolean(KEY_24_HOUR, is24HourMode);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // The framework dialog does the picking; this layout is the picker view handed to the
        // listener.
        mTimePicker = new RadialPickerLayout(getActivity());
        return new android.app.TimePickerDialog(getActivity(), this,
                args.getInt(KEY_HOUR), args.getInt(KEY_MINUTE), args.getBoolean(KEY_24_HOUR));
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // The listener is not kept across a re-creation of the fragment; a restored dialog then
        // just closes.
        if (mCallback != null) {
            mCallback.onTimeSet(mTimePicker, hourOfDay, minute);
        }
    }
}
