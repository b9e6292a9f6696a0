/*
 * Lists sponsors as animated cards, each showing name, HTML description and logo; tapping a card
 * replaces the event detail container with SponsorDetailFragment, passing the sponsor id and event
 * id, and adds the change to the back stack. The sponsor list and event id are static, so the
 * static view holder's click handler can read them, and constructing a new adapter replaces them
 * for every existing instance and holder.
 */
package com.quaverix.rcog.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaverix.rcog.LocalVariable;
import com.quaverix.rcog.R;
import com.quaverix.rcog.util.ImageLoader;
import com.quaverix.rcog.view.AdapterAnimation;

import java.util.List;

class SponsorAdapter extends RecyclerView.Adapter<SponsorAdapter.SponsorViewHolder> {

    /**
     * Static and shared: the latest constructor call decides what every adapter and holder reads.
     */
    private static List<LocalVariable.eventSponsorObj> mSponsorObj;
    static String selectedEventId;

    SponsorAdapter(List<LocalVariable.eventSponsorObj> eventSponsorObjs, String eventId) {
        mSponsorObj = eventSponsorObjs;
        selectedEventId = eventId;
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty rather than failing.
        return mSponsorObj != null ? mSponsorObj.size() : 0;
    }

    @Override
    public SponsorViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.sponsor_cv, viewGroup, false);
        return new SponsorViewHolder(v);
    }

    @Override
    public void onBindViewHolder(SponsorViewHolder personalViewHolder, int i) {
        personalViewHolder.sponsorName.setText(mSponsorObj.get(i).name);
        // The description is rendered as HTML, so tags in it become formatting rather than text.
        personalViewHolder.sponsorDescription.setText(Html.fromHtml(mSponsorObj.get(i).description));

        personalViewHolder.imageLoader.DisplayImage(mSponsorObj.get(i).logo, personalViewHolder.sponsorLogo, 100, personalViewHolder.mContext);
    }

    @Override
    public void onViewAttachedToWindow(SponsorViewHolder personalViewHolder) {
        super.onViewAttachedToWindow(personalViewHolder);
        // Runs each time a card is attached to the window, so cards animate again when scrolled
        // back into view.
        AdapterAnimation.setAnimationIn(personalViewHolder.cardView, personalViewHolder.mContext);
    }

    static class SponsorViewHolder extends RecyclerView.ViewHolder {

        final Context mContext;
        final ImageLoader imageLoader;
        final TextView sponsorName;
        final TextView sponsorDescription;
        final ImageView sponsorLogo;
        final CardView cardView;

        SponsorViewHolder(View itemView) {
            super(itemView);
            mContext = itemView.getContext();
            // Each holder builds its own ImageLoader from the application context.
            imageLoader = new ImageLoader(mContext.getApplicationContext());

            sponsorName = (TextView) itemView.findViewById(R.id.sponsor_name);
            sponsorDescription = (TextView) itemView.findViewById(R.id.sponsor_description);
            sponsorLogo = (ImageView) itemView.findViewById(R.id.sponsor_logo);
            cardView = (CardView) itemView.findViewById(R.id.sponsor_cv);


            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION means the holder is no longer bound to an adapter item, so the
                    // click is ignored rather than indexing the list.
                    int pos = getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) {
                        return;
                    }
                    String selectedSponsorId = mSponsorObj.get(pos).id;
                    Fragment sponsorDetailFragment = new SponsorDetailFragment();
                    Bundle argsForSponsorDetail = new Bundle();
                    argsForSponsorDetail.putString("com.quaverix.event.selectedSponsorId", selectedSponsorId);
                    argsForSponsorDetail.putString("com.quaverix.event.selectedEventId", selectedEventId);

                    // The item view's context must be the hosting Activity that contains
                    // event_detail_fragment_container, or the cast fails.
                    sponsorDetailFragment.setArguments(argsForSponsorDetail);
                    ((Activity) mContext).getFragmentManager().beginTransaction()
                            .replace(R.id.event_detail_fragment_container, sponsorDetailFragment)
                            .addToBackStack(null)
                            .commit();
                }
            });
        }
    }
}
