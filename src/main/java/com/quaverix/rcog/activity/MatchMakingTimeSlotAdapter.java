/*
 * Lists common time slots in a RecyclerView, one row per slot, showing its start and end times.
 * onCreateViewHolder inflates the row layout, ViewHolder finds the two text views once, and
 * onBindViewHolder copies the slot's times into them.
 */
package com.quaverix.rcog.activity;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaverix.rcog.LocalVariable;
import com.quaverix.rcog.R;

import java.util.List;

class MatchMakingTimeSlotAdapter extends RecyclerView.Adapter<MatchMakingTimeSlotAdapter.ViewHolder> {

    private List<LocalVariable.matchMakingCommonTimeSlot> commonTimeSlots;

    MatchMakingTimeSlotAdapter(List<LocalVariable.matchMakingCommonTimeSlot> commonTimeSlots) {
        // Each instance of this adapter keeps and reads its own list.
        this.commonTimeSlots = commonTimeSlots;
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so onBindViewHolder is never asked for a position.
        return (commonTimeSlots != null) ? commonTimeSlots.size() : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView adds the returned view to the parent itself.
        // The parent is still passed so the layout params are resolved.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.match_making_time_slot_adapter, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder personalViewHolder, final int position) {
        // Position always falls within 0..size-1 of the list counted by getItemCount.
        LocalVariable.matchMakingCommonTimeSlot timeSlot = commonTimeSlots.get(position);

        // The times are shown as stored, with no formatting.
        personalViewHolder.textViewStartTime.setText(timeSlot.startTime);
        personalViewHolder.textViewEndTime.setText(timeSlot.endTime);
    }

    @Override
    public void onViewAttachedToWindow(ViewHolder personalViewHolder) {
        // Only defers to the base RecyclerView behaviour.
        super.onViewAttachedToWindow(personalViewHolder);
    }

    /**
     * Caches the start and end time views found in the inflated row.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView textViewStartTime;
        final TextView textViewEndTime;
        final Context mContext;

        ViewHolder(View itemView) {
            super(itemView);
            mContext = itemView.getContext();
            textViewStartTime = (TextView) itemView.findViewById(R.id.match_making_time_slot_start_time_text_view);
            textViewEndTime = (TextView) itemView.findViewById(R.id.match_making_time_slot_end_time_text_view);
        }
    }
}
