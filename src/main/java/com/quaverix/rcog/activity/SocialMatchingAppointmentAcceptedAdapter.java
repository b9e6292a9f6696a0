/*
 * Shows each accepted social-matching appointment as a card in a RecyclerView, filling in attendee
 * details, the time slot, the requestor's message and a rating bar from a shared list of
 * appointment objects. The list, the selected position and the touch flag are static, so every
 * instance of the adapter shares them. Each view holder wires three actions. Reject asks for
 * confirmation, sends the reject request, moves the item from the accepted fragment's list to the
 * rejected fragment's list and updates the tab fragment's entry. Update records the row and asks
 * for time slots. Rating sends an add or update request and writes the value back. The text "null"
 * marks a missing value throughout.
 */
package com.quaverix.rcog.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quaverix.rcog.LocalVariable;
import com.quaverix.rcog.R;
import com.quaverix.rcog.service.LocalUtil;
import com.quaverix.rcog.util.ImageLoaderRound;

import java.util.List;

class SocialMatchingAppointmentAcceptedAdapter extends RecyclerView.Adapter<SocialMatchingAppointmentAcceptedAdapter.SocialMatchAttendeesViewHolder> {

    /**
     * Static and reassigned in every view holder constructor, so binding uses the loader made by
     * the most recently created holder.
     */
    private static ImageLoaderRound imageLoader;
    /**
     * Static, so each constructor call replaces the list for all instances; click handlers index
     * into it with getAdapterPosition.
     */
    static List<LocalVariable.MatchingAppointmentObj> mMatchingAppointmentObj;
    /**
     * Holds the adapter position of the row whose update button was pressed last, or NO_POSITION
     * (-1) before any press.
     */
    public static int selectedPos = RecyclerView.NO_POSITION;
    /**
     * Set by a touch on any rating bar and cleared at the end of every rating callback, so only
     * changes that follow a touch send requests.
     */
    private static boolean isSelected = false;

    SocialMatchingAppointmentAcceptedAdapter(List<LocalVariable.MatchingAppointmentObj> matchingAppointmentObjs){
        mMatchingAppointmentObj = matchingAppointmentObjs;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, giving zero rows.
        return mMatchingAppointmentObj!=null?mMatchingAppointmentObj.size():0;
    }

