/*
 * Shows time slots in a pop-up for booking a rejected appointment again and, on a tap, accepts
 * that appointment for the chosen slot. The flow follows the pending-slot adapter but reads the
 * selection from the rejected adapter. After the accept call it copies the slot onto the rejected
 * entry, marks it accepted, sets its rating fields to the text "null", appends it to the accepted
 * list and sorts that list by timestamp. It then applies the same changes to the matching tab-list
 * entry, removes the entry from the rejected list and closes the rejected fragment's dialog.
 */
package com.quaverix.rcog.activity;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quaverix.rcog.LocalVariable;
import com.quaverix.rcog.R;
import com.quaverix.rcog.service.LocalUtil;

import java.util.Collections;
import java.util.List;

class SocialMatchingRejectPopUPTimeSlotAdapter extends RecyclerView.Adapter<SocialMatchingRejectPopUPTimeSlotAdapter.MatchingTimeSlotViewHolder> {
    /**
     * Static so the nested holder's listener can read it by position; constructing another adapter
     * replaces the list for every instance.
     */
    private static List<LocalVariable.MatchingTimeSlotobj> mMatchingTimeSlotObj;
    /**
     * This holds "accepted", the status written to the moved entry and to its copy in the tab
     * list.
     */
    private final static String statusAccepted="accepted";


