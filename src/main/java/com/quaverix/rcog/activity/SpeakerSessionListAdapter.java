/*
 * Shows a list of agenda and session entries as cards with title, start time, end time and venue.
 * Each ViewHolder tints its three icons with the event theme colour when it is created. On a card
 * tap it opens an agenda or session detail fragment, chosen by the entry's type. The event id and
 * activity passed to the constructor are used for those detail fragments and for the fragment
 * transaction.
 */
package com.quaverix.rcog.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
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
import com.quaverix.rcog.service.LocalUtil;

import java.util.List;

public class SpeakerSessionListAdapter extends RecyclerView.Adapter<SpeakerSessionListAdapter.ViewHolder> {

    /**
     * These fields belong to each adapter so its ViewHolder's click handler can read them. A new
     * adapter does not affect the holders of older ones.
     */
    private List<LocalVariable.speakerAgendaSessionObj> mSpeakerAgendaSessionObjs;
    private String selectedEventId;
    private Activity activity;

    /**
     * The list is kept by reference, not copied, so getItemCount and the click handler see
     * whatever the caller's list holds at the time.
     */
    SpeakerSessionListAdapter(List<LocalVariable.speakerAgendaSessionObj> speakerAgendaSessionObjs, String selectedEventId, Activity activity) {
        this.mSpeakerAgendaSessionObjs = speakerAgendaSessionObjs;
        this.selectedEventId = selectedEventId;
        this.activity = activity;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final CardView cardView;

        final TextView mainTitleTextView;

        final TextView textViewStartTime;
        final TextView textViewEndTime;
        final TextView textViewVenue;

        final ImageView imageViewStartTime;
        final ImageView imageViewEndTime;
        final ImageView imageViewVenue;
        Context mContext;

        /**
         * Tinting happens once here, not in onBindViewHolder, so a recycled holder keeps the
         * colour that was current when it was created.
         */
        ViewHolder(View itemView) {
            super(itemView);
            mContext = itemView.getContext();

            mainTitleTextView = (TextView) itemView.findViewById(R.id.agenda_title);
            textViewStartTime = (TextView) itemView.findViewById(R.id.agenda_start_time);
            textViewEndTime = (TextView) itemView.findViewById(R.id.agenda_end_time);
            textViewVenue = (TextView) itemView.findViewById(R.id.agenda_venue);

            imageViewStartTime = (ImageView) itemView.findViewById(R.id.agenda_cv_start_time_image);
            imageViewEndTime = (ImageView) itemView.findViewById(R.id.agenda_cv_end_time_image);
            imageViewVenue = (ImageView) itemView.findViewById(R.id.agenda_cv_venue_image);


            // The text "null" means no theme colour is set; any other value must be a string
            // Color.parseColor accepts.
            if (!(EventDetailActivity.themeColor.equals("null"))){
                imageViewStartTime.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
                imageViewEndTime.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
                imageViewVenue.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
            } else {
                imageViewStartTime.setColorFilter(ContextCompat.getColor(mContext,R.color.base_color));
                imageViewEndTime.setColorFilter(ContextCompat.getColor(mContext,R.color.base_color));
                imageViewVenue.setColorFilter(ContextCompat.getColor(mContext,R.color.base_color));
            }


            cardView = (CardView) itemView.findViewById(R.id.agenda_cv);

            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, so the entry matches the card's current
                    // place in the list. Types other than "agenda" or "session" do nothing.
                    String selectedType = mSpeakerAgendaSessionObjs.get(getAdapterPosition()).type;
                    if (selectedType.equals("agenda")) {
                        AgendaDetailFragmentWithTab agendaDetailFragment = new AgendaDetailFragmentWithTab();
                        Bundle argsAgenda = new Bundle();
                        argsAgenda.putString("com.quaverix.event.selectedAgendaId", mSpeakerAgendaSessionObjs.get(getAdapterPosition()).id);
                        argsAgenda.putString("com.quaverix.event.selectedEventId", selectedEventId);
                        agendaDetailFragment.setArguments(argsAgenda);
                        // The detail fragment replaces the event detail container and goes on the
                        // back stack, so Back returns to this list.
                        activity.getFragmentManager().beginTransaction()
                                .replace(R.id.event_detail_fragment_container, agendaDetailFragment)
                                .addToBackStack(null).commit();
                    } else if (selectedType.equals("session")) {
                        SessionDetailFragmentWithTab sessionDetailFragment = new SessionDetailFragmentWithTab();
                        Bundle argsSession = new Bundle();
                        argsSession.putString("com.quaverix.event.selectedSessionId", mSpeakerAgendaSessionObjs.get(getAdapterPosition()).id);
                        argsSession.putString("com.quaverix.event.selectedEventId", selectedEventId);
                        sessionDetailFragment.setArguments(argsSession);
                        activity.getFragmentManager().beginTransaction()
                                .replace(R.id.event_detail_fragment_container, sessionDetailFragment)
                                .addToBackStack(null).commit();
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero items instead of an exception.
        return mSpeakerAgendaSessionObjs != null ? mSpeakerAgendaSessionObjs.size() : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because the RecyclerView adds the view itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.agenda_cv_ori, viewGroup, false);
        ViewHolder speakerSessionHolder = new ViewHolder(v);
        return speakerSessionHolder;
    }


    @Override
    public void onBindViewHolder(ViewHolder personalViewHolder, int i) {

        // Binding only sets text; the icon tint and the click listener were set once in the
        // ViewHolder.
        personalViewHolder.mainTitleTextView.setText(mSpeakerAgendaSessionObjs.get(i).title);

        // The raw start and end values are converted by LocalUtil.parseDateToddMMyyyyHHmm before
        // they are shown.
        personalViewHolder.textViewStartTime.setText(LocalUtil.parseDateToddMMyyyyHHmm(mSpeakerAgendaSessionObjs.get(i).startTime));
        personalViewHolder.textViewEndTime.setText(LocalUtil.parseDateToddMMyyyyHHmm(mSpeakerAgendaSessionObjs.get(i).endTime));

        personalViewHolder.textViewVenue.setText(mSpeakerAgendaSessionObjs.get(i).venue);

    }


    @Override
    public void onViewAttachedToWindow(ViewHolder personalViewHolder) {
        super.onViewAttachedToWindow(personalViewHolder);
    }
}
