/*
 * Binds a list of social-matching attendees to cards in a RecyclerView and opens a detail dialog
 * when a card is tapped. Text fields holding the literal string "null" are treated as absent:
 * their rows are hidden, a missing photo becomes a round initials badge, and a missing badge name
 * adds a 10dp gap under the name instead. The dialog's send area posts a message to the tapped
 * attendee through SocialMatchingFragment when a network is available. animateTo brings the held
 * list in line with a new one through removals, insertions and moves, each reported to the
 * RecyclerView so the changes animate.
 */
package com.quaverix.rcog.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amulyakhare.textdrawable.TextDrawable;
import com.quaverix.rcog.LocalVariable;
import com.quaverix.rcog.R;
import com.quaverix.rcog.service.LocalUtil;
import com.quaverix.rcog.util.ImageLoaderRound;

import java.util.ArrayList;
import java.util.List;

class SocialMatchingAdapter
        extends RecyclerView.Adapter<SocialMatchingAdapter.SocialMatchAttendeesViewHolder> {

    /**
     * Static, so every adapter instance and every view holder share one list; the constructor
     * replaces it and the animate methods edit it in place.
     */
    private static List<LocalVariable.SocialMatchingAttendeesObj> mSocialMatchingAttendeeObj;
    /**
     * Also static; each view holder constructor reassigns it and onBindViewHolder uses it, so
     * binding goes through the loader built by the most recently created holder.
     */
    private static ImageLoaderRound imageLoaderRound;
    private static final String addedItem = "true";
    private static final String removedItem = "false";

    // member constructor
    SocialMatchingAdapter(List<LocalVariable.SocialMatchingAttendeesObj> socialMatchingAttendeesObjs){
        // The input is copied so the removals, insertions and moves done by animateTo change only
        // this copy, never the caller's list.
        mSocialMatchingAttendeeObj = new ArrayList<>(socialMatchingAttendeesObjs);
    }

    @Override
    public int getItemCount() {
        // Returns 0 while no list has been assigned.
        return mSocialMatchingAttendeeObj!=null? mSocialMatchingAttendeeObj.size() : 0;
    }

    @Override
    public SocialMatchAttendeesViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // inflate social matching cv layout
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.social_matching_cv, viewGroup, false);
        return new SocialMatchAttendeesViewHolder(v);
    }

    @Override
    public void onBindViewHolder(SocialMatchAttendeesViewHolder personalViewHolder, int position) {

        personalViewHolder.attendeeFullName.setText(mSocialMatchingAttendeeObj.get(position).attendeeFullName);
        // Company, position and photo are compared with equals, so each must be a non-null String;
        // the text "null" marks a missing value.
        if(mSocialMatchingAttendeeObj.get(position).attendeeCompanyName.equals("null")){
            personalViewHolder.linearLayoutCompany.setVisibility(View.GONE);
        }
        else {
            personalViewHolder.linearLayoutCompany.setVisibility(View.VISIBLE);
            personalViewHolder.attendeeCompany.setText(mSocialMatchingAttendeeObj.get(position).attendeeCompanyName);
        }
        if(mSocialMatchingAttendeeObj.get(position).attendeePosition.equals("null")){
            personalViewHolder.linearLayoutPosition.setVisibility(View.GONE);
        }
        else{
            personalViewHolder.linearLayoutPosition.setVisibility(View.VISIBLE);
            personalViewHolder.attendeePosition.setText(mSocialMatchingAttendeeObj.get(position).attendeePosition);
        }
        if(mSocialMatchingAttendeeObj.get(position).attendeePhoto.equals("null")){
            String nameShortForm = "";
            String trimedFirstName = mSocialMatchingAttendeeObj.get(position).attendeeFirstName.trim();
            String trimedLastName = mSocialMatchingAttendeeObj.get(position).attendeeLastName.trim();
            // Initials take the first character of each trimmed name part, e.g. " Ann " and "Lee"
            // give "AL"; a blank part adds nothing.
            if(trimedFirstName.length()>0) nameShortForm = trimedFirstName.substring(0,1);
            if(trimedLastName.length()>0) nameShortForm = nameShortForm+trimedLastName.substring(0,1);
            TextDrawable drawable = TextDrawable.builder()
                    .buildRound(nameShortForm, ContextCompat.getColor(personalViewHolder.mContext, R.color.grey));
            personalViewHolder.attendeePhoto.setImageDrawable(drawable);
        }else {
            // Photos are requested at size 100 for the card, while the dialog asks for 512.
            imageLoaderRound.DisplayImage(mSocialMatchingAttendeeObj.get(position).attendeePhoto, personalViewHolder.attendeePhoto, 100);
        }
        // set icon color
        if(!EventDetailActivity.themeColor.equals("null")){
            // themeColor must be a string Color.parseColor accepts, such as "#RRGGBB"; when it is
            // "null" no tint is applied to the icons.
            personalViewHolder.imageViewPosition.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            personalViewHolder.imageViewDepartment.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
        }

        // set social matching attendees badge name
        if(mSocialMatchingAttendeeObj.get(position).badgeName.equals("null")){
            personalViewHolder.attendeeBadge.setVisibility(View.GONE);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            // 10dp is converted to pixels for the screen density and truncated to int, e.g. a
            // density of 1.5 gives 15 px.
            int px = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,10, personalViewHolder.mContext.getResources().getDisplayMetrics());
            params.setMargins(0, 0, 0, px);
            personalViewHolder.attendeeFullName.setLayoutParams(params);
        }
        else{
            personalViewHolder.attendeeBadge.setVisibility(View.VISIBLE);
            personalViewHolder.attendeeBadge.setText(mSocialMatchingAttendeeObj.get(position).badgeName);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            // The margin is set back to zero because a recycled holder may still carry the 10dp
            // margin from an earlier item without a badge.
            params.setMargins(0, 0, 0, 0);
            personalViewHolder.attendeeFullName.setLayoutParams(params);
        }
    }

    @Override
    public void onViewAttachedToWindow(SocialMatchAttendeesViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView){
        super.onAttachedToRecyclerView(recyclerView);
    }

    // holds the views of one attendee card; a click on the card opens the attendee detail dialog
    static class SocialMatchAttendeesViewHolder extends RecyclerView.ViewHolder {
        // UI
        final ImageView attendeePhoto;
        final TextView attendeeFullName, attendeeCompany, attendeePosition, attendeeBadge;
        final CardView cardView;
        final ImageView imageViewPosition, imageViewDepartment;
        final LinearLayout linearLayoutCompany, linearLayoutPosition;

        final Context mContext;

        SocialMatchAttendeesViewHolder(View itemView) {
            super(itemView);
            mContext = itemView.getContext();
            // Each new holder overwrites the shared static loader, so it is in place before
            // onBindViewHolder runs for that holder.
            imageLoaderRound = new ImageLoaderRound(mContext);
            attendeePhoto = (ImageView)itemView.findViewById(R.id.social_matching_attendee_photo);
            attendeeFullName = (TextView)itemView.findViewById(R.id.social_matching_attendee_full_name);
            attendeeCompany = (TextView)itemView.findViewById(R.id.social_matching_attendee_comapny);
            attendeePosition = (TextView)itemView.findViewById(R.id.social_matching_attendee_position);
            cardView = (CardView)itemView.findViewById(R.id.social_matching_cv);
            imageViewDepartment = (ImageView)itemView.findViewById(R.id.matching_main_department_image);
            imageViewPosition = (ImageView)itemView.findViewById(R.id.matching_main_position_image);
            attendeeBadge = (TextView)itemView.findViewById(R.id.social_matching_attendee_badge);
            linearLayoutCompany = (LinearLayout)itemView.findViewById(R.id.social_matching_company_layout);
            linearLayoutPosition = (LinearLayout)itemView.findViewById(R.id.social_matching_list_position_layout);

            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The attendee is read from the shared list at the card's adapter position at
                    // tap time, not at bind time.
                    final LocalVariable.SocialMatchingAttendeesObj obj = mSocialMatchingAttendeeObj.get(getAdapterPosition());

                    LayoutInflater li = LayoutInflater.from(mContext);
                    // Inflated with a null parent because the view is handed to the dialog
                    // builder, which provides the window.
                    View promptsView = li.inflate(R.layout.pop_social_matching_attendee_detail_old, null);

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
                    alertDialogBuilder.setView(promptsView);
                    TextView textViewName = (TextView) promptsView.findViewById(R.id.attendee_name_text_view);
                    TextView textViewPosition = (TextView) promptsView.findViewById(R.id.attendee_position_text_view);
                    TextView textViewCompany = (TextView) promptsView.findViewById(R.id.attendee_company_text_view);
                    TextView textViewEmail = (TextView) promptsView.findViewById(R.id.attendee_email_text_view);
                    ImageView imageViewPhoto = (ImageView) promptsView.findViewById(R.id.attendee_photo_image_view);
                    // This local loader shadows the static field, so the dialog's image load does
                    // not go through the list's loader.
                    ImageLoaderRound imageLoaderRound = new ImageLoaderRound(mContext);
                    final EditText editText = (EditText) promptsView.findViewById(R.id.pop_social_matching_message_editText);
                    final LinearLayout sendLayout = (LinearLayout) promptsView.findViewById(R.id.pop_social_matching_send_layout);
                    TextView textViewBadge = (TextView) promptsView.findViewById(R.id.attendee_badge_text_view);

                    textViewName.setText(obj.attendeeFullName);
                    if(obj.attendeeCompanyName.equals("null")){
                        textViewCompany.setVisibility(View.GONE);
                    }
                    else {
                        textViewCompany.setVisibility(View.VISIBLE);
                        textViewCompany.setText(obj.attendeeCompanyName);
                    }
                    if(obj.attendeePosition.equals("null")){
                        textViewPosition.setVisibility(View.GONE);
                    }
                    else {
                        textViewPosition.setVisibility(View.VISIBLE);
                        textViewPosition.setText(obj.attendeePosition);
                    }
                    if(obj.attendeeEmail.equals("null")){
                        textViewEmail.setVisibility(View.GONE);
                    }
                    else {
                        textViewEmail.setVisibility(View.VISIBLE);
                        textViewEmail.setText(obj.attendeeEmail);
                    }
                    if(obj.attendeePhoto.equals("null")){
                        String nameShortForm = "";
                        String trimedFirstName = obj.attendeeFirstName.trim();
                        String trimedLastName = obj.attendeeLastName.trim();
                        if(trimedFirstName.length()>0) nameShortForm = trimedFirstName.substring(0,1);
                        if(trimedLastName.length()>0) nameShortForm = nameShortForm+trimedLastName.substring(0,1);
                        TextDrawable drawable = TextDrawable.builder()
                                .buildRound(nameShortForm, ContextCompat.getColor(mContext, R.color.grey));
                        imageViewPhoto.setImageDrawable(drawable);
                    }else {
                        imageLoaderRound.DisplayImage(obj.attendeePhoto, imageViewPhoto, 512);
                    }
                    // set theme color for the send message button
                    if(!EventDetailActivity.themeColor.equals("null")) {
                        // Without a theme color the send area falls back to the forest_green color
                        // resource.
                        sendLayout.setBackgroundColor(Color
                                .parseColor(EventDetailActivity.themeColor));
                    }
                    else {

                        sendLayout.setBackgroundColor(ContextCompat
                                .getColor(mContext, R.color.forest_green));
                    }
                    if(obj.badgeName.equals("null")){
                        textViewBadge.setVisibility(View.GONE);

                        // Same badge rule as the card, but here the extra 10dp bottom margin goes
                        // on the email line, which spans the dialog width.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                        );
                        int px = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,10, mContext.getResources().getDisplayMetrics());
                        params.setMargins(0, 0, 0, px);
                        textViewEmail.setLayoutParams(params);
                    }
                    else{
                        textViewBadge.setVisibility(View.VISIBLE);
                        textViewBadge.setText(obj.badgeName);

                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                        );
                        params.setMargins(0, 0, 0, 0);
                        textViewEmail.setLayoutParams(params);
                    }

                    alertDialogBuilder.setCancelable(true);
                    // The dialog is created and shown before the send listener is attached,
                    // because that listener needs the dialog reference to dismiss it.
                    final AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();

                    sendLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Without a network the dialog stays open with the typed message kept;
                            // only a toast is shown.
                            if(LocalUtil.isNetworkAvailable(mContext)) {
                                // The attendee shown in the dialog is used; the list may have
                                // changed while the dialog was open.
                                String attendeeId = obj.attendeeId;
                                // The typed text is passed as entered, which may be empty.
                                SocialMatchingFragment.SocialMatchingCreateAppointment(attendeeId, editText.getText().toString(), mContext);
                                alertDialog.dismiss();
                            }
                            else {
                                Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            });
        }
    }

    // Routine for animated list
    /**
     * Remove an item from the list and perform animation
     */
    private LocalVariable.SocialMatchingAttendeesObj removeItem(int position) {
        // Removal and notification happen together so the adapter's count matches the list when
        // the RecyclerView next asks.
        final LocalVariable.SocialMatchingAttendeesObj model = mSocialMatchingAttendeeObj.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    /**
     * Perform animated add on the list
     */
    private void addItem(int position, LocalVariable.SocialMatchingAttendeesObj model) {
        mSocialMatchingAttendeeObj.add(position, model);
        notifyItemInserted(position);
    }

    /**
     * Perform animated move on the list
     */
    private void moveItem(int fromPosition, int toPosition) {
        // Removing first shifts the items after fromPosition down one before the insert at
        // toPosition, which is the change notifyItemMoved reports.
        final LocalVariable.SocialMatchingAttendeesObj model = mSocialMatchingAttendeeObj.remove(fromPosition);
        mSocialMatchingAttendeeObj.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Perform animated update on the list
     * For this list, it will be a combination of removal, added, and moved
     */
    public void animateTo(List<LocalVariable.SocialMatchingAttendeesObj> attObj) {
        // The order matters: removals leave only items also in attObj, additions make the lists
        // equal in size, and moves then fix the order. Example: held [A,B,C], new [C,A,D]; B is
        // removed giving [A,C], D is added at 2 giving [A,C,D], then A moves from 0 to 1 giving
        // [C,A,D]. Matching uses the item type's equals.
        applyAndAnimateRemovals(attObj);
        applyAndAnimateAdditions(attObj);
        applyAndAnimateMovedItems(attObj);
    }

    /**
     * Method for animated removal of items
     */
    private void applyAndAnimateRemovals(List<LocalVariable.SocialMatchingAttendeesObj> newSocialMatchingAttendeeObj) {
        // Walks from the end so removing index i does not shift the items still to be checked.
        for (int i = mSocialMatchingAttendeeObj.size() - 1; i >= 0; i--) {
            final LocalVariable.SocialMatchingAttendeesObj attendeesObj = mSocialMatchingAttendeeObj.get(i);
            if (!newSocialMatchingAttendeeObj.contains(attendeesObj)) {
                removeItem(i);
            }
        }
    }

    /**
     * Method for animated addition of items
     */
    private void applyAndAnimateAdditions(List<LocalVariable.SocialMatchingAttendeesObj> newAttendeeObj) {
        // Walks the new list in order; by index i every earlier new item is either already held or
        // just inserted, so the held list has at least i items and the insert at i stays in range.
        for (int i = 0, count = newAttendeeObj.size(); i < count; i++) {
            final LocalVariable.SocialMatchingAttendeesObj attendeeObj = newAttendeeObj.get(i);
            if (!mSocialMatchingAttendeeObj.contains(attendeeObj)) {
                addItem(i, attendeeObj);
            }
        }
    }

    /**
     * Method for animated moving of items
     */
    private void applyAndAnimateMovedItems(List<LocalVariable.SocialMatchingAttendeesObj> newAttendeeObj) {
        // Walking from the end keeps each position above toPosition fixed once set, because the
        // item sought can then only sit at or below toPosition; items already in place are left
        // alone.
        for (int toPosition = newAttendeeObj.size() - 1; toPosition >= 0; toPosition--) {
            final LocalVariable.SocialMatchingAttendeesObj attendeeObj = newAttendeeObj.get(toPosition);
            final int fromPosition = mSocialMatchingAttendeeObj.indexOf(attendeeObj);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }
}