    SocialMatchingRejectPopUPTimeSlotAdapter(List<LocalVariable.MatchingTimeSlotobj> MatchingFavouriteAttendeeObjs) {
        super();
        mMatchingTimeSlotObj = MatchingFavouriteAttendeeObjs;
    }
    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are bound.
        return (mMatchingTimeSlotObj != null ? mMatchingTimeSlotObj.size() : 0);
    }
    @Override
    public MatchingTimeSlotViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.popup_social_matching_select_time_slot_cv, viewGroup, false);
        return new MatchingTimeSlotViewHolder(v);
    }
    @Override
    public void onBindViewHolder(MatchingTimeSlotViewHolder personalViewHolder, int i) {

        // Each row shows the slot's time and date as two separate texts.
        personalViewHolder.timeSlotTime.setText(mMatchingTimeSlotObj.get(i).timeSlotTime);
        personalViewHolder.timeSlotDate.setText(mMatchingTimeSlotObj.get(i).timeSlotDate);

    }
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
    /**
     * The click listener is attached once per holder and reads the slot through getAdapterPosition
     * at click time, so recycling keeps it tied to the row shown.
     */
    static class MatchingTimeSlotViewHolder extends RecyclerView.ViewHolder {
        final TextView timeSlotTime;
        final TextView timeSlotDate;

        final Context mContext;
        final CardView cardView;
        MatchingTimeSlotViewHolder(View v) {
            super(v);
            mContext = v.getContext();

            timeSlotTime = (TextView) v.findViewById(R.id.matching_pop_up_select_time_slot_time_tv);
            timeSlotDate = (TextView) v.findViewById(R.id.matching_pop_up_select_time_slot_date_tv);

            cardView = (CardView) v.findViewById(R.id.matching_pop_up_select_time_slot_cv);
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (LocalUtil.isNetworkAvailable(mContext)) {
                        // Sends the accept for the rejected appointment at selectedPos and the
                        // tapped slot's id before any local list is changed.
                        SocialMatchingAppointmentTabFragment.AcceptSocialMatchingAppointment(SocialMatchingAppointmentRejectedAdapter.mMatchingAppointmentObj.get(SocialMatchingAppointmentRejectedAdapter.selectedPos).appointmentId,mMatchingTimeSlotObj.get(getAdapterPosition()).timeSlotId, mContext);

                        // Kept before the removal below so the tab-list entry can still be matched
                        // by id afterwards.
                        String selectedAppointmentId=SocialMatchingAppointmentRejectedAdapter.mMatchingAppointmentObj.get(SocialMatchingAppointmentRejectedAdapter.selectedPos).appointmentId;//get previous appointment's Id;
                        SocialMatchingAppointmentRejectedAdapter.mMatchingAppointmentObj.get(SocialMatchingAppointmentRejectedAdapter.selectedPos).timeSlotDateTime=mMatchingTimeSlotObj.get(getAdapterPosition()).timeSlotDateTime;
                        SocialMatchingAppointmentRejectedAdapter.mMatchingAppointmentObj.get(SocialMatchingAppointmentRejectedAdapter.selectedPos).timeSlotId=mMatchingTimeSlotObj.get(getAdapterPosition()).timeSlotId;
                        SocialMatchingAppointmentRejectedAdapter.mMatchingAppointmentObj.get(SocialMatchingAppointmentRejectedAdapter.selectedPos).status=statusAccepted;
                        // Rating fields are reset to the text "null", not to a null reference,
                        // both here and on the tab-list copy.
                        SocialMatchingAppointmentRejectedAdapter.mMatchingAppointmentObj.get(SocialMatchingAppointmentRejectedAdapter.selectedPos).ratingId="null";
                        SocialMatchingAppointmentRejectedAdapter.mMatchingAppointmentObj.get(SocialMatchingAppointmentRejectedAdapter.selectedPos).ratingValue="null";

                        // Appends and then sorts ascending with CompareTimeStamp; with 2 accepted
                        // entries the new one is added at index 2, and the sort moves it ahead of
                        // any later slot.
                        int maxStatusAcceptNewPosition= SocialMatchingAppointmentAcceptedFragment.acceptedAppointmentObjs.size();
                        SocialMatchingAppointmentAcceptedFragment.acceptedAppointmentObjs.add(maxStatusAcceptNewPosition,SocialMatchingAppointmentRejectedAdapter.mMatchingAppointmentObj.get(SocialMatchingAppointmentRejectedAdapter.selectedPos));
                        final boolean asc = true;
                        Collections.sort(SocialMatchingAppointmentAcceptedFragment.acceptedAppointmentObjs, new LocalVariable.MatchingAppointmentObj.CompareTimeStamp(asc));
                        SocialMatchingAppointmentAcceptedFragment.mAdapter.notifyDataSetChanged();

                        // Linear search by appointment id; only the first match gets the new slot,
                        // accepted status and reset ratings, then the loop stops, and with no
                        // match nothing changes.
                        for (int k = 0; k < SocialMatchingAppointmentTabFragment.matchingAppointmentObjs.size(); k++) {
                            if (SocialMatchingAppointmentTabFragment.matchingAppointmentObjs.get(k).appointmentId.equals(selectedAppointmentId)) {
                                SocialMatchingAppointmentTabFragment.matchingAppointmentObjs.get(k).timeSlotId = mMatchingTimeSlotObj.get(getAdapterPosition()).timeSlotId;
                                SocialMatchingAppointmentTabFragment.matchingAppointmentObjs.get(k).timeSlotDateTime = mMatchingTimeSlotObj.get(getAdapterPosition()).timeSlotDateTime;
                                SocialMatchingAppointmentTabFragment.matchingAppointmentObjs.get(k).status = statusAccepted;
                                SocialMatchingAppointmentTabFragment.matchingAppointmentObjs.get(k).ratingId="null";
                                SocialMatchingAppointmentTabFragment.matchingAppointmentObjs.get(k).ratingValue="null";
                                break;
                            }
                        }
                        // selectedPos indexes rejectedAppointmentObjs here, so it must still point
                        // at the entry moved above; that object stays in the accepted list.
                        SocialMatchingAppointmentRejectedFragment.rejectedAppointmentObjs.remove(SocialMatchingAppointmentRejectedAdapter.selectedPos);
                        SocialMatchingAppointmentRejectedFragment.mAdapter.notifyDataSetChanged();
                        // The dialog closes only after the accepted and rejected adapters have
                        // both been notified.
                        SocialMatchingAppointmentRejectedFragment.alertDialog.dismiss();


                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    }
                }
            });

        }
    }
}
