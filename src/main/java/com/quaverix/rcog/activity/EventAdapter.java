/*
 * Shows a list of events as cards in a RecyclerView, working on its own copy of the list it is
 * given. Binding fills each card's title, dates, venue and icon, and greys out cards whose end
 * time has already passed. Tapping a card stores the event and attendee ids in shared preferences
 * and opens EventDetailActivity with the event's fields as extras. animateTo brings the copy in
 * line with a new list through removals, then additions, then moves, reporting each change so the
 * RecyclerView can animate it.
 */
package com.quaverix.rcog.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaverix.rcog.LocalVariable;
import com.quaverix.rcog.R;
import com.quaverix.rcog.util.ImageLoader;
import com.quaverix.rcog.util.Utils;
import com.quaverix.rcog.view.AdapterAnimation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class EventAdapter extends RecyclerView.Adapter<EventAdapter.EventViewHolder> {
    /**
     * Read by the inner EventViewHolder in its click listener. Each EventAdapter keeps its own
     * list.
     */
    private List<LocalVariable.eventObj> mEventObj;

    /**
     * Copies the given list, so the removals, insertions and moves done by animateTo change only
     * this adapter's list and never the caller's.
     */
    EventAdapter(List<LocalVariable.eventObj> eventObjs) {
        mEventObj = new ArrayList<>(eventObjs);
    }

    @Override
    public int getItemCount() {
        return mEventObj!=null?mEventObj.size():0;
    }

    @Override
    public EventViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.event_list_view, viewGroup, false);
        return new EventViewHolder(v);
    }

    @Override
    public void onBindViewHolder(EventViewHolder personalViewHolder, int position) {
        personalViewHolder.eventTitle.setText(mEventObj.get(position).eventTitle);
        // Start and end strings have different numbers of leading characters cut off (12 and 10)
        // before Utils reformats them; a string shorter than that throws
        // StringIndexOutOfBoundsException here.
        String convertedStartDateString = Utils.convertDateStringToDateStringWithDay(mEventObj.get(position).eventStartTime.substring(12));
        String convertedEndDateString = Utils.convertDateStringToDateStringWithDay(mEventObj.get(position).eventEndTime.substring(10));
        personalViewHolder.eventStartTime.setText(convertedStartDateString);
        personalViewHolder.eventEndTime.setText(convertedEndDateString);
        personalViewHolder.eventVenue.setText(mEventObj.get(position).eventVenue);
        personalViewHolder.imageLoader.DisplayImage(mEventObj.get(position).eventIconUrl, personalViewHolder.eventIcon
                ,100,personalViewHolder.mContext);
        // The current time is formatted and parsed back with the same pattern, so both sides of
        // the comparison have second precision and the same time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        String currentDateandTime = formatter.format(new Date());
        try {
            // An end time even one second before now compares as less than zero and the card is
            // greyed; one equal to now or later stays white. Both branches set a colour because a
            // recycled holder keeps the colour of the card it showed before.
            if(formatter.parse(mEventObj.get(position).eventEndTime.substring(10)).compareTo(formatter.parse(currentDateandTime)) < 0){
                personalViewHolder.cardView.setCardBackgroundColor(ContextCompat.getColor(personalViewHolder.mContext, R.color.done_text_color_disabled));
            } else {
                personalViewHolder.cardView.setCardBackgroundColor(ContextCompat.getColor(personalViewHolder.mContext,R.color.white));
            }

        } catch (ParseException e) {
            // An end time that does not match the pattern is treated as not yet past, so the card
            // stays white.
            e.printStackTrace();
            personalViewHolder.cardView.setCardBackgroundColor(ContextCompat.getColor(personalViewHolder.mContext,R.color.white));
        }

    }

    @Override
    public void onViewAttachedToWindow(EventViewHolder personalViewHolder) {
        super.onViewAttachedToWindow(personalViewHolder);
        // Runs on every attach, including when a card scrolls back into view, so the entry
        // animation replays each time.
        AdapterAnimation.setAnimationIn(personalViewHolder.cardView, personalViewHolder.mContext);
    }

    /**
     * Being non-static, it sees list changes made by animateTo, because the click listener looks
     * up the item only when the tap happens.
     */
    class EventViewHolder extends RecyclerView.ViewHolder {

        /**
         * Context of the inflated row, used for colours, shared preferences and starting the
         * detail activity.
         */
        Context mContext;

        /**
         * Looks up every view once so that binding does not repeat findViewById, tints the start,
         * end and venue icons with the base colour, and attaches a click listener that lives as
         * long as the holder.
         */
        @SuppressWarnings("deprecation")
        EventViewHolder(View itemView) {
            super(itemView);
            mContext = itemView.getContext();
            imageLoader=new ImageLoader(mContext.getApplicationContext());
            eventTitle = (TextView) itemView.findViewById(R.id.event_title);
            eventStartTime = (TextView) itemView.findViewById(R.id.event_start_time);
            eventEndTime = (TextView) itemView.findViewById(R.id.event_end_time);
            eventVenue = (TextView) itemView.findViewById(R.id.event_venue);
            cardView = (CardView) itemView.findViewById(R.id.event_cv);
            eventIcon = (ImageView) itemView.findViewById(R.id.event_icon_photo);
            startIcon = (ImageView) itemView.findViewById(R.id.event_list_start_time_icon);
            endIcon = (ImageView) itemView.findViewById(R.id.event_list_end_time_icon);
            venueIcon = (ImageView) itemView.findViewById(R.id.event_list_venue_icon);
            startIcon.setColorFilter(ContextCompat.getColor(mContext, R.color.base_color));
            endIcon.setColorFilter(ContextCompat.getColor(mContext, R.color.base_color));
            venueIcon.setColorFilter(ContextCompat.getColor(mContext, R.color.base_color));
            cardView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // NO_POSITION comes back when the item has been removed or the layout
                            // has not caught up with a change; the tap is then ignored instead of
                            // indexing the list with -1.
                            int pos = getAdapterPosition();
                            if (pos == RecyclerView.NO_POSITION) {
                                return;
                            }
                            String eventId = mEventObj.get(pos).eventId;
                            // Each id goes into its own preferences file, with the same string
                            // used as both the file name and the key. apply() writes to disk in
                            // the background, but the in-memory value is visible to later reads at
                            // once, so the detail screen can read it after startActivity.
                            SharedPreferences selectedEventId = mContext.getSharedPreferences(mContext.getString(R.string.quaverix_com_miceapp_selectedEventId), Context.MODE_PRIVATE);
                            SharedPreferences.Editor selectedEventIdEditor = selectedEventId.edit();
                            selectedEventIdEditor.putString(mContext.getString(R.string.quaverix_com_miceapp_selectedEventId), eventId);
                            selectedEventIdEditor.apply();
                            SharedPreferences selectedEventAttendeeId = mContext.getSharedPreferences(mContext.getString(R.string.quaverix_com_miceapp_selectedEventAttendeeId), Context.MODE_PRIVATE);
                            SharedPreferences.Editor selectedEventAttendeeIdEditor = selectedEventAttendeeId.edit();
                            selectedEventAttendeeIdEditor.putString(mContext.getString(R.string.quaverix_com_miceapp_selectedEventAttendeeId),mEventObj.get(pos).eventAttendeeId);
                            selectedEventAttendeeIdEditor.apply();
                            // The event fields go along as extras in addition to the stored
                            // preferences; the function page extra is fixed at "0" for every tap.
                            Intent intent = new Intent(mContext, EventDetailActivity.class);
                            intent.putExtra("com.quaverix.event.selectedEventTitle",mEventObj.get(pos).eventTitle);
                            intent.putExtra("com.quaverix.event.selectedEventId",mEventObj.get(pos).eventId);
                            intent.putExtra("com.quaverix.event.selectedEventIconURL", mEventObj.get(pos).eventIconUrl);
                            intent.putExtra("com.quaverix.event.selectedEventStartTime",mEventObj.get(pos).eventStartTime);
                            intent.putExtra("com.quaverix.event.selectedEventEndTime",mEventObj.get(pos).eventEndTime);
                            intent.putExtra("com.quaverix.event.selectedEventVenue",mEventObj.get(pos).eventVenue);
                            intent.putExtra("com.quaverix.event.selectedEventBanner",mEventObj.get(pos).eventBanner);
                            intent.putExtra("com.quaverix.event.selectedFunctionPage", "0");
                            intent.putExtra("attendeeCode",mEventObj.get(pos).eventAttendeeCode);
                            intent.putExtra("firstName",mEventObj.get(pos).eventAttendeeFirstName);
                            intent.putExtra("middleName",mEventObj.get(pos).eventAttendeeMiddleName);
                            intent.putExtra("lastName",mEventObj.get(pos).eventAttendeeLastName);
                            intent.putExtra("home_page",mEventObj.get(pos).eventHomePage);
                            intent.putExtra("event_website",mEventObj.get(pos).eventWebSite);
                            intent.putExtra("attendee_id",mEventObj.get(pos).eventAttendeeId);
                            intent.putExtra("event_theme_color",mEventObj.get(pos).eventThemeColor);
                            intent.putExtra("eevnt_background_image",mEventObj.get(pos).eventBackgroundImage);
                            mContext.startActivity(intent);
                        }
                    }
            );
        }
        CardView cardView;
        TextView eventTitle;
        TextView eventStartTime;
        TextView eventEndTime;
        TextView eventVenue;
        ImageView eventIcon;
        ImageView startIcon;
        ImageView endIcon;
        ImageView venueIcon;
        ImageLoader imageLoader;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Removes from the list before notifying, so the adapter's count already matches when the
     * RecyclerView reacts.
     */
    private LocalVariable.eventObj removeItem(int position) {
        final LocalVariable.eventObj eventObj = mEventObj.remove(position);
        notifyItemRemoved(position);
        return eventObj;
    }

    private void addItem(int position, LocalVariable.eventObj eventObj) {
        mEventObj.add(position, eventObj);
        notifyItemInserted(position);
    }

    /**
     * Removing and then inserting at toPosition gives the order that notifyItemMoved describes;
     * for example, [A,B,C] moving from 0 to 2 becomes [B,C,A].
     */
    private void moveItem(int fromPosition, int toPosition) {
        final LocalVariable.eventObj eventObj = mEventObj.remove(fromPosition);
        mEventObj.add(toPosition, eventObj);
        notifyItemMoved(fromPosition, toPosition);
    }


    /**
     * Items are matched by equals. Example with old [A,B,C] and new [C,A,D]: removals drop B,
     * giving [A,C]; additions insert D at 2, giving [A,C,D]; moves, working from the end, shift A
     * from 0 to 1, giving [C,A,D].
     */
    public void animateTo(List<LocalVariable.eventObj> eventObjs) {
        applyAndAnimateRemovals(eventObjs);
        applyAndAnimateAdditions(eventObjs);
        applyAndAnimateMovedItems(eventObjs);
    }

    /**
     * Walks from the end so that removing index i does not shift any index still to be visited.
     */
    private void applyAndAnimateRemovals(List<LocalVariable.eventObj> newEventObj) {
        for (int i = mEventObj.size() - 1; i >= 0; i--) {
            final LocalVariable.eventObj eventObj = mEventObj.get(i);
            if (!newEventObj.contains(eventObj)) {
                removeItem(i);
            }
        }
    }

    /**
     * For a new list without duplicates, every earlier item is already present by step i, so the
     * list has at least i items and add(i) stays in range.
     */
    private void applyAndAnimateAdditions(List<LocalVariable.eventObj> newEventObj) {
        for (int i = 0, count = newEventObj.size(); i < count; i++) {
            final LocalVariable.eventObj eventObj = newEventObj.get(i);
            if (!mEventObj.contains(eventObj)) {
                addItem(i, eventObj);
            }
        }
    }

    /**
     * Goes from the last target position down; indexOf finds each item's current spot after the
     * earlier moves, and items that are not found are skipped.
     */
    private void applyAndAnimateMovedItems(List<LocalVariable.eventObj> newEventObjs) {
        for (int toPosition = newEventObjs.size() - 1; toPosition >= 0; toPosition--) {
            final LocalVariable.eventObj eventObj = newEventObjs.get(toPosition);
            final int fromPosition = mEventObj.indexOf(eventObj);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

}
