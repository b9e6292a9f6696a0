/*
 * Compound view that inflates the floor plan layout into itself; its Context and AttributeSet
 * constructor lets XML layouts declare it.
 */
package com.quaverix.rcog.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.quaverix.rcog.R;

public class floorPlanView extends RelativeLayout {

    public floorPlanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.floor_plan_view, this, true);
    }

}
