/*
 * Shows each time slot of a shared list as a card with its date, time and a status coloured green
 * for free or orange for booked. onBindViewHolder picks the look from isFree and hasAttendee. The
 * view holder's listeners read the slot at the holder's current adapter position: a click on a
 * booked slot with an attendee opens a detail fragment, and a tap on a free slot's delete icon
 * asks for confirmation. A confirmed delete with the network available sends the server request
 * through SocialMatchingTimeSlotFragment and removes the slot from the list and the view straight
 * away.
 */
package com.quaverix.rcog.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaverix.rcog.LocalVariable;
import com.quaverix.rcog.R;
import com.quaverix.rcog.service.LocalUtil;

import java.util.ArrayList;

/**
 * The attendee's own social matching time slots: date, time, and whether the slot is free or
 * booked (and with whom). A free slot can be deleted; a booked one opens its detail page
 * (SocialMatchingTimeSlotDetailFragment).
 */
class SocialMatchingTimeSlotAdapter extends RecyclerView.Adapter<SocialMatchingTimeSlotAdapter.TimeSlotViewHolder> {

    /**
     * Compared ignoring case, so "FREE" or "Free" also count as free. Any other status, null
     * included, is treated as booked.
     */
    private static final String statusFree = "free";

    /** The fragment's list itself, so a deleted slot also leaves the duplicate check's list. */
    private final ArrayList<LocalVariable.MatchingTimeSlotobj> mMatchingTimeSlotObjs;

    SocialMatchingTimeSlotAdapter(ArrayList<LocalVariable.MatchingTimeSlotobj> matchingTimeSlotObjs) {
        mMatchingTimeSlotObjs = matchingTimeSlotObjs;
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty instead of failing.
        return mMatchingTimeSlotObjs != null ? mMatchingTimeSlotObjs.size() : 0;
    }

