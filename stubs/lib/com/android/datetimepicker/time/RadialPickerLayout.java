// Stand-in for the picker view of com.android.datetimepicker (not served on the package registry).
// The picking itself is done by the framework's android.app.TimePickerDialog inside this package's
// TimePickerDialog; this view is what that dialog hands to OnTimeSetListener.onTimeSet.
package com.android.datetimepicker.time;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class RadialPickerLayout extends FrameLayout {

    public RadialPickerLayout(Context context) {
        super(context);
    }

    public RadialPickerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
