/*
 * Shows agenda entries as cards, each with a title, start time, end time and a round letter icon
 * whose colour comes from the title. Tapping a card replaces the event detail container with an
 * AgendaDetailFragment for that agenda and adds the change to the back stack, so Back returns to
 * this list. The inner ViewHolder reads the adapter's list when the card is clicked, so binding
 * and clicking use the same list object.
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

class AgendaFavAdapter extends RecyclerView.Adapter<AgendaFavAdapter.ViewHolder> {
    /**
     * This list belongs to this adapter instance. ViewHolder click listeners read it through
     * their enclosing adapter.
     */
    private List<LocalVariable.agendaObj> mAgendaObjs;
    private Context mContext;

    AgendaFavAdapter(List<LocalVariable.agendaObj> sessionObjs, Context context) {
        mAgendaObjs = sessionObjs;
        mContext = context;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty rather than causing an error.
        return mAgendaObjs != null ? mAgendaObjs.size() : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.session_fav_cv, viewGroup, false);
        ViewHolder pvh = new ViewHolder(v);
        return pvh;
    }

    @Override
    public void onBindViewHolder(ViewHolder personalViewHolder, int i) {
        personalViewHolder.title.setText(mAgendaObjs.get(i).agendaTitle);
        personalViewHolder.startTime.setText(mContext.getResources().getString(R.string.session_detail_start_time, mAgendaObjs.get(i).agendaStartTime));
        personalViewHolder.endTime.setText(mContext.getResources().getString(R.string.session_detail_end_time, mAgendaObjs.get(i).agendaEndTime));
        String titleString = mAgendaObjs.get(i).agendaTitle;
        // The icon letter is the first character of the upper-cased title. This assumes a
        // non-empty title, because substring(0, 1) throws on an empty string.
        String firstChar = titleString.toUpperCase().substring(0, 1);
        int colorCode = calculateColorBase(titleString);
        TextDrawable drawable = TextDrawable.builder().buildRound(firstChar, colorCode);
        personalViewHolder.icon.setImageDrawable(drawable);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onViewAttachedToWindow(ViewHolder personalViewHolder) {
        super.onViewAttachedToWindow(personalViewHolder);
    }

    /**
     * Turns the title's hash into an opaque colour. The mask keeps 24 bits and clears bits 0 and 4
     * of each channel, "%06X" pads the result to six hex digits, and "ff" in front sets the alpha.
     * For "A", hashCode 65 is 0x41, which masks to 0x40 and gives "#ff000040". Equal titles always
     * get the same colour, and negative hashes still work because the mask drops the sign bit.
     */
    private int calculateColorBase(String title){
        String colorString="#ff";
        colorString=String.format(colorString+"%06X", (0xEEEEEE & title.hashCode()));
        return Color.parseColor(colorString);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * This is the item view's context, and it shadows the adapter's mContext field. The click
         * handler casts it to FragmentActivity to reach the fragment manager.
         */
        final Context mContext;
        final TextView title, startTime, endTime;
        final ImageView icon;
        final CardView cardView;

        public ViewHolder(View itemView) {
            super(itemView);
            mContext = itemView.getContext();
            title = (TextView) itemView.findViewById(R.id.session_fav_title);
            startTime = (TextView) itemView.findViewById(R.id.session_fav_start_time_tv);
            endTime = (TextView) itemView.findViewById(R.id.session_fav_end_time_tv);
            icon = (ImageView) itemView.findViewById(R.id.session_list_icon);
            cardView = (CardView) itemView.findViewById(R.id.sessions_cv);

            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition gives the row's position at click time, so the id is read
                    // from the list as it is now, not as it was when the row was bound.
                    int pos = getAdapterPosition();

                    String selectedId = mAgendaObjs.get(pos).agendaId;

                    Fragment agedaDetailFragment = new AgendaDetailFragment();
                    Bundle argsForAgendaDetail = new Bundle();
                    // Only the agenda id goes into the arguments. No event or attendee id is
                    // passed on this path.
                    argsForAgendaDetail.putString("com.quaverix.event.selectedAgendaId", selectedId);
                    agedaDetailFragment.setArguments(argsForAgendaDetail);
                    ((FragmentActivity) mContext).getFragmentManager().beginTransaction().replace(R.id.event_detail_fragment_container, agedaDetailFragment).addToBackStack(null).commit();


                }
            });
        }
    }

}
