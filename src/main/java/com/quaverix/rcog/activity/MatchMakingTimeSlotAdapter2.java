/*
 * Builds rows of start and end times for common time slots, for widgets that take an ArrayAdapter.
 * It uses the same row layout and view ids as the RecyclerView time slot adapter. Each getView
 * call inflates a new row from that layout and fills it from the slot at that position.
 */
package com.quaverix.rcog.activity;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quaverix.rcog.LocalVariable;
import com.quaverix.rcog.R;

import java.util.List;

class MatchMakingTimeSlotAdapter2 extends ArrayAdapter<LocalVariable.matchMakingCommonTimeSlot> {
    Context mContext;
    private final List<LocalVariable.matchMakingCommonTimeSlot> timeSlots;

    MatchMakingTimeSlotAdapter2(Context context, List<LocalVariable.matchMakingCommonTimeSlot> timeSlots) {
        // Passing the list to the base ArrayAdapter makes its getCount and getItem follow the same
        // list that getView reads.
        super(context, R.layout.match_making_time_slot_adapter, timeSlots);
        this.mContext = context;
        this.timeSlots = timeSlots;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // The inflater comes from the context given to the constructor, and the row is attached to
        // the parent only by the widget that asked for it.
        View rowView = ((LayoutInflater)this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.match_making_time_slot_adapter, parent, false);
        Context mContext = rowView.getContext();
        TextView startTime = (TextView) rowView.findViewById(R.id.match_making_time_slot_start_time_text_view);
        TextView endTIme = (TextView) rowView.findViewById(R.id.match_making_time_slot_end_time_text_view);

        // Position indexes timeSlots directly, so it must be below the list size that the base
        // adapter reports.
        startTime.setText(this.timeSlots.get(position).startTime);
        endTIme.setText(this.timeSlots.get(position).endTime);
        return rowView;
    }
}
