/*
 * Shows archived social-matching attendees as animated cards, each with name, company, position
 * and a round photo. Both the attendee list and the image loader are static fields: the
 * constructor sets the list, and every new view holder replaces the loader, so binding relies on
 * RecyclerView creating a holder before it binds one. Tapping a card's archive icon deletes that
 * archive entry through the fragment, removes the row and shows the fragment's empty text once no
 * rows remain. Tapping the card itself opens a dialog that sends an appointment request with the
 * typed text.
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

/**
 * Because the list field is static, all instances and all holders read the list passed to the most
 * recently constructed adapter.
 */
class SocialMatchingArchiveAdapter extends RecyclerView.Adapter<SocialMatchingArchiveAdapter.MatchingArchiveAttendeesViewHolder>{

    /**
     * Holder click handlers index and remove from this list by adapter position, so list indices
     * and row positions must stay aligned.
     */
    private static List<LocalVariable.MatchingArchiveAttendeeObj>mMatchingArchiveAttendeeObj;
    private static ImageLoaderRound imageLoader;

    SocialMatchingArchiveAdapter(List<LocalVariable.MatchingArchiveAttendeeObj>matchingArchiveAttendeeObjs){
        this.mMatchingArchiveAttendeeObj=matchingArchiveAttendeeObjs;

    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows instead of failing.
        return mMatchingArchiveAttendeeObj != null ? mMatchingArchiveAttendeeObj.size() : 0;
    }

