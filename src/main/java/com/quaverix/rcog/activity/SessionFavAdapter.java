/*
 * Shows sessions as cards with a title, start and end times, and a round letter icon whose colour
 * comes from the title's hash. Tapping a card reads that row's session id and swaps a
 * SessionDetailFragment into the event detail container, adding the change to the back stack. The
 * list is kept in a static field, so the static view holder's click listener reads it directly.
 * Building another adapter therefore replaces the list for every instance.
 */
package com.quaverix.rcog.activity;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.quaverix.rcog.LocalVariable;
import com.quaverix.rcog.R;

import java.util.List;

class SessionFavAdapter extends RecyclerView.Adapter<SessionFavAdapter.SessionFavViewHolder> {

    /**
     * It is static so that the static nested view holder can reach it without an adapter
     * reference.
     */
    private static List<LocalVariable.sessionObj> mSessionObj;

    SessionFavAdapter(List<LocalVariable.sessionObj> sessionObjs) {
        mSessionObj = sessionObjs;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mSessionObj != null ? mSessionObj.size() : 0;
    }

    @Override
    public SessionFavViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.session_fav_cv, viewGroup, false);
        SessionFavViewHolder sfvh = new SessionFavViewHolder(v);
        return sfvh;
    }

    @Override
    public void onBindViewHolder(SessionFavViewHolder personalViewHolder, int i) {
        personalViewHolder.sessionTitle.setText(mSessionObj.get(i).sessionTitle);
        personalViewHolder
                .sessionStartTime
                .setText(personalViewHolder.mContext.getResources().getString(R.string.session_detail_start_time, mSessionObj.get(i).sessionStartTime));
        personalViewHolder
                .sessionEndTime
                .setText(personalViewHolder.mContext.getResources().getString(R.string.session_detail_end_time, mSessionObj.get(i).sessionEndTime));

        /*
         * set the colour session icon
         */
        String titleString = mSessionObj.get(i).sessionTitle;
        // The title must be non-empty, or substring(0, 1) throws.
        String firstChar = titleString.toUpperCase().substring(0, 1);
        // The colour is derived only from the title, so equal titles always get the same colour.
        int colorCode = calculateColorBase(titleString);
        TextDrawable drawable = TextDrawable.builder()
                .buildRound(firstChar, colorCode);
        personalViewHolder.sessionIcon.setImageDrawable(drawable);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onViewAttachedToWindow(SessionFavViewHolder personalViewHolder) {
        super.onViewAttachedToWindow(personalViewHolder);
    }

    private int calculateColorBase(String string) {
        String opacity = "#ff";
        // The mask keeps 24 bits, so %06X always prints six hex digits, and "#ff" makes the colour
        // fully opaque. Each 0xe digit also clears the low bit of its hex digit. Example: a hash
        // of 0x12345678 gives 0x244668, which becomes "#ff244668". A negative hash still gives a
        // non-negative value, because the mask is positive.
        String hexColor = String.format(opacity + "%06X", (0xeeeeee & string.hashCode()));
        return Color.parseColor(hexColor);
    }


    static class SessionFavViewHolder extends RecyclerView.ViewHolder {
        final Context mContext;
        final TextView sessionTitle;
        final TextView sessionStartTime;
        final TextView sessionEndTime;
        final ImageView sessionIcon;
        final CardView sessionCardView;

        SessionFavViewHolder(View itemView) {
            super(itemView);
            // The click handler casts this context to FragmentActivity, so the list must be shown
            // inside one.
            mContext = itemView.getContext();
            sessionTitle = (TextView) itemView.findViewById(R.id.session_fav_title);
            sessionStartTime = (TextView) itemView.findViewById(R.id.session_fav_start_time_tv);
            sessionEndTime = (TextView) itemView.findViewById(R.id.session_fav_end_time_tv);
            sessionIcon = (ImageView) itemView.findViewById(R.id.session_list_icon);

            sessionCardView = (CardView) itemView.findViewById(R.id.sessions_cv);
            sessionCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The position is read at click time rather than bind time, so the id matches
                    // the row as it stands now. It is -1 while the row is being removed.
                    int pos = getAdapterPosition();

                    String selectedSessionId = mSessionObj.get(pos).sessionId;

                    Fragment sessionDetailFragment = new SessionDetailFragment();
                    Bundle argsForSessionDetail = new Bundle();
                    // Only the session id is passed; the attendee and event ids are not put in
                    // this bundle.
                    argsForSessionDetail.putString("com.quaverix.event.selectedSessionId", selectedSessionId);
                    sessionDetailFragment.setArguments(argsForSessionDetail);
                    ((FragmentActivity) mContext).getFragmentManager()
                            .beginTransaction()
                            .replace(R.id.event_detail_fragment_container, sessionDetailFragment)
                            .addToBackStack(null)
                            .commit();
                }
            });

        }
    }


}
