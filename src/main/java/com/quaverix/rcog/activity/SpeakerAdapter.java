/*
 * Lists the speakers of one event as cards and opens a tabbed speaker detail screen when a card is
 * tapped. The adapter works on its own copy of the speaker list, and animateTo changes that copy
 * in place to match a new list, firing remove, insert and move notifications so the RecyclerView
 * animates the change. The list and the event id are static so the static view holder can read
 * them from its click handler. This also means a newly built adapter replaces both for any holder
 * still on screen.
 */
package com.quaverix.rcog.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaverix.rcog.LocalVariable;
import com.quaverix.rcog.R;
import com.quaverix.rcog.util.ImageLoaderRound;

import java.util.ArrayList;
import java.util.List;

class SpeakerAdapter extends RecyclerView.Adapter<SpeakerAdapter.SpeakerViewHolder> {
    private SpeakerFragmentInterface speakerFragmentInterface;
    /**
     * Shared with SpeakerViewHolder, which reads it through getAdapterPosition when a card is
     * tapped.
     */
    private static List<LocalVariable.speakerObj> mSpeakerObjs;
    private static String selectedEventId;

    SpeakerAdapter(List<LocalVariable.speakerObj> speakerObjs, String selectedEventId){
        // The copy lets the animate methods add, remove and move items without changing the
        // caller's list.
        mSpeakerObjs = new ArrayList<>(speakerObjs);
        SpeakerAdapter.selectedEventId = selectedEventId;
    }

    @Override
    public int getItemCount(){
        return (mSpeakerObjs!=null)?mSpeakerObjs.size():0;
    }