    @Override
    public MatchingArchiveAttendeesViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The view is not attached to the parent here because RecyclerView attaches it when it
        // lays out the row.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.social_matching_archive_cv, viewGroup, false);
        MatchingArchiveAttendeesViewHolder pvh = new MatchingArchiveAttendeesViewHolder(v);
        return pvh;
    }


    @Override
    public void onBindViewHolder(MatchingArchiveAttendeesViewHolder personalViewHolder, int i) {
        // Row i reads entry i of the shared list, so the list must hold at least getItemCount()
        // entries when binding happens.
        personalViewHolder.attendeeFullName.setText(mMatchingArchiveAttendeeObj.get(i).attendeeFullName);
        personalViewHolder.attendeeCompany.setText(mMatchingArchiveAttendeeObj.get(i).attendeeComapanyName);
        personalViewHolder.attendeePosition.setText(mMatchingArchiveAttendeeObj.get(i).attendeePosition);
        imageLoader.DisplayImage(mMatchingArchiveAttendeeObj.get(i).attendeePhoto, personalViewHolder.attendeePhoto, 100);


        // Tinting happens only when the theme color is not the literal string "null".
        // Color.parseColor takes forms such as "#FF0000". A recycled row keeps whatever filter it
        // was given before.
        if(!EventDetailActivity.themeColor.equals("null")){
            personalViewHolder.imageViewPosition.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            personalViewHolder.imageViewDepartment.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            personalViewHolder.archiveIcon.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
        }

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onViewAttachedToWindow(MatchingArchiveAttendeesViewHolder personalViewHolder) {
        super.onViewAttachedToWindow(personalViewHolder);
        // Runs every time a card enters the window, including recycled cards scrolled back into
        // view.
        AdapterAnimation.setAnimationIn(personalViewHolder.cardView,personalViewHolder.mContext);
    }

     static   class MatchingArchiveAttendeesViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView attendeeFullName;
        TextView attendeeCompany;
        TextView attendeePosition;
        ImageView attendeePhoto;
        ImageView archiveIcon;
        ImageView imageViewDepartment;
        ImageView imageViewPosition;

        /**
         * The item view's context serves the image loader, the network check, the toast and the
         * dialog builder.
         */
        final Context mContext;


        MatchingArchiveAttendeesViewHolder(View itemView) {
            super(itemView);
            mContext = itemView.getContext();
            // The image loader is shared by all holders of this adapter
            imageLoader = new ImageLoaderRound(mContext);

            attendeePhoto = (ImageView) itemView.findViewById(R.id.matching_archive_attendee_photo);
            attendeeFullName = (TextView) itemView.findViewById(R.id.matching_archive_attendee_full_name);
            attendeeCompany = (TextView) itemView.findViewById(R.id.matching_archive_attendee_company);
            attendeePosition = (TextView) itemView.findViewById(R.id.matching_archive_attendee_position);
            cardView = (CardView) itemView.findViewById(R.id.matching_archive_cv);
            imageViewDepartment = (ImageView) itemView.findViewById(R.id.matching_archived_department_image);
            imageViewPosition = (ImageView) itemView.findViewById(R.id.matching_archived_position_image);
            archiveIcon = (ImageView)itemView.findViewById(R.id.matching_archive_icon);

            // With no network, a tap on the archive icon does nothing.
            archiveIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(LocalUtil.isNetworkAvailable(mContext)) {
                        final int pos = getAdapterPosition();
                        // The item may already be removed (e.g. on a second quick tap)
                        if (pos == RecyclerView.NO_POSITION) {
                            return;
                        }
                        // The id is read before the entry is removed, because removal shifts later
                        // entries down and the same index would then name another attendee.
                        String archiveId=mMatchingArchiveAttendeeObj.get(pos).archiveId;
                        SocialMatchingArchiveFragment.matchingDeleteArchive(archiveId,mContext);
                        mMatchingArchiveAttendeeObj.remove(pos);
                        // Removing position 2 of 5 leaves 4 rows, with the old rows 3 and 4 now at
                        // positions 2 and 3. This notifies the adapter instance that the fragment
                        // holds.
                        SocialMatchingArchiveFragment.matchingArchiveAdapter.notifyItemRemoved(pos);
                        // Shows the fragment's empty-state text once the last attendee has been
                        // removed.
                        if(mMatchingArchiveAttendeeObj.size()==0){
                            SocialMatchingArchiveFragment.textViewEmptyMatchingArchive.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });


            // Builds a fresh dialog on each tap from the appointment layout, using only its text
            // field.
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LayoutInflater li = LayoutInflater.from(mContext);
                    View promptsView = li.inflate(R.layout.popup_social_matching_create_appoiment_layout, null);
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
                    alertDialogBuilder.setView(promptsView);
                    final EditText questionData = (EditText) promptsView.findViewById(R.id.create_appoinment_edit_text);
                    ImageView companyLogo = (ImageView) promptsView.findViewById(R.id.create_appoinment_company_logo);
                    TextView companyDescription = (TextView) promptsView.findViewById(R.id.create_appointment_company_description);
                    companyDescription.setMovementMethod(new ScrollingMovementMethod());
                    // The logo and the scrollable description in that layout are hidden, so the
                    // dialog shows only the message box and the two buttons.
                    companyLogo.setVisibility(View.GONE);
                    companyDescription.setVisibility(View.GONE);
                    // Because the dialog is not cancelable, it can only be dismissed through SEND
                    // or Cancel, not with back or an outside touch.
                    alertDialogBuilder
                            .setCancelable(false)
                            .setPositiveButton("SEND", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    if(LocalUtil.isNetworkAvailable(mContext)) {
                                        // The position is read when SEND is pressed, not when the
                                        // card was tapped. It therefore follows any row shifts
                                        // that happened while the dialog was open.
                                        final int pos = getAdapterPosition();
                                        String attendeeId=mMatchingArchiveAttendeeObj.get(pos).attendeeId;
                                        SocialMatchingArchiveFragment.MatchingArchiveCreateAppointment(attendeeId, questionData.getText().toString(),mContext);
                                    } else{
                                        // Without a network the request is not sent, and the
                                        // dialog still closes after showing this toast.
                                        Toast.makeText(mContext,mContext.getString(R.string.no_network),Toast.LENGTH_SHORT).show();
                                    }
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();

                }
            })
            ;


        }
    }




}
