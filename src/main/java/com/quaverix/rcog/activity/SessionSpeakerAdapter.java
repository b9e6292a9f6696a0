package com.quaverix.rcog.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quaverix.rcog.LocalVariable;
import com.quaverix.rcog.R;

import java.util.List;

/**
 * Lists a session's speakers. A click opens the speaker detail screen.
 */
class SessionSpeakerAdapter extends RecyclerView.Adapter<SessionSpeakerAdapter.SpeakerViewHolder> {

    //The list of speaker objects to display
    private static List<LocalVariable.speakerObj> mSpeakerObj;
    /**
     * These fields are static, so every instance and view holder uses the list, event id and
     * activity from the most recently constructed adapter.
     */
    private static String selectedEventId;
    private static Activity activity;

    //Constructor to initialize list of ViewObject contain data
    SessionSpeakerAdapter(List<LocalVariable.speakerObj> speakerObjs,String selectedEventId,Activity activity) {
        mSpeakerObj = speakerObjs;

        this.selectedEventId = selectedEventId;
        this.activity = activity;
    }

    @Override
    /**
     * Tell the parent class how much data there is to display.
     */
    public int getItemCount() {
        // A null list shows zero rows.
        return (null != mSpeakerObj ? mSpeakerObj.size() : 0);
    }

    @Override
    //This overriding method will be fired by Android to get a new ViewHolder instance
    //The last inflate argument specifies whether we want to attach the new View to it's parent immediately;
    // it is false because the RecyclerView will do it for us later.
    public SpeakerViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        //Inflate the layout and pass the ID of our CardView xml layout file
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.session_speaker_cv, viewGroup, false);

        //Initialise our CardViewHolder with the CardView it's going to hold and return it
        return new SpeakerViewHolder(v);
    }

    @Override
    /*
    * This overriding method will be fired by Android
    * to assign a 'ViewHolder' with the 'View Data' at a particular position
    * in the RecyclerView
    */
    public void onBindViewHolder(SpeakerViewHolder personalViewHolder, int i) {
        //Get the data from ViewObject instance at position i and
        // set each of the views in our RecyclerView CardView with that data
        personalViewHolder.speakerName.setText(mSpeakerObj.get(i).speakerName);

        // Only the link colour follows the theme here. The text colour is set once when the holder
        // is created.
        if (!EventDetailActivity.themeColor.equals("null")) {
            personalViewHolder.speakerName.setLinkTextColor(Color.parseColor(EventDetailActivity.themeColor));
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    //Create a CardViewHolder object that will attach our CardView xml design
    static class SpeakerViewHolder extends RecyclerView.ViewHolder {

        //Initialize a few views in the CardView xml that we are going to use
        final TextView speakerName;
        final Context mContext;
        SpeakerViewHolder(View itemView) {
            super(itemView); // Standard ViewHolder boilerplate

            //Find views by their IDs as in the CardView xml design file
            mContext = itemView.getContext();
            speakerName = (TextView) itemView.findViewById(R.id.session_speaker_name);

            if (!EventDetailActivity.themeColor.equals("null")) {
                speakerName.setTextColor(Color.parseColor(EventDetailActivity.themeColor));
            } else {
                speakerName.setTextColor(ContextCompat.getColor(mContext, R.color.base_color));
            }

            speakerName.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Toast.makeText(mContext,mContext.getString(R.string.long_click_speaker_link),Toast.LENGTH_SHORT).show();
                    // Returning false leaves the long press unconsumed, so the click listener can
                    // still run after release.
                    return false;
                }
            });

            speakerName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so it follows items moved since binding.
                    int pos = getAdapterPosition();
                    long selectedSpeakerId = mSpeakerObj.get(pos).speakerId;

                    Fragment speakerDetailFragmentWithTab = new SpeakerDetailFragmentWithTab();

                    Bundle argsForSpeakerDetail = new Bundle();


                    argsForSpeakerDetail.putLong("com.quaverix.event.selectedSpeakerId", selectedSpeakerId);
                    argsForSpeakerDetail.putString("com.quaverix.event.selectedEventId", selectedEventId);

                    speakerDetailFragmentWithTab.setArguments(argsForSpeakerDetail);
                    // The detail screen replaces the event detail container and goes on the back
                    // stack, so Back returns to the session.
                    activity.getFragmentManager().beginTransaction()
                            .replace(R.id.event_detail_fragment_container,speakerDetailFragmentWithTab).addToBackStack(null)
                            .commit();
                }
            });
        }
    }

}
