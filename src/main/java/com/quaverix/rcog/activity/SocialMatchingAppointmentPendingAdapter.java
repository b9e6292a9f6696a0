/*
 * Binds pending matching appointments to cards and handles accepting or rejecting each incoming
 * one. The appointment list and image loader are static, so every adapter instance and view holder
 * works on the list passed to the most recent constructor. Reject asks for confirmation, calls
 * SocialMatchingAppointmentTabFragment.RejectSocialMatchingAppointment, marks the entry in that
 * fragment's list as rejected and removes the row from SocialMatchingAppointmentPendingFragment's
 * list. Accept records the row in selectedPos and asks SocialMatchingAppointmentPendingFragment to
 * fetch the other attendee's time slots.
 */
package com.quaverix.rcog.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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

/**
 * Adapter to show pending matching appointments
 */
class SocialMatchingAppointmentPendingAdapter extends RecyclerView.Adapter<SocialMatchingAppointmentPendingAdapter.SocialMatchAttendeesViewHolder> {

    /**
     * Static, so the click handlers in the static view holder can read it; each constructor call
     * replaces it for all instances.
     */
    static List<LocalVariable.MatchingAppointmentObj> mMatchingAppointmentObj;
    /**
     * Shared loader, created again by each new view holder with that holder's context.
     */
    private static ImageLoaderRound imageLoader;

    /**
     * NO_POSITION until an accept click stores the tapped row.
     */
    public static int selectedPos = RecyclerView.NO_POSITION;

    SocialMatchingAppointmentPendingAdapter(List<LocalVariable.MatchingAppointmentObj> matchingAppointmentObjs) {
        mMatchingAppointmentObj = matchingAppointmentObjs;
    }

    static class SocialMatchAttendeesViewHolder extends RecyclerView.ViewHolder {

        Context mContext;

        final ImageView imageViewAttendeePhoto;
        final TextView attendeeFullName;
        final TextView attendeePosition;
        final TextView attendeeCompanyName;
        final TextView appointmentMessage;
        final CardView cardView;
        final ImageView imageViewPosition;
        final ImageView imageViewDepartment;
        final ImageView imageViewMessage;
        final LinearLayout actionLayout;

        final TextView rejectPendingAppointment;
        final TextView acceptPendingAppointment;

        SocialMatchAttendeesViewHolder(View itemView) {
            super(itemView);

            mContext = itemView.getContext();
            // Each holder replaces the shared loader, so onBindViewHolder uses the one from the
            // newest holder.
            imageLoader = new ImageLoaderRound(mContext);

            // init card view element
            imageViewAttendeePhoto = (ImageView) itemView.findViewById(R.id.matching_app_pending_attendee_photo);
            attendeeFullName = (TextView) itemView.findViewById(R.id.matching_app_pending_attendee_full_name);
            attendeePosition = (TextView) itemView.findViewById(R.id.matching_app_pending_attendee_position);
            attendeeCompanyName = (TextView) itemView.findViewById(R.id.matching_app_pending_attendee_company);
            appointmentMessage = (TextView) itemView.findViewById(R.id.matching_app_pending_appointment_message);
            cardView = (CardView) itemView.findViewById(R.id.matching_app_pending_cv);
            imageViewPosition = (ImageView) itemView.findViewById(R.id.matching_pending_position_image);
            imageViewDepartment = (ImageView) itemView.findViewById(R.id.matching_pending_department_image);
            imageViewMessage = (ImageView) itemView.findViewById(R.id.matching_pending_message_image);

            rejectPendingAppointment = (TextView) itemView.findViewById(R.id.reject_pending_appointment_tv);
            acceptPendingAppointment = (TextView) itemView.findViewById(R.id.accept_pending_appointment_tv);

            // Reject needs confirmation; only the positive button sends the rejection and changes
            // local state.
            rejectPendingAppointment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage(R.string.confirmation_reject_appointment)
                            .setPositiveButton(mContext.getString(R.string.cofirm_delete), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Network is checked when the user confirms, not when the
                                    // dialog opens.
                                    if (LocalUtil.isNetworkAvailable(mContext)) {
                                        // The position is read while the row still exists. The row
                                        // is later removed from pendingAppointmentObjs by this
                                        // same position, so that list must stay in the same order
                                        // as mMatchingAppointmentObj.
                                        String appointmentId = mMatchingAppointmentObj.get(getAdapterPosition()).appointmentId;
                                        SocialMatchingAppointmentTabFragment.RejectSocialMatchingAppointment(appointmentId, mMatchingAppointmentObj.get(getAdapterPosition()).timeSlotId, mContext);

                                        // Update local variable
                                        for (int i = 0; i < SocialMatchingAppointmentTabFragment.matchingAppointmentObjs.size(); i++) {
                                            // Only the first entry with the same appointment id is
                                            // marked "rejected", so the tab fragment's list agrees
                                            // without reloading.
                                            if (SocialMatchingAppointmentTabFragment.matchingAppointmentObjs.get(i).appointmentId.equals(mMatchingAppointmentObj.get(getAdapterPosition()).appointmentId)) {
                                                SocialMatchingAppointmentTabFragment.matchingAppointmentObjs.get(i).status = "rejected";
                                                break;
                                            }
                                        }

                                        // Remove item from adapter
                                        SocialMatchingAppointmentPendingFragment.pendingAppointmentObjs.remove(getAdapterPosition());
                                        // Update adapter
                                        SocialMatchingAppointmentPendingFragment.mAdapter.notifyDataSetChanged();
                                    } else {
                                        Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            })
                            .setNegativeButton(mContext.getString(R.string.cancel_delete), new DialogInterface.OnClickListener() {
                                // Does nothing besides letting the dialog close, so nothing is
                                // changed.
                                public void onClick(DialogInterface dialog, int id) {
                                    // User cancelled the dialog
                                }
                            });
                    // Create and show the AlertDialog
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            });

