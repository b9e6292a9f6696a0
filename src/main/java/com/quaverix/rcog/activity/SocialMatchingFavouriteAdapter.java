/*
 * Shows favourite attendees as cards in a RecyclerView, each with name, company, position and a
 * rounded photo, and reacts to two taps per card. Tapping the favourite icon asks
 * SocialMatchingFavouriteFragment to delete the favourite, removes the entry from the shared list,
 * tells the fragment's adapter which row went away, and shows the fragment's empty-state text once
 * nothing is left. Tapping the card opens a dialog whose SEND button passes the typed text and the
 * attendee id to the fragment's appointment method. The attendee list and the image loader are
 * static, so every instance and view holder reads and changes the same list.
 */
package com.quaverix.rcog.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaverix.rcog.LocalVariable;
import com.quaverix.rcog.R;
import com.quaverix.rcog.service.LocalUtil;
import com.quaverix.rcog.util.ImageLoaderRound;
import com.quaverix.rcog.view.AdapterAnimation;

import java.util.List;

class SocialMatchingFavouriteAdapter extends RecyclerView.Adapter<SocialMatchingFavouriteAdapter.MatchingFavouriteAttendeesViewHolder>  {
    /**
     * Shared by all instances: each constructor call replaces it, and the click handlers remove
     * entries from it directly.
     */
    private static List<LocalVariable.MatchingFavouriteAttendeeObj> mMatchingFavouriteAttendeeObj;
    /**
     * Assigned in every view holder constructor and used by onBindViewHolder, which relies on
     * RecyclerView creating a holder before binding one.
     */
    private static ImageLoaderRound imageLoader;
    /**
     * Stored as the icon's tag under TAG_SOCIAL_MATCHING_FAVOURITE on every bind, since each
     * listed item is already a favourite.
     */
    private final static String addedItem = "true";


    /**
     * Keeps the caller's list by reference, so removals made later by the icon click also change
     * the caller's list.
     */
    SocialMatchingFavouriteAdapter(List<LocalVariable.MatchingFavouriteAttendeeObj> matchingFavouriteAttendeeObjs){
        mMatchingFavouriteAttendeeObj = matchingFavouriteAttendeeObjs;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows instead of throwing.
        return (mMatchingFavouriteAttendeeObj != null) ? mMatchingFavouriteAttendeeObj.size() : 0;
    }

