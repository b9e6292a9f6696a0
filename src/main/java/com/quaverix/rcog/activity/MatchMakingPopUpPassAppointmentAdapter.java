/*
 * Shows the appointments between the user and one attendee in a RecyclerView, one row per
 * appointment. The constructor stores the appointment list and the attendee. onCreateViewHolder
 * inflates a row, and ViewHolder looks up its three text views once. onBindViewHolder then fills
 * the row at a position: who made the request (using the attendee's full name), the date and time
 * span, and the status. The name comes from LocalUtil.getFullName, built from the attendee's
 * salutation, first, middle and last names.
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
import com.quaverix.rcog.service.LocalUtil;

import java.util.List;

class MatchMakingPopUpPassAppointmentAdapter extends RecyclerView.Adapter<MatchMakingPopUpPassAppointmentAdapter.ViewHolder> {

    private static List<LocalVariable.matchMakingAppointmentObj> mMatchMakingAppointmentObjs;
    private static LocalVariable.matchMakingAttendeeObj matchMakingAttendeeObj;

    MatchMakingPopUpPassAppointmentAdapter(List<LocalVariable.matchMakingAppointmentObj> mMatchMakingAppointmentObjs, LocalVariable.matchMakingAttendeeObj mMatchMakingAttendeeObj) {
        this.mMatchMakingAppointmentObjs = mMatchMakingAppointmentObjs;
        this.matchMakingAttendeeObj = mMatchMakingAttendeeObj;
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so RecyclerView never calls onBindViewHolder and the get
        // below never runs against a null list.
        return (mMatchMakingAppointmentObjs != null) ? mMatchMakingAppointmentObjs.size() : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.match_making_pop_up_pass_appointment_adapter, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder personalViewHolder, final int position) {
        LocalVariable.matchMakingAppointmentObj appointmentObj = mMatchMakingAppointmentObjs.get(position);
        // The name comes from the one attendee passed to the constructor, so every row shows the
        // same name and only the wording around it changes.
        String fullname = LocalUtil.getFullName(matchMakingAttendeeObj.salutation, matchMakingAttendeeObj.firstName, matchMakingAttendeeObj.middleName, matchMakingAttendeeObj.lastName);

        // "receiver" and "requester" select different string resources, both formatted with the
        // name. Any other direction hides the name line.
        if (appointmentObj.direction.equals("receiver")) {
            // The view is made visible again on each bind because holders are recycled. A holder
            // last bound to a row that hid the name would otherwise stay hidden.
            personalViewHolder.textViewName.setVisibility(View.VISIBLE);
            personalViewHolder.textViewName.setText(personalViewHolder.mContext.getString(R.string.receiver_message, fullname));
        } else if (appointmentObj.direction.equals("requester")) {
            personalViewHolder.textViewName.setVisibility(View.VISIBLE);
            personalViewHolder.textViewName.setText(personalViewHolder.mContext.getString(R.string.requester_message, fullname));
        } else {
            // GONE rather than INVISIBLE, so the hidden line takes no space in the row.
            personalViewHolder.textViewName.setVisibility(View.GONE);
        }

        // The three fields are joined as plain text. For example, startDate "Mon", startTime
        // "09:00" and endTime "09:30" give "Mon: 09:00 to 09:30".
        String appointmentDate = appointmentObj.startDate + ": " + appointmentObj.startTime + " to " + appointmentObj.endTime;
        personalViewHolder.textViewDate.setText(appointmentDate);
        // The status value is inserted into a format string resource rather than shown raw.
        personalViewHolder.textViewStatus.setText(personalViewHolder.mContext.getString(R.string.match_making_pop_up_pass_appointment_status, appointmentObj.status));
    }

    @Override
    public void onViewAttachedToWindow(ViewHolder personalViewHolder) {
        // Adds nothing beyond the base RecyclerView behaviour.
        super.onViewAttachedToWindow(personalViewHolder);
    }

    /**
     * Holds the row's views and context so that findViewById runs once per inflated row, not on
     * every bind.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView textViewName;
        final TextView textViewDate;
        final TextView textViewStatus;
        /**
         * The context is taken from the row view and is used in onBindViewHolder to resolve the
         * string resources.
         */
        final Context mContext;

        ViewHolder(View itemView) {
            super(itemView);
            mContext = itemView.getContext();
            textViewName = (TextView) itemView.findViewById(R.id.match_making_pop_pass_appointment_name_text_view);
            textViewDate = (TextView) itemView.findViewById(R.id.match_making_pop_pass_appointment_date_text_view);
            textViewStatus = (TextView) itemView.findViewById(R.id.match_making_pop_pass_appointment_status_text_view);
        }
    }
}