    @Override
    public SpeakerViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType){
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.speaker_cv, viewGroup, false);
        // The callback is passed in when the holder is created, so setCallback only reaches
        // holders created after it is called.
        return new SpeakerViewHolder(v,speakerFragmentInterface);
    }

    @Override
    public void onBindViewHolder(SpeakerViewHolder personalViewHolder, int position) {
        personalViewHolder.speakerName.setText(mSpeakerObjs.get(position).speakerName);
        // The literal string "null" and the empty string both hide the position row.
        if(mSpeakerObjs.get(position).speakerPosition.equals("null") || mSpeakerObjs.get(position).speakerPosition.equals("")){
            personalViewHolder.positionLayout.setVisibility(View.GONE);
        }else {
            personalViewHolder.positionLayout.setVisibility(View.VISIBLE);
            personalViewHolder.speakerPosition.setText(Html.fromHtml(mSpeakerObjs.get(position).speakerPosition));
        }

        // Only the literal "null" hides the company row; an empty company still shows the row with
        // blank text.
        if (mSpeakerObjs.get(position).speakerCompany.equals("null")){
            personalViewHolder.companyLayout.setVisibility(View.GONE);
        }else {
            personalViewHolder.companyLayout.setVisibility(View.VISIBLE);
            personalViewHolder.speakerCompany.setText(Html.fromHtml(mSpeakerObjs.get(position).speakerCompany));
        }

        personalViewHolder.imageLoader.DisplayImage(mSpeakerObjs.get(position).speakerPhoto,personalViewHolder.speakerPhoto,100);
        // Color.parseColor throws IllegalArgumentException for any theme value that is neither
        // "null" nor a valid colour string.
        if(!EventDetailActivity.themeColor.equals("null")) {
            personalViewHolder.imageViewDepartment.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            personalViewHolder.imageViewPosition.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
        }
    }
    // custom methods
        // animation
    public void animateTo(List<LocalVariable.speakerObj> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    private void applyAndAnimateRemovals(List<LocalVariable.speakerObj> newSpeakerObj) {
        // The loop counts down so that removing index i does not shift the indexes still to be
        // checked.
        for (int i = mSpeakerObjs.size() - 1; i >= 0; i--) {
            final LocalVariable.speakerObj model = mSpeakerObjs.get(i);
            if (!newSpeakerObj.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<LocalVariable.speakerObj> newSpeakerObj) {
        // Each missing model is inserted at its index in the new list, and the loop goes upward so
        // earlier insertions are already in place.
        for (int i = 0, count = newSpeakerObj.size(); i < count; i++) {
            final LocalVariable.speakerObj model = newSpeakerObj.get(i);
            if (!mSpeakerObjs.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<LocalVariable.speakerObj> newSpeakerObj) {
        // The loop walks target positions from the end, moving each model from its current index
        // to the position it has in the new list.
        for (int toPosition = newSpeakerObj.size() - 1; toPosition >= 0; toPosition--) {
            final LocalVariable.speakerObj model = newSpeakerObj.get(toPosition);
            final int fromPosition = mSpeakerObjs.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    private void removeItem(int position) {
        mSpeakerObjs.remove(position);
        notifyItemRemoved(position);
    }

    private void addItem(int position, LocalVariable.speakerObj model) {
        mSpeakerObjs.add(position, model);
        notifyItemInserted(position);
    }

    @Override
    public void onViewAttachedToWindow(SpeakerViewHolder personalViewHolder){
        super.onViewAttachedToWindow(personalViewHolder);
    }

    void setCallback(SpeakerFragmentInterface speakerFragmentInterface){
        this.speakerFragmentInterface = speakerFragmentInterface;
    }

    private void moveItem(int fromPosition, int toPosition) {
        // The item is removed and then re-inserted, so toPosition is read against the shortened
        // list, which matches the index notifyItemMoved expects.
        final LocalVariable.speakerObj model = mSpeakerObjs.remove(fromPosition);
        mSpeakerObjs.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    static class SpeakerViewHolder extends RecyclerView.ViewHolder{
        final Context mContext;
        final TextView speakerName,speakerPosition,speakerCompany;
        final ImageView speakerPhoto,imageViewPosition,imageViewDepartment;
        final LinearLayout positionLayout,companyLayout;
        final CardView cardView;
        final ImageLoaderRound imageLoader;

        SpeakerViewHolder(View itemView, final SpeakerFragmentInterface speakerFragmentInterface){
            super(itemView);
            mContext = itemView.getContext();
            // Each holder builds its own loader on the application context rather than the
            // activity.
            imageLoader = new ImageLoaderRound(mContext.getApplicationContext());
            this.speakerName = (TextView) itemView.findViewById(R.id.speaker_name);
            this.speakerPosition = (TextView) itemView.findViewById(R.id.speaker_position);
            this.speakerCompany = (TextView) itemView.findViewById(R.id.speaker_company);
            this.speakerPhoto = (ImageView) itemView.findViewById(R.id.speaker_photo);
            this.positionLayout = (LinearLayout) itemView.findViewById(R.id.speaker_list_position_layout);
            this.companyLayout = (LinearLayout) itemView.findViewById(R.id.speaker_list_company_layout);

            this.cardView = (CardView) itemView.findViewById(R.id.speaker_cv);
            this.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The id is read before the callback runs, using the holder's current adapter
                    // position.
                    long selectedSpeakerId = mSpeakerObjs.get(getAdapterPosition()).speakerId;
                    if (speakerFragmentInterface != null){
                        speakerFragmentInterface.submitSelectedSpeakerStatusInterface(mSpeakerObjs.get(getAdapterPosition()));
                    }


                    Fragment speakerDetailFragmentWithTab = new SpeakerDetailFragmentWithTab();
                    Bundle argsForSpeakerDetailFragmentWithTab = new Bundle();
                        argsForSpeakerDetailFragmentWithTab.putLong("com.quaverix.event.selectedSpeakerId", selectedSpeakerId);
                        argsForSpeakerDetailFragmentWithTab.putString("com.quaverix.event.selectedEventId", SpeakerAdapter.selectedEventId);
                    speakerDetailFragmentWithTab.setArguments(argsForSpeakerDetailFragmentWithTab);
                    ((Activity)mContext).getFragmentManager().beginTransaction().replace(R.id.event_detail_fragment_container,speakerDetailFragmentWithTab).addToBackStack(null).commit();

                }

            });
            this.imageViewPosition = (ImageView) itemView.findViewById(R.id.speaker_cv_position_image);
            this.imageViewDepartment = (ImageView) itemView.findViewById(R.id.speaker_cv_department_image);
        }
    }



}
