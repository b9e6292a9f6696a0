/*
 * Binds rejected matching appointments to cards and lets the user request a time slot again for
 * one of them. Each row shows the attendee's name, position, company, the requester's message (or
 * "-") and photo. Rows whose direction is "outgoing" hide the action area. Tapping the accept text
 * stores the row's position in the static selectedPos and passes that row's attendee id to
 * SocialMatchingAppointmentRejectedFragment.SocialMatchingGetTimeSlot. The list, image loader and
 * selected position are static, so every adapter instance shares them.
 */
package com.quaverix.rcog.activity;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaverix.rcog.LocalVariable;
import com.quaverix.rcog.R;
import com.quaverix.rcog.service.LocalUtil;
import com.quaverix.rcog.util.ImageLoaderRound;

import java.util.List;

class SocialMatchingAppointmentRejectedAdapter extends RecyclerView.Adapter<SocialMatchingAppointmentRejectedAdapter.SocialMatchAttendeesViewHolder> {

    /**
     * Static and set by the constructor; the click handlers and onBindViewHolder index into this
     * shared list.
     */
    static List<LocalVariable.MatchingAppointmentObj> mMatchingAppointmentObj;
    /**
     * Replaced each time a view holder is constructed; onBindViewHolder uses whichever loader was
     * created last.
     */
    private static ImageLoaderRound imageLoader;

    /**
     * Holds -1 until the first tap, then the adapter position of the last row tapped.
     */
    public static int selectedPos = -1;

    static class SocialMatchAttendeesViewHolder extends RecyclerView.ViewHolder {

        Context mContext;
        ImageView imageViewAttendeePhoto;
        TextView attendeeFullName, attendeePosition, attendeeCompanyName,appointmentMessage, acceptRequest;
        CardView cardView;
        ImageView imageViewPosition, imageViewDepartment,imageViewMessage;

        LinearLayout actionLayout;

        SocialMatchAttendeesViewHolder(View itemView) {
            super(itemView);

            // The item view's context is used for the network check and the toast.
            mContext = itemView.getContext();

            imageLoader = new ImageLoaderRound(mContext);

            imageViewAttendeePhoto = (ImageView) itemView.findViewById(R.id.matching_app_rejected_attendee_photo);
            attendeeFullName = (TextView) itemView.findViewById(R.id.matching_app_rejected_attendee_full_name);
            attendeePosition = (TextView) itemView.findViewById(R.id.matching_app_rejected_attendee_position);
            attendeeCompanyName = (TextView) itemView.findViewById(R.id.matching_app_rejected_attendee_company);
            appointmentMessage = (TextView) itemView.findViewById(R.id.matching_app_rejected_appointment_message);
            cardView = (CardView) itemView.findViewById(R.id.matching_app_rejected_cv);
            imageViewPosition = (ImageView) itemView.findViewById(R.id.matching_reject_position_image);
            imageViewDepartment = (ImageView) itemView.findViewById(R.id.matching_reject_department_image);
            imageViewMessage = (ImageView) itemView.findViewById(R.id.matching_reject_message_image);




            acceptRequest=(TextView) itemView.findViewById(R.id.action_accept_rejected_tv);
            acceptRequest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The network check runs before the position check, so an offline tap shows
                    // the toast even for an unbound holder.
                    if (LocalUtil.isNetworkAvailable(mContext)) {
                        // getAdapterPosition returns -1 while the holder is unbound or an update
                        // is pending. In that case the tap is ignored.
                        int pos = getAdapterPosition();
                        if (pos == RecyclerView.NO_POSITION) return;
                        selectedPos = pos;
                        // The row's attendee id is read from the shared static list at the
                        // position just checked.
                        SocialMatchingAppointmentRejectedFragment.SocialMatchingGetTimeSlot(mMatchingAppointmentObj.get(pos).attendeeId,mContext);

                    } else
                        Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            });
            actionLayout =(LinearLayout) itemView.findViewById(R.id.matching_appointment_reject_action_layout);


        }
    }

    SocialMatchingAppointmentRejectedAdapter(List<LocalVariable.MatchingAppointmentObj> matchingAppointmentObjs) {
        // Assigning through this still writes the static field, so a new adapter replaces the list
        // seen by every existing adapter and holder.
        this.mMatchingAppointmentObj = matchingAppointmentObjs;

    }



    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of an exception.
        return mMatchingAppointmentObj != null ? mMatchingAppointmentObj.size() : 0;
    }

    @Override
    public SocialMatchingAppointmentRejectedAdapter.SocialMatchAttendeesViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated against the parent for layout parameters but not attached; RecyclerView
        // attaches the row itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.social_matching_appointment_rejected_cv, viewGroup, false);
        SocialMatchingAppointmentRejectedAdapter.SocialMatchAttendeesViewHolder pvh = new SocialMatchingAppointmentRejectedAdapter.SocialMatchAttendeesViewHolder(v);
        return pvh;
    }

    @Override
    public void onBindViewHolder(SocialMatchingAppointmentRejectedAdapter.SocialMatchAttendeesViewHolder personalViewHolder, int position) {

        personalViewHolder.attendeeFullName.setText(mMatchingAppointmentObj.get(position).attendeeFullName);
        personalViewHolder.attendeePosition.setText(mMatchingAppointmentObj.get(position).attendeePosition);
        personalViewHolder.attendeeCompanyName.setText(mMatchingAppointmentObj.get(position).attendeeCompanyName);

        // Icons are tinted only when the theme color is not the text "null"; otherwise they keep
        // their drawable's color.
        if (!EventDetailActivity.themeColor.equals("null")){
            personalViewHolder.imageViewPosition.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            personalViewHolder.imageViewDepartment.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            personalViewHolder.imageViewMessage.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
        }

        // The text "null" is shown as "-"; any other message is shown as is.
        if (mMatchingAppointmentObj.get(position).requestorMessage.equals("null")){
            personalViewHolder.appointmentMessage.setText("-");
        }else {
            personalViewHolder.appointmentMessage.setText(mMatchingAppointmentObj.get(position).requestorMessage);
        }
        imageLoader.DisplayImage(mMatchingAppointmentObj.get(position).attendeePhoto, personalViewHolder.imageViewAttendeePhoto,100);

        // Both branches set visibility, so a recycled holder never keeps the previous row's state;
        // only "outgoing" hides the actions.
        if (mMatchingAppointmentObj.get(position).direction.equals("outgoing")){
            personalViewHolder.actionLayout.setVisibility(View.GONE);
        }else {
            personalViewHolder.actionLayout.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView){
        super.onAttachedToRecyclerView(recyclerView);

    }


}