    @Override
    public MatchingFavouriteAttendeesViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.social_matching_favourite_cv, viewGroup, false);
        MatchingFavouriteAttendeesViewHolder pvh = new MatchingFavouriteAttendeesViewHolder(v);
        return pvh;    }

    @Override
    public void onBindViewHolder(MatchingFavouriteAttendeesViewHolder personalViewHolder, int i) {
        personalViewHolder.attendeeFullName.setText(mMatchingFavouriteAttendeeObj.get(i).attendeeFullName);
        personalViewHolder.attendeeCompany.setText(mMatchingFavouriteAttendeeObj.get(i).attendeeComapanyName);
        personalViewHolder.attendeePosition.setText(mMatchingFavouriteAttendeeObj.get(i).attendeePosition);
        // Loads the photo asynchronously through the shared loader into the holder's image view;
        // the third argument is passed unchanged.
        imageLoader.DisplayImage(mMatchingFavouriteAttendeeObj.get(i).attendeePhoto, personalViewHolder.attendeePhoto, 100);
        personalViewHolder.favouriveIcon.setTag(R.id.TAG_SOCIAL_MATCHING_FAVOURITE, addedItem);
        // Tinting happens only when the theme colour is not the literal string "null"; otherwise
        // the icons keep their layout colours, and Color.parseColor throws on any string it cannot
        // parse.
        if (!EventDetailActivity.themeColor.equals("null")){
            personalViewHolder.imageViewPosition.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            personalViewHolder.imageViewDepartment.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            personalViewHolder.favouriveIcon.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onViewAttachedToWindow(MatchingFavouriteAttendeesViewHolder personalViewHolder) {
        super.onViewAttachedToWindow(personalViewHolder);
        // Runs the entry animation every time a card is attached to the window, including when it
        // scrolls back into view.
        AdapterAnimation.setAnimationIn(personalViewHolder.cardView,personalViewHolder.mContext);

    }

    /**
     * Caches the card's views and context, and installs the remove and appointment click listeners
     * once per holder.
     */
    static class MatchingFavouriteAttendeesViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageViewDepartment;
        final ImageView imageViewPosition;
        final ImageView favouriveIcon;
        final Context mContext;
        final ImageView attendeePhoto;
        final TextView  attendeeFullName;
        final TextView  attendeeCompany;
        final TextView  attendeePosition;
        final CardView cardView;

        MatchingFavouriteAttendeesViewHolder(View itemView) {
            super(itemView);
            mContext = itemView.getContext();
            imageLoader = new ImageLoaderRound(mContext);
            attendeePhoto  = (ImageView) itemView.findViewById(R.id.matching_favourite_attendee_photo);
            attendeeFullName = (TextView) itemView.findViewById(R.id.matching_favourite_attendee_full_name);
            attendeeCompany = (TextView) itemView.findViewById(R.id.matching_favourite_attendee_company);
            attendeePosition = (TextView) itemView.findViewById(R.id.matching_favourite_attendee_position);
            cardView = (CardView)itemView.findViewById(R.id.matching_favourite_cv);
            imageViewDepartment = (ImageView)itemView.findViewById(R.id.matching_favorite_department_image);
            imageViewPosition = (ImageView)itemView.findViewById(R.id.matching_favorite_position_image);
            favouriveIcon = (ImageView)itemView.findViewById(R.id.matching_favourite_icon);
            favouriveIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no network the tap does nothing at all, with no toast, unlike the SEND
                    // button below.
                    if (LocalUtil.isNetworkAvailable(mContext)) {
                        int pos = MatchingFavouriteAttendeesViewHolder.this.getAdapterPosition();
                        // NO_POSITION is returned while the holder is being removed or its layout
                        // is pending; returning avoids get(-1).
                        if (pos == RecyclerView.NO_POSITION) return;
                        String attendeeId = mMatchingFavouriteAttendeeObj.get(pos).attendeeId;
                        // The id must be read before the removal on the next line, or it would
                        // belong to the next attendee. For example, tapping row 2 of 3 reads item
                        // 2's id, removes it so the size becomes 2, then reports position 2 as
                        // removed.
                        SocialMatchingFavouriteFragment.matchingDeleteFavourite(attendeeId, mContext);
                        mMatchingFavouriteAttendeeObj.remove(pos);
                        // Notifies the fragment's static adapter rather than this instance, so the
                        // row disappears only if that field refers to the adapter showing this
                        // list.
                        SocialMatchingFavouriteFragment.matchingFavouriteAdapter.notifyItemRemoved(pos);
                        // Shows the empty-state text only after the last favourite has been
                        // removed.
                        if (mMatchingFavouriteAttendeeObj.size() == 0) SocialMatchingFavouriteFragment.textViewEmptySocialMatchingFavourite.setVisibility(View.VISIBLE);
                    }
                }
            });
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LayoutInflater li = LayoutInflater.from(mContext);
                    // Inflated with no parent because the view is handed to the dialog, not added
                    // to a layout here.
                    View promptsView = li.inflate(R.layout.popup_social_matching_create_appoiment_layout, null);
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
                    alertDialogBuilder.setView(promptsView);
                    final EditText questionData = (EditText) promptsView.findViewById(R.id.create_appoinment_edit_text);
                    final ImageView companyLogo = (ImageView) promptsView.findViewById(R.id.create_appoinment_company_logo);
                    final TextView companyDescription = (TextView) promptsView.findViewById(R.id.create_appointment_company_description);
                    companyDescription.setMovementMethod(new ScrollingMovementMethod());
                    // The popup layout has a logo and a company description, but both stay hidden
                    // for attendee appointments.
                    companyLogo.setVisibility(View.GONE);
                    companyDescription.setVisibility(View.GONE);
                    // setCancelable(false) means back presses and outside taps do not dismiss it;
                    // only SEND or Cancel close the dialog.
                    alertDialogBuilder.setCancelable(false).setPositiveButton("SEND",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,int id) {
                            if (LocalUtil.isNetworkAvailable(mContext)) {
                                // The position is read when SEND is pressed, not when the card was
                                // tapped, so it reflects any removals made while the dialog was
                                // open.
                                int pos = MatchingFavouriteAttendeesViewHolder.this.getAdapterPosition();
                                String attendeeId = mMatchingFavouriteAttendeeObj.get(pos).attendeeId;
                                // Sends whatever text is in the box, possibly empty, together with
                                // the attendee id.
                                SocialMatchingFavouriteFragment.MatchingFavouriteCreateAppointment(attendeeId, questionData.getText().toString(), mContext);
                            }else
                                Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                        }
                    }).setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
            });

        }
    }
}