    @Override
    public SocialMatchingAppointmentAcceptedAdapter.SocialMatchAttendeesViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because the RecyclerView attaches the item view itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.social_matching_appointment_accepted_cv, viewGroup, false);
        return new SocialMatchingAppointmentAcceptedAdapter.SocialMatchAttendeesViewHolder(v);
    }

    @Override
    public void onBindViewHolder(SocialMatchingAppointmentAcceptedAdapter.SocialMatchAttendeesViewHolder personalViewHolder, int position) {

        personalViewHolder.attendeeFullName.setText(mMatchingAppointmentObj.get(position).attendeeFullName);
        personalViewHolder.attendeePosition.setText(mMatchingAppointmentObj.get(position).attendeePosition);
        personalViewHolder.attendeeCompanyName.setText(mMatchingAppointmentObj.get(position).attendeeCompanyName);
        imageLoader.DisplayImage(mMatchingAppointmentObj.get(position).attendeePhoto, personalViewHolder.imageViewAttendeePhoto,100);

        // themeColor is compared with the text "null"; any other value goes to Color.parseColor,
        // which throws IllegalArgumentException for an unrecognised colour string.
        if(!EventDetailActivity.themeColor.equals("null")){

            personalViewHolder.imageViewPosition.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            personalViewHolder.imageViewDepartment.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            personalViewHolder.imageViewMessage.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
        }

        // A message stored as "null" is shown as a dash.
        if(mMatchingAppointmentObj.get(position).requestorMessage.equals("null")){
            personalViewHolder.appointmentMessage.setText("-");
        }
        else{
            personalViewHolder.appointmentMessage.setText(mMatchingAppointmentObj.get(position).requestorMessage);
        }

        // Requires at least 11 characters or substring throws: the first 10 characters are the
        // date, the character at index 10 is skipped as a separator, and the rest is the time,
        // e.g. "YYYY-MM-DD HH:MM" gives "YYYY-MM-DD" and "HH:MM".
        String acceptedDate   = mMatchingAppointmentObj.get(position).timeSlotDateTime.substring(0, 10);
        String acceptedTime   = mMatchingAppointmentObj.get(position).timeSlotDateTime.substring(11);
        personalViewHolder.acceptedTime.setText(acceptedTime);
        personalViewHolder.acceptedDate.setText(acceptedDate);

        // Outgoing appointments hide the reject and update actions, so only the other directions
        // can be changed from this card.
        if(mMatchingAppointmentObj.get(position).direction.equals("outgoing")){
            personalViewHolder.actionLayout.setVisibility(View.GONE);
        }
        else{
            personalViewHolder.actionLayout.setVisibility(View.VISIBLE);
        }

        // The stored rating is parsed as a float, e.g. "3.0" fills three stars; "null" resets the
        // bar to 0 so a recycled view does not keep an old rating.
        if(!mMatchingAppointmentObj.get(position).ratingValue.equals("null")){
            personalViewHolder.ratingBar.setRating(Float.parseFloat(mMatchingAppointmentObj.get(position).ratingValue));
        }
        else{
            personalViewHolder.ratingBar.setRating(0);
        }

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    static class SocialMatchAttendeesViewHolder extends RecyclerView.ViewHolder {

        CardView cardView;
        TextView rejectAcceptedAppointment, updateAcceptedAppointment, attendeeFullName, attendeePosition, attendeeCompanyName, appointmentMessage, acceptedDate, acceptedTime;
        ImageView imageViewAttendeePhoto, imageViewPosition, imageViewDepartment, imageViewMessage;
        LinearLayout actionLayout;
        /**
         * Taken from the item view and used for the dialog, the toasts, the string lookups and the
         * request calls.
         */
        Context mContext;
        RatingBar ratingBar;

        SocialMatchAttendeesViewHolder(View itemView) {
            super(itemView);
            mContext = itemView.getContext();
            // Creates a fresh loader for this holder and overwrites the shared static one.
            imageLoader = new ImageLoaderRound(mContext);
            imageViewAttendeePhoto = (ImageView) itemView.findViewById(R.id.matching_app_accepted_attendee_photo);
            attendeeFullName = (TextView) itemView.findViewById(R.id.matching_app_accepted_attendee_full_name);
            attendeePosition = (TextView) itemView.findViewById(R.id.matching_app_accepted_attendee_position);
            attendeeCompanyName = (TextView) itemView.findViewById(R.id.matching_app_accepted_attendee_company);
            appointmentMessage  = (TextView) itemView.findViewById(R.id.matching_app_accepted_appointment_message);
            cardView = (CardView)itemView.findViewById(R.id.matching_app_accepted_cv);

            acceptedTime   = (TextView)itemView.findViewById(R.id.accepted_time);
            acceptedDate  = (TextView)itemView.findViewById(R.id.accepted_date);

            actionLayout = (LinearLayout)itemView.findViewById(R.id.matching_appointment_accepted_action_layout);
            imageViewPosition = (ImageView) itemView.findViewById(R.id.matching_accept_position_image);
            imageViewDepartment = (ImageView) itemView.findViewById(R.id.matching_accept_department_image);
            imageViewMessage = (ImageView) itemView.findViewById(R.id.matching_accept_message_image);

            rejectAcceptedAppointment = (TextView)itemView.findViewById(R.id.matching_reject_accepted_appointment);
            rejectAcceptedAppointment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage(R.string.confirmation_reject_appointment)
                            .setPositiveButton(mContext.getString(R.string.cofirm_delete), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Connectivity is checked only once the user confirms, not
                                    // when the dialog opens.
                                    if(LocalUtil.isNetworkAvailable(mContext)) {

                                        // The position is read when the user confirms, not when
                                        // the button was clicked.
                                        String appointmentId = mMatchingAppointmentObj.get(getAdapterPosition()).appointmentId;

                                        SocialMatchingAppointmentTabFragment.RejectSocialMatchingAppointment(appointmentId, mMatchingAppointmentObj.get(getAdapterPosition()).timeSlotId, mContext);
                                        // Finds the matching entry in the tab fragment's list by
                                        // appointmentId and stops at the first match; if none
                                        // matches, that list is left unchanged.
                                        for (int i = 0; i < SocialMatchingAppointmentTabFragment.matchingAppointmentObjs.size(); i++) {

                                            if (SocialMatchingAppointmentTabFragment.matchingAppointmentObjs.get(i).appointmentId.equals(mMatchingAppointmentObj.get(getAdapterPosition()).appointmentId)) {

                                                // Only the tab fragment's entry gets status
                                                // "rejected"; its slot and rating fields are reset
                                                // to the "null" marker.
                                                SocialMatchingAppointmentTabFragment.matchingAppointmentObjs.get(i).status = "rejected";
                                                SocialMatchingAppointmentTabFragment.matchingAppointmentObjs.get(i).timeSlotId = "null";
                                                SocialMatchingAppointmentTabFragment.matchingAppointmentObjs.get(i).timeSlotDateTime = "null";
                                                SocialMatchingAppointmentTabFragment.matchingAppointmentObjs.get(i).ratingValue = "null";
                                                SocialMatchingAppointmentTabFragment.matchingAppointmentObjs.get(i).ratingId = "null";

                                                break;
                                            }
                                        }



                                        // Clears the same fields on this adapter's object before
                                        // it is handed to the rejected list, so that list never
                                        // shows the old slot or rating.
                                        mMatchingAppointmentObj.get(getAdapterPosition()).timeSlotId = "null";
                                        mMatchingAppointmentObj.get(getAdapterPosition()).timeSlotDateTime = "null";
                                        mMatchingAppointmentObj.get(getAdapterPosition()).ratingValue = "null";
                                        mMatchingAppointmentObj.get(getAdapterPosition()).ratingId = "null";

                                        // Inserting at size() appends the object to the end of the
                                        // rejected list.
                                        SocialMatchingAppointmentRejectedFragment.rejectedAppointmentObjs.add(SocialMatchingAppointmentRejectedFragment.rejectedAppointmentObjs.size(), mMatchingAppointmentObj.get(getAdapterPosition()));
                                        SocialMatchingAppointmentRejectedFragment.mAdapter.notifyDataSetChanged();

                                       // Removal comes after the append because both steps read
                                       // the object at getAdapterPosition; notifyItemRemoved
                                       // animates just this row out instead of rebinding the whole
                                       // list.
                                       SocialMatchingAppointmentAcceptedFragment.acceptedAppointmentObjs.remove(getAdapterPosition());
                                       SocialMatchingAppointmentAcceptedFragment.mAdapter.notifyItemRemoved(getAdapterPosition());

                                    }
                                    else{
                                        // Without a network nothing is sent and no list changes;
                                        // only a short toast appears.
                                        Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            })
                            .setNegativeButton(mContext.getString(R.string.cancel_delete), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // User cancelled the dialog
                                }
                            });

                    // The dialog is built and shown on every click, so each reject needs a fresh
                    // confirmation.
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();

                }
            });

            updateAcceptedAppointment = (TextView)itemView.findViewById(R.id.matching_update_accepted_appointment);
            updateAcceptedAppointment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(LocalUtil.isNetworkAvailable(mContext)) {
                        // The position is stored before the time-slot request starts, so it
                        // records which row the coming update applies to.
                        selectedPos = getAdapterPosition();
                        // Time slots are requested by the attendee's id, not the appointment id.
                        SocialMatchingAppointmentAcceptedFragment.SocialMatchingGetTimeSlot(mMatchingAppointmentObj.get(getAdapterPosition()).attendeeId, mContext);
                    }
                    else{
                        Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    }

                }
            });

            ratingBar = (RatingBar) itemView.findViewById(R.id.matching_accept_rating_bar);
            // Returning false lets the RatingBar still handle the touch and change its value; the
            // listener only raises the shared flag.
            ratingBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    isSelected = true;
                    return false;
                }
            });
            ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                public void onRatingChanged(RatingBar ratingBar, float rating,
                                            boolean fromUser) {

                    // Ratings set in code, such as in onBindViewHolder, arrive with fromUser
                    // false, and the flag is false unless a touch came first, so both cases skip
                    // the requests.
                    if (isSelected && fromUser) {
                        // A user rating below one star is raised to 1. That setRating triggers a
                        // nested callback with fromUser false, which only clears the flag. The
                        // outer call then goes on and sends getRating(), so dragging to 0 sends
                        // "1.0".
                        if (rating < 1.0f) {
                            ratingBar.setRating(1);
                        }

                        // A stored "null" rating means none exists yet, so a new rating is added
                        // with the event attendee, slot, event and appointment ids; otherwise the
                        // existing one is updated through its ratingId.
                        if(mMatchingAppointmentObj.get(getAdapterPosition()).ratingValue.equals("null")){
                            SocialMatchingAppointmentTabFragment.AddSocialMatchingRating(SocialMatchingAppointmentTabFragment.mSelectedEventAttendeeId,
                                    mMatchingAppointmentObj.get(getAdapterPosition()).attendeeId,
                                    mMatchingAppointmentObj.get(getAdapterPosition()).timeSlotId,
                                    String.valueOf(ratingBar.getRating()),
                                    SocialMatchingAppointmentTabFragment.mSelectedEventId,
                                    mMatchingAppointmentObj.get(getAdapterPosition()).appointmentId,
                                    mContext);

                        }
                        else{
                            SocialMatchingAppointmentTabFragment.UpdateSocialMatchingRating(mMatchingAppointmentObj.get(getAdapterPosition()).ratingId,
                                    String.valueOf(ratingBar.getRating()),
                                    mMatchingAppointmentObj.get(getAdapterPosition()).appointmentId,
                                    mContext);
                        }

                        // indexOf looks for this adapter's object in the tab fragment's list. Both
                        // copies of ratingValue are written only when it is found, so a result of
                        // -1 leaves both unchanged even though the request was sent.
                        int pos   = SocialMatchingAppointmentTabFragment.matchingAppointmentObjs.indexOf(mMatchingAppointmentObj.get(getAdapterPosition()));
                        if(pos>=0){
                            SocialMatchingAppointmentTabFragment.matchingAppointmentObjs.get(pos).ratingValue = String.valueOf(ratingBar.getRating());
                            mMatchingAppointmentObj.get(getAdapterPosition()).ratingValue = String.valueOf(ratingBar.getRating());
                        }
                    }

                    // Cleared after every callback, including ignored ones, so the next
                    // code-driven change cannot pass as a user rating.
                    isSelected = false;
                }
            });


        }
    }
}
