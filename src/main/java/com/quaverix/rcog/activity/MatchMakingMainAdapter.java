/*
 * Shows match-making attendees as cards in a RecyclerView. Tapping a card opens a dialog with a
 * two-page ViewPager, built by MatchMakingPopUpPagerAdapter, and a dot indicator. The attendee
 * list, event id, viewer's attendee id, activity and the indicator dots are static fields, so the
 * static dialog helpers read whatever the most recently constructed adapter and the most recently
 * opened dialog stored. The list is copied on construction and then reshaped by animateTo, which
 * runs removals, additions and moves in that order so each notify call matches the list as it
 * stands at that moment. Tapping a card publishes the attendee to MatchMakingFragment2 and loads
 * its appointments from the local database, and the dialog's send area asks MatchMakingFragment2
 * for time slots.
 */
package com.quaverix.rcog.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaverix.rcog.LocalVariable.matchMakingAppointmentObj;
import com.quaverix.rcog.LocalVariable.matchMakingAttendeeObj;
import com.quaverix.rcog.R;
import com.quaverix.rcog.service.LocalUtil;
import com.quaverix.rcog.storage.MatchAttendeeDBAdapter;
import com.quaverix.rcog.util.ImageLoaderRound;

import java.util.ArrayList;
import java.util.List;

class MatchMakingMainAdapter extends RecyclerView.Adapter<MatchMakingMainAdapter.ViewHolder> {
    /**
     * Shared by every instance and by the static dialog methods; it holds the adapter's own copy,
     * so changes made by animateTo never reach the caller's list.
     */
    private static List<matchMakingAttendeeObj> mMatchMakingAttendeeObjs;
    private static String selectedEventId;
    private static String attendeeId;
    private static Activity activity;

    /**
     * Set by setupIndicator for the dialog opened last and read by that dialog's page-change
     * listener; dots[i] is the indicator image for pager page i.
     */
    private static int dotsCount;
    private static ImageView[] dots;

    /**
     * The copy into a new ArrayList is needed because removeItem, addItem and moveItem change the
     * list in place; the other arguments overwrite the static fields, replacing values left by any
     * earlier adapter.
     */
    MatchMakingMainAdapter(List<matchMakingAttendeeObj> matchMakingAttendeeObj, String eventId, Activity activity, String id) {
        this.mMatchMakingAttendeeObjs = new ArrayList<>(matchMakingAttendeeObj);
        selectedEventId = eventId;
        this.activity = activity;
        attendeeId = id;
    }