            // Accept does not change the appointment here; it starts the time-slot request for the
            // other attendee.
            acceptPendingAppointment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (LocalUtil.isNetworkAvailable(mContext)) {
                        // Stored in the public static field before the request is sent, so the
                        // tapped row stays recorded while the reply is awaited.
                        selectedPos = getAdapterPosition();
                        // Get attendee time slot
                        SocialMatchingAppointmentPendingFragment.SocialMatchingGetTimeSlot(mMatchingAppointmentObj.get(getAdapterPosition()).attendeeId, mContext);
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Holds the accept and reject buttons; onBindViewHolder hides it for outgoing
            // requests.
            actionLayout = (LinearLayout) itemView.findViewById(R.id.matching_appointment_pending_action_layout);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than throwing.
        return mMatchingAppointmentObj != null ? mMatchingAppointmentObj.size() : 0;
    }

    @Override
    public SocialMatchAttendeesViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated without attaching; RecyclerView adds the view itself.
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.social_matching_appointment_pending_cv, viewGroup, false);
        return new SocialMatchAttendeesViewHolder(v);
    }

    @Override
    public void onBindViewHolder(SocialMatchAttendeesViewHolder personalViewHolder, int i) {

        // Only pending appointments are shown
        if (mMatchingAppointmentObj.get(i).status.equals("pending")) {
            // Only "pending" items are filled in. Other items still count in getItemCount, but
            // their card is set to GONE.
            personalViewHolder.cardView.setVisibility(View.VISIBLE);
            // Attach data to ui
            personalViewHolder.attendeeFullName.setText(mMatchingAppointmentObj.get(i).attendeeFullName);
            personalViewHolder.attendeePosition.setText(mMatchingAppointmentObj.get(i).attendeePosition);
            personalViewHolder.attendeeCompanyName.setText(mMatchingAppointmentObj.get(i).attendeeCompanyName);

            // Change dynamic icon color
            if (!EventDetailActivity.themeColor.equals("null")) {
                // The theme colour is applied only when one is set; otherwise the icons keep their
                // current tint.
                personalViewHolder.imageViewPosition.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
                personalViewHolder.imageViewDepartment.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
                personalViewHolder.imageViewMessage.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            }

            // The text "null" marks a missing message, shown as "-".
            if (mMatchingAppointmentObj.get(i).requestorMessage.equals("null")) {
                personalViewHolder.appointmentMessage.setText("-");
            } else {
                personalViewHolder.appointmentMessage.setText(mMatchingAppointmentObj.get(i).requestorMessage);
            }

            // Loads the photo through the shared ImageLoaderRound into the card's image view.
            imageLoader.DisplayImage(mMatchingAppointmentObj.get(i).attendeePhoto, personalViewHolder.imageViewAttendeePhoto, 100);

            // Outgoing requests were sent by the user, so only incoming ones show accept and
            // reject.
            if (mMatchingAppointmentObj.get(i).direction.equals("outgoing")) {
                personalViewHolder.actionLayout.setVisibility(View.GONE);
            } else {
                personalViewHolder.actionLayout.setVisibility(View.VISIBLE);
            }

        } else {
            personalViewHolder.cardView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Only delegates to the superclass; adds no behaviour.
        super.onAttachedToRecyclerView(recyclerView);
    }
}
