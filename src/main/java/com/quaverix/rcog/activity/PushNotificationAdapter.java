/*
 * Lists push notifications in a RecyclerView and opens one in a detail fragment when its card is
 * tapped. The list sits in a static field so the static getObject and updateAdapter can reach it
 * without an adapter instance. Binding shows the title, a tag-stripped preview of the content and
 * a formatted timestamp, with unread items on a light yellow card. A tap turns the card white,
 * calls PushNotificationFragment.updateAdapterStatus with the position, and then replaces the
 * event detail container with PushNotificationDetailFragment.
 */
package com.quaverix.rcog.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaverix.rcog.LocalVariable;
import com.quaverix.rcog.R;
import com.quaverix.rcog.util.Utils;

import java.util.List;

class PushNotificationAdapter extends RecyclerView.Adapter<PushNotificationAdapter.MessageViewHolder> {
    /**
     * Shared by all instances, so each new adapter replaces the list every holder and static
     * method reads. While it is null, getItemCount reports 0.
     */
    private static List<LocalVariable.pushNotificationObj> mPushNotificationObj = null;

    PushNotificationAdapter(List<LocalVariable.pushNotificationObj> input) {
        mPushNotificationObj = input;
    }

    static class MessageViewHolder extends RecyclerView.ViewHolder {
        /**
         * The item view's context. The click handler casts it to Activity to reach the fragment
         * manager.
         */
        final Context mContext;
        final TextView messageTitle;
        final TextView messageDescription;
        final TextView messageTimeStamp;
        final CardView cardView;

        MessageViewHolder(View itemView) {
            super(itemView);
            mContext = itemView.getContext();
            messageTitle = (TextView) itemView.findViewById(R.id.push_notification_title);
            messageDescription = (TextView) itemView.findViewById(R.id.push_notification_description);
            messageTimeStamp = (TextView) itemView.findViewById(R.id.push_notification_time_stamp);
            cardView = (CardView) itemView.findViewById(R.id.push_notification_cv);
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION is reported when the holder is being removed or a layout is
                    // pending, so returning here avoids indexing the list with -1.
                    int pos = getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // Whitens the card at once so the tap shows as read before the status update
                    // comes back through updateAdapterStatus.
                    cardView.setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
                    PushNotificationFragment.updateAdapterStatus(pos, mContext);
                    String selectedNotificationId = mPushNotificationObj.get(getAdapterPosition()).notificationId;
                    Fragment notificationDetailFragment = new PushNotificationDetailFragment();
                    Bundle argsForNotificationDetail = new Bundle();
                    argsForNotificationDetail.putString("selectedNotificationId", selectedNotificationId);
                    // The key "selectedNotificationId" must match the one the detail fragment
                    // reads in onCreate. The transaction below adds to the back stack so Back
                    // returns to this list.
                    notificationDetailFragment.setArguments(argsForNotificationDetail);
                    ((Activity) mContext).getFragmentManager().beginTransaction()
                            .replace(R.id.event_detail_fragment_container, notificationDetailFragment)
                            .addToBackStack(null)
                            .commit();
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        if (mPushNotificationObj != null) {
            return mPushNotificationObj.size();
        } else {
            return 0;
        }
    }


    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.push_notification_cv, viewGroup, false);
        return new MessageViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MessageViewHolder personalViewHolder, int position) {
        // Only the title goes through Html.fromHtml as is; the content is cleaned first.
        personalViewHolder.messageTitle.setText(Html.fromHtml(mPushNotificationObj.get(position).title));
        // The first pattern strips complete tags within a line and the second strips a tag broken
        // by a newline. replaceFirst then drops everything up to the first remaining ">". Finally
        // &nbsp; and &amp; become spaces. For example, "<p>Hi &amp; bye</p>" becomes " Hi   bye ".
        String html = mPushNotificationObj.get(position).content.replaceAll("<(.*?)\\>", " ").replaceAll("<(.*?)\\\n", " ").replaceFirst("(.*?)\\>", " ").replaceAll("&nbsp;", " ").replaceAll("&amp;", " ");
        personalViewHolder.messageDescription.setText(Html.fromHtml(html));
        // The timestamp string is converted by Utils into a date string that includes the day.
        String convertedTime = Utils.convertDateStringToDateStringWithDay(mPushNotificationObj.get(position).timestamp);
        personalViewHolder.messageTimeStamp.setText(Html.fromHtml(convertedTime));
        // Only the exact status "unread" gets light yellow, and any other value shows white. Both
        // branches set a colour because a recycled holder keeps the colour it was last given.
        if (mPushNotificationObj.get(position).status.equals("unread")) {
            personalViewHolder.cardView.setCardBackgroundColor(ContextCompat.getColor(personalViewHolder.mContext, R.color.lightYellow));
        } else {
            personalViewHolder.cardView.setCardBackgroundColor(ContextCompat.getColor(personalViewHolder.mContext, R.color.white));
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onViewAttachedToWindow(MessageViewHolder personalViewHolder) {
        super.onViewAttachedToWindow(personalViewHolder);
    }

    /**
     * Builds a new pushNotificationObj from the five fields of the entry at pos, in the order id,
     * title, content, status, timestamp. Replacing fields on the result does not alter the list
     * entry.
     */
    static LocalVariable.pushNotificationObj getObject(int pos) {
        String id = mPushNotificationObj.get(pos).notificationId;
        String title = mPushNotificationObj.get(pos).title;
        String content = mPushNotificationObj.get(pos).content;
        String status = mPushNotificationObj.get(pos).status;
        String timstamp = mPushNotificationObj.get(pos).timestamp;
        return new LocalVariable.pushNotificationObj(id, title, content, status, timstamp);
    }

    /**
     * Copies only the status from newObject into the existing entry and ignores its other fields.
     * It does not notify the RecyclerView, so the row's colour changes only once the row is
     * rebound.
     */
    static void updateAdapter(int pos, LocalVariable.pushNotificationObj newObject) {
        mPushNotificationObj.get(pos).status = newObject.status;
    }
}