    @Override
    public MatchMakingMainAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the card to its parent itself.
        View currentLayout = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.match_matching_cv, viewGroup, false);
        MatchMakingMainAdapter.ViewHolder vh = new MatchMakingMainAdapter.ViewHolder(currentLayout);

        return vh;
    }

    @Override
    public void onBindViewHolder(final MatchMakingMainAdapter.ViewHolder personalViewHolder, final int i) {
        String attendeeFullName = LocalUtil.getFullName(mMatchMakingAttendeeObjs.get(i).salutation, mMatchMakingAttendeeObjs.get(i).firstName, mMatchMakingAttendeeObjs.get(i).middleName, mMatchMakingAttendeeObjs.get(i).lastName);
        personalViewHolder.attendeeName.setText(attendeeFullName);

        personalViewHolder.attedeeBadgeName.setVisibility(View.GONE);

        // A field holding the text "null" counts as absent and its view is collapsed with GONE;
        // VISIBLE is set again in the other branch because a recycled holder may have been hidden
        // by an earlier binding.
        if (mMatchMakingAttendeeObjs.get(i).title.equals("null")) {
            personalViewHolder.attendeePositionName.setVisibility(View.GONE);
        } else {
            personalViewHolder.attendeePositionName.setVisibility(View.VISIBLE);
            personalViewHolder.attendeePositionName.setText(Html.fromHtml(mMatchMakingAttendeeObjs.get(i).title));
        }

        if (mMatchMakingAttendeeObjs.get(i).companyName.equals("null")) {
            personalViewHolder.attendeeCompanyName.setVisibility(View.GONE);
        } else {
            personalViewHolder.attendeeCompanyName.setVisibility(View.VISIBLE);
            personalViewHolder.attendeeCompanyName.setText(Html.fromHtml(mMatchMakingAttendeeObjs.get(i).companyName));
        }

        // With no photo the placeholder drawable is set explicitly, which also replaces any image
        // left on a recycled holder.
        if (mMatchMakingAttendeeObjs.get(i).photoURL.equals("null")) {
            personalViewHolder.attendeePhoto.setImageDrawable(ContextCompat.getDrawable(personalViewHolder.mContext, R.drawable.contact_name));
        } else {
            personalViewHolder.imageLoader.DisplayImage(mMatchMakingAttendeeObjs.get(i).photoURL, personalViewHolder.attendeePhoto, 100);
        }

        // Tints both icons with the event theme colour when one is set; Color.parseColor throws
        // IllegalArgumentException for a string it cannot parse, so themeColor must be a
        // #RRGGBB-style value or a known colour name.
        if (!EventDetailActivity.themeColor.equals("null")) {
            personalViewHolder.imageViewCompany.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            personalViewHolder.imageViewPosition.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 while the static list is null.
        return mMatchMakingAttendeeObjs == null ? 0 : mMatchMakingAttendeeObjs.size();
    }

    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Caches the card's child views and its own ImageLoaderRound; the click listener is attached
     * once here, so it reads the holder's current position at click time instead of capturing the
     * index it was bound with.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView attendeeName;
        final TextView attedeeBadgeName;
        final ImageView attendeePhoto;
        final TextView attendeeCompanyName;
        final TextView attendeePositionName;
        final CardView cardView;
        final ImageLoaderRound imageLoader;
        final Context mContext;
        final ImageView imageViewPosition;
        final ImageView imageViewCompany;

        ViewHolder(View v) {
            super(v);

            mContext = v.getContext();
            imageLoader = new ImageLoaderRound(mContext.getApplicationContext());
            // initial all layout component
            attendeeName = (TextView) v.findViewById(R.id.match_matching_attendee_full_name);
            attendeePhoto = (ImageView) v.findViewById(R.id.match_matching_attendee_photo);
            attedeeBadgeName = (TextView) v.findViewById(R.id.match_matching_attendee_badge);
            attendeeCompanyName = (TextView) v.findViewById(R.id.match_matching_attendee_comapny);
            attendeePositionName = (TextView) v.findViewById(R.id.match_making_matching_attendee_position);

            cardView = (CardView) v.findViewById(R.id.match_matching_cv);
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition follows moves made by animateTo; it is read twice, once
                    // to publish the attendee to MatchMakingFragment2 and once to open the dialog,
                    // and both reads name the same entry.
                    MatchMakingFragment2.selectedMatchMakingAttendeeObj = mMatchMakingAttendeeObjs.get(getAdapterPosition());
                    showAttendeeDetail(getAdapterPosition(), mContext);
                }
            });

            imageViewPosition = (ImageView) v.findViewById(R.id.match_matching_main_position_image);
            imageViewCompany = (ImageView) v.findViewById(R.id.match_matching_main_department_image);
        }
    }

    /**
     * Each mutator changes the list first and then fires the matching notify call, so RecyclerView
     * animates one change against a list whose size is already current.
     */
    private matchMakingAttendeeObj removeItem(int position) {
        final matchMakingAttendeeObj model = mMatchMakingAttendeeObjs.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    private void addItem(int position, matchMakingAttendeeObj model) {
        mMatchMakingAttendeeObjs.add(position, model);
        notifyItemInserted(position);
    }

    private void moveItem(int fromPosition, int toPosition) {
        final matchMakingAttendeeObj model = mMatchMakingAttendeeObjs.remove(fromPosition);
        mMatchMakingAttendeeObjs.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Order matters: removals leave only kept items, additions insert new ones at their target
     * index, and moves reorder what remains. Example: current [A,B,C] and new [C,A]; the removal
     * pass drops B, giving [A,C]; nothing is added; the move pass at index 1 finds A at 0 and
     * moves it, giving [C,A]; at index 0 C is already in place.
     */
    public void animateTo(List<matchMakingAttendeeObj> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    private void applyAndAnimateRemovals(List<matchMakingAttendeeObj> newModels) {
        // Walking backwards keeps the indexes of the items not yet visited valid after each
        // removal; contains relies on matchMakingAttendeeObj equality.
        for (int i = mMatchMakingAttendeeObjs.size() - 1; i >= 0; i--) {
            final matchMakingAttendeeObj model = mMatchMakingAttendeeObjs.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }


    private void applyAndAnimateAdditions(List<matchMakingAttendeeObj> newModels) {
        // Inserting at i, the model's index in the new list, depends on the removal pass having
        // already run; items already present are left for the move pass.
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final matchMakingAttendeeObj model = newModels.get(i);
            if (!mMatchMakingAttendeeObjs.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<matchMakingAttendeeObj> newModels) {
        // Finds each model's current index with indexOf and moves it to its index in the new list;
        // a result of -1 (not present) is skipped.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final matchMakingAttendeeObj model = newModels.get(toPosition);
            final int fromPosition = mMatchMakingAttendeeObjs.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    /**
     * Builds a new dialog on each tap from the attendee at selectedPos, that attendee's
     * appointments from getAttendeeSchedule, and a two-page pager; setupIndicator creates the dots
     * before the listener that updates them is added.
     */
    private static void showAttendeeDetail(final int selectedPos, final Context mContext) {
        // retrieve selected attendee object
        final matchMakingAttendeeObj matchMakingAttendeeObj = mMatchMakingAttendeeObjs.get(selectedPos);

        // retrieve list of appointment
        final ArrayList<matchMakingAppointmentObj> appointmentObjs = getAttendeeSchedule(matchMakingAttendeeObj, mContext);

        //prepare the alert box
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        // The parent is null because the AlertDialog supplies the container for the view.
        View promptsView = layoutInflater.inflate(R.layout.pop_social_matching_attendee_detail, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setView(promptsView);

        // Matching send area
        final LinearLayout sendLayout = (LinearLayout) promptsView.findViewById(R.id.pop_social_matching_send_layout);

        final LinearLayout linearLayoutDot = (LinearLayout) promptsView.findViewById(R.id.viewPagerCountDots);
        ViewPager viewPager = (ViewPager) promptsView.findViewById(R.id.pager_introduction);
        MatchMakingPopUpPagerAdapter adapter = new MatchMakingPopUpPagerAdapter(mContext, matchMakingAttendeeObj, appointmentObjs, activity);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        setupIndicator(linearLayoutDot, adapter, mContext);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Resets every dot to unselected, then marks only the dot for the new page; it
                // uses the static dots array, so it always changes the dots of the most recently
                // opened dialog.
                for (int i = 0; i < dotsCount; i++) {
                    dots[i].setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.nonselecteditem_dot));
                }
                dots[position].setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.selecteditem_dot));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The send area takes the event theme colour when one is set, otherwise the forest_green
        // resource.
        if (!EventDetailActivity.themeColor.equals("null")) {
            sendLayout.setBackgroundColor(Color.parseColor(EventDetailActivity.themeColor));
        } else {
            sendLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.forest_green));
        }

        alertDialogBuilder
                .setCancelable(true);

        // create alert dialog
        final AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();

        // matching send button onclicked
        sendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // check network connection
                if (LocalUtil.isNetworkAvailable(mContext)) {
                    // request timeslot before send
                    requestAppointmentTimeSlot(matchMakingAttendeeObj, mContext);
                    // The dialog is dismissed only after the time-slot request is issued; with no
                    // network it stays open and a toast is shown instead.
                    alertDialog.dismiss();
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private static void setupIndicator(LinearLayout pager_indicator, MatchMakingPopUpPagerAdapter mAdapter, Context mContext) {

        // One dot per pager page; the pager adapter reports 2 pages, so two dots are added to the
        // indicator layout.
        dotsCount = mAdapter.getCount();
        dots = new ImageView[dotsCount];

        for (int i = 0; i < dotsCount; i++) {
            dots[i] = new ImageView(mContext);
            dots[i].setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.nonselecteditem_dot));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            // Margins are in pixels, leaving 4px on each side of every dot.
            params.setMargins(4, 0, 4, 0);

            pager_indicator.addView(dots[i], params);
        }

        // Marks the first dot so the indicator matches setCurrentItem(0).
        dots[0].setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.selecteditem_dot));
    }

    /**
     * Reads the attendee's appointment rows, then looks up each row's time slot by the slot id in
     * column 5; rows whose slot lookup returns nothing are left out. The result is an empty list
     * when the attendee has no appointments.
     */
    private static ArrayList<matchMakingAppointmentObj> getAttendeeSchedule(matchMakingAttendeeObj matchMakingAttendeeObj, Context mContext) {
        ArrayList<matchMakingAppointmentObj> matchMakingAppointmentObjs = new ArrayList<>();
        Cursor cursor;
        Cursor cursor_time_slot;
        MatchAttendeeDBAdapter matchAttendeeDBAdapter = new MatchAttendeeDBAdapter(mContext);
        matchAttendeeDBAdapter.open();
        matchMakingAppointmentObj matchMakingAppointmentObj;

        cursor = matchAttendeeDBAdapter.getMatchAppointmentRowByAttendeeId(matchMakingAttendeeObj.id);
        if (cursor.moveToFirst()) {
            do {
                String slotId = cursor.getString(5);
                cursor_time_slot = matchAttendeeDBAdapter.getMatchTimeSlotRowBySlotId(slotId);
                if (cursor_time_slot.moveToFirst()) {
                    // Columns 1 to 4 and 6 come from the appointment row and columns 3 to 5 from
                    // the slot row; the name is rebuilt from the attendee object, not read from
                    // the table.
                    matchMakingAppointmentObj = new matchMakingAppointmentObj(
                            cursor.getString(1),
                            cursor.getString(2),
                            LocalUtil.getFullName(matchMakingAttendeeObj.salutation, matchMakingAttendeeObj.firstName, matchMakingAttendeeObj.middleName, matchMakingAttendeeObj.lastName), // full name
                            slotId, // meeting slot id
                            cursor_time_slot.getString(3),
                            cursor_time_slot.getString(4),
                            cursor_time_slot.getString(5),
                            cursor.getString(3),
                            cursor.getString(4),
                            cursor.getString(6)
                    );

                    matchMakingAppointmentObjs.add(matchMakingAppointmentObj);
                }
                // Each slot cursor is closed inside the loop, before the next row opens another
                // one.
                cursor_time_slot.close();
            } while (cursor.moveToNext());
        }
        cursor.close();
        // The database adapter is closed only after both cursors have been closed.
        matchAttendeeDBAdapter.close();

        return matchMakingAppointmentObjs;
    }

    private static void requestAppointmentTimeSlot(matchMakingAttendeeObj mMatchMakingAttendeeObj, Context mContext) {
        // Sends the viewer's id (attendeeId), the tapped attendee's id and the event id, all read
        // from the static fields the constructor set.
        MatchMakingFragment2.matchMakingGetTimeSlot(attendeeId, mMatchMakingAttendeeObj.id, selectedEventId, mContext);
    }
}
