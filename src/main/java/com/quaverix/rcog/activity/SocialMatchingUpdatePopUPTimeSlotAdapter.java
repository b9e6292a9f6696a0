/*
 * Shows the offered time slots for moving an accepted social-matching appointment, one card per
 * slot, and applies the chosen slot when a card is tapped. A tap sends the change through
 * SocialMatchingAppointmentTabFragment, writes the new slot id and date-time into the appointment
 * in the accepted list, re-sorts and redraws that list, then copies the same values into the tab
 * fragment's list and dismisses the dialog. The tap handler relies on
 * SocialMatchingAppointmentAcceptedAdapter.selectedPos already pointing at the appointment being
 * changed.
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

class SocialMatchingUpdatePopUPTimeSlotAdapter extends RecyclerView.Adapter<SocialMatchingUpdatePopUPTimeSlotAdapter.MatchingTimeSlotViewHolder>{
    /**
     * Static, so the view holders can read the list, and each new adapter replaces it for every
     * holder that is still alive.
     */
    private static List<LocalVariable.MatchingTimeSlotobj> mMatchingTimeSlotObj;

    SocialMatchingUpdatePopUPTimeSlotAdapter(List<LocalVariable.MatchingTimeSlotobj> matchingFavouriteAttendeeObjs){
        mMatchingTimeSlotObj = matchingFavouriteAttendeeObjs;
    }

    @Override
    public int getItemCount(){

        // A null list shows as an empty list instead of throwing.
        return (mMatchingTimeSlotObj!=null)?mMatchingTimeSlotObj.size():0;
    }

    @Override
    public MatchingTimeSlotViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType){
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.popup_social_matching_select_time_slot_cv, viewGroup, false);
        return new MatchingTimeSlotViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MatchingTimeSlotViewHolder personalViewHolder, int position){
        personalViewHolder.timeSlotTime.setText(mMatchingTimeSlotObj.get(position).timeSlotTime);
        personalViewHolder.timeSlotDate.setText(mMatchingTimeSlotObj.get(position).timeSlotDate);
    }

    static class MatchingTimeSlotViewHolder extends RecyclerView.ViewHolder{
        final Context mContext;
        final  TextView timeSlotTime,timeSlotDate;
        final CardView cardView;

        MatchingTimeSlotViewHolder(final View itemView){
            super(itemView);
            mContext = itemView.getContext();
            this.timeSlotTime = (TextView) itemView.findViewById(R.id.matching_pop_up_select_time_slot_time_tv);
            this.timeSlotDate = (TextView) itemView.findViewById(R.id.matching_pop_up_select_time_slot_date_tv);
            cardView = (CardView) itemView.findViewById(R.id.matching_pop_up_select_time_slot_cv);
            // Any tap edits shared static state in three other classes, so those lists and the
            // dialog must already exist when the popup is showing.
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (LocalUtil.isNetworkAvailable(mContext)) {
                        // The old timeSlotId is read here, before it is overwritten below, so the
                        // update call receives both the previous and the newly chosen slot.
                        SocialMatchingAppointmentTabFragment.UpdateSocialMatchingAppointment(SocialMatchingAppointmentAcceptedAdapter.mMatchingAppointmentObj.get(SocialMatchingAppointmentAcceptedAdapter.selectedPos).appointmentId,SocialMatchingAppointmentAcceptedAdapter.mMatchingAppointmentObj.get(SocialMatchingAppointmentAcceptedAdapter.selectedPos).timeSlotId,mMatchingTimeSlotObj.get(getAdapterPosition()).timeSlotId,mContext);

                        SocialMatchingAppointmentAcceptedFragment.acceptedAppointmentObjs.get(SocialMatchingAppointmentAcceptedAdapter.selectedPos).timeSlotId = mMatchingTimeSlotObj.get(getAdapterPosition()).timeSlotId;
                        SocialMatchingAppointmentAcceptedFragment.acceptedAppointmentObjs.get(SocialMatchingAppointmentAcceptedAdapter.selectedPos).timeSlotDateTime = mMatchingTimeSlotObj.get(getAdapterPosition()).timeSlotDateTime;

                        // The reference is kept before sorting because selectedPos no longer
                        // points at this appointment once the list is reordered.
                        LocalVariable.MatchingAppointmentObj movedAppointment = SocialMatchingAppointmentAcceptedFragment.acceptedAppointmentObjs.get(SocialMatchingAppointmentAcceptedAdapter.selectedPos);
                        Collections.sort(SocialMatchingAppointmentAcceptedFragment.acceptedAppointmentObjs, new LocalVariable.MatchingAppointmentObj.CompareTimeStamp(true));
                        SocialMatchingAppointmentAcceptedFragment.mAdapter.notifyDataSetChanged();

//                      Update timeSlot At objs in appointmentFragment matchingAppointmentObjs
                        for (int i=0;i<SocialMatchingAppointmentTabFragment.matchingAppointmentObjs.size();i++){
                            // Matches on appointmentId and stops at the first hit, so only one
                            // entry in the tab list is updated even if ids repeat.
                            if ( SocialMatchingAppointmentTabFragment.matchingAppointmentObjs.get(i).appointmentId.equals(movedAppointment.appointmentId)){
                                SocialMatchingAppointmentTabFragment.matchingAppointmentObjs.get(i).timeSlotId = mMatchingTimeSlotObj.get(getAdapterPosition()).timeSlotId;
                                SocialMatchingAppointmentTabFragment.matchingAppointmentObjs.get(i).timeSlotDateTime = mMatchingTimeSlotObj.get(getAdapterPosition()).timeSlotDateTime;
                                break;
                            }
                        }
                        // The dialog closes only on the network path; without a connection it
                        // stays open after the toast.
                        SocialMatchingAppointmentAcceptedFragment.alertDialog.dismiss();

                    }else {
                        Toast.makeText(mContext,mContext.getString(R.string.no_network),Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }
}