    @Override
    public TimeSlotViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.social_matching_time_slot_cv, viewGroup, false);
        return new TimeSlotViewHolder(v);
    }

    @Override
    public void onBindViewHolder(TimeSlotViewHolder holder, int position) {
        LocalVariable.MatchingTimeSlotobj timeSlot = mMatchingTimeSlotObjs.get(position);
        holder.textViewDate.setText(timeSlot.timeSlotDate);
        holder.textViewTime.setText(timeSlot.timeSlotTime);
        // Holders are recycled, so both branches set the attendee line's and the delete icon's
        // visibility every time. A holder last bound to a booked slot would otherwise keep its
        // hidden delete icon.
        if (isFree(timeSlot)) {
            holder.textViewStatus.setText(holder.mContext.getString(R.string.social_matching_time_slot_free));
            holder.textViewStatus.setTextColor(ContextCompat.getColor(holder.mContext, R.color.forest_green));
            holder.textViewAttendee.setVisibility(View.GONE);
            holder.imageViewDelete.setVisibility(View.VISIBLE);
        } else {
            holder.textViewStatus.setText(holder.mContext.getString(R.string.social_matching_time_slot_booked));
            holder.textViewStatus.setTextColor(ContextCompat.getColor(holder.mContext, R.color.orange));
            // A booked slot with no usable attendee still shows as booked, only without the name
            // line.
            if (hasAttendee(timeSlot)) {
                holder.textViewAttendee.setVisibility(View.VISIBLE);
                holder.textViewAttendee.setText(timeSlot.attendeeFullName);
            } else {
                holder.textViewAttendee.setVisibility(View.GONE);
            }
            holder.imageViewDelete.setVisibility(View.GONE);
        }
    }

    private static boolean isFree(LocalVariable.MatchingTimeSlotobj timeSlot) {
        return statusFree.equalsIgnoreCase(timeSlot.timeSlotStatus);
    }

    private static boolean hasAttendee(LocalVariable.MatchingTimeSlotobj timeSlot) {
        // An id holding the literal text "null" counts as no attendee, as does a missing or empty
        // name. Both the card click and the binding use this test, so a slot shows a name exactly
        // when it can open its detail page.
        return timeSlot.attendeeId != null && !timeSlot.attendeeId.equals("null")
                && timeSlot.attendeeFullName != null && timeSlot.attendeeFullName.length() > 0;
    }

    class TimeSlotViewHolder extends RecyclerView.ViewHolder {
        final Context mContext;
        final CardView cardView;
        final TextView textViewDate, textViewTime, textViewStatus, textViewAttendee;
        final ImageView imageViewDelete;

        TimeSlotViewHolder(View itemView) {
            super(itemView);
            // Kept for string and colour lookups, the delete dialog, toasts and finding the
            // hosting activity.
            mContext = itemView.getContext();
            cardView = (CardView) itemView.findViewById(R.id.matching_time_slot_cv);
            textViewDate = (TextView) itemView.findViewById(R.id.matching_time_slot_date_tv);
            textViewTime = (TextView) itemView.findViewById(R.id.matching_time_slot_time_tv);
            textViewStatus = (TextView) itemView.findViewById(R.id.matching_time_slot_status_tv);
            textViewAttendee = (TextView) itemView.findViewById(R.id.matching_time_slot_attendee_tv);
            imageViewDelete = (ImageView) itemView.findViewById(R.id.matching_time_slot_delete_icon);

            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time, not at bind time, so it still points at
                    // the right slot after earlier removals. NO_POSITION means the item is gone or
                    // the layout is pending, and the click is then ignored.
                    int pos = getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) {
                        return;
                    }
                    LocalVariable.MatchingTimeSlotobj timeSlot = mMatchingTimeSlotObjs.get(pos);
                    // Clicks on free slots, or on booked slots without an attendee, do nothing.
                    if (!isFree(timeSlot) && hasAttendee(timeSlot)) {
                        showTimeSlotDetail(timeSlot);
                    }
                }
            });

            imageViewDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION) {
                        confirmDelete(mMatchingTimeSlotObjs.get(pos));
                    }
                }
            });
        }

        private void showTimeSlotDetail(LocalVariable.MatchingTimeSlotobj timeSlot) {
            // The view's context may wrap the activity. If no activity is found there is no
            // fragment manager, and the click is ignored.
            Activity activity = getActivity(mContext);
            if (activity == null) {
                return;
            }
            Fragment detailFragment = new SocialMatchingTimeSlotDetailFragment();
            Bundle args = new Bundle();
            // The whole slot goes to the detail page as a Serializable under this key, so the
            // detail fragment must read the same key.
            args.putSerializable("com.quaverix.event.TIME_SLOT_DETAIL_OBJECT", timeSlot);
            detailFragment.setArguments(args);
            // Back returns to the time slot list.
            activity.getFragmentManager().beginTransaction()
                    .replace(R.id.event_detail_fragment_container, detailFragment)
                    .addToBackStack(null)
                    .commit();
        }

        /**
         * The message is the delete prompt, a line break, then the slot, e.g. "<prompt>\n<date>
         * <time>".
         */
        private void confirmDelete(final LocalVariable.MatchingTimeSlotobj timeSlot) {
            new AlertDialog.Builder(mContext)
                    .setMessage(mContext.getString(R.string.social_matching_delete_time_slot)
                            + "\n" + timeSlot.timeSlotDate + " " + timeSlot.timeSlotTime)
                    .setPositiveButton(mContext.getString(R.string.cofirm_delete), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Offline, nothing is sent and the list stays unchanged; only a toast
                            // is shown.
                            if (LocalUtil.isNetworkAvailable(mContext)) {
                                // The fragment's receiver shows whether the server deleted it.
                                SocialMatchingTimeSlotFragment.MatchingDeleteTimeSlot(timeSlot.timeSlotId, mContext);
                                // The position is looked up again rather than captured, because
                                // the list may have changed while the dialog was open. A result of
                                // -1 (already gone) skips the removal.
                                int pos = mMatchingTimeSlotObjs.indexOf(timeSlot);
                                if (pos >= 0) {
                                    mMatchingTimeSlotObjs.remove(pos);
                                    notifyItemRemoved(pos);
                                }
                            } else {
                                Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                            }
                        }
                    })
                    .setNegativeButton(mContext.getString(R.string.cancel_delete), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelling only dismisses the dialog; the slot stays.
                            dialog.cancel();
                        }
                    })
                    .show();
        }
    }

    /** The activity a view's context belongs to, or null. */
    private static Activity getActivity(Context context) {
        // Walks down the chain of wrappers: each level is checked for being an Activity before
        // unwrapping to its base context. A context that is not a wrapper ends the walk with null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
