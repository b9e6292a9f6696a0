/*
 * Shows a mixed list of favourite agenda items and sessions as cards in a RecyclerView, each with
 * a title, start and end times and a round letter icon. The icon colour is worked out from the
 * title text. Tapping a card swaps the event detail container for the agenda or session detail
 * screen, depending on the item's type, and adds that change to the back stack.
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

class AgendaSessionFavAdapter extends RecyclerView.Adapter<AgendaSessionFavAdapter.ViewHolder>
{
    /**
     * This list belongs to this adapter instance. ViewHolder click listeners read it through
     * their enclosing adapter.
     */
    private List<LocalVariable.noteAgendaSessionObj> mAgendaObjs;
    /**
     * Set by each ViewHolder constructor to the application context of its item view. The click
     * handler casts the item view's own context to FragmentActivity, so the RecyclerView must sit in one.
     */
    private static Context mContext;

    AgendaSessionFavAdapter(List<LocalVariable.noteAgendaSessionObj> people) {
        this.mAgendaObjs = people;

    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so no rows are bound.
        return mAgendaObjs != null ? mAgendaObjs.size() : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.session_fav_cv, viewGroup, false);
        ViewHolder pvh = new ViewHolder(v);
        return pvh;
    }

    @Override
    public void onBindViewHolder(ViewHolder personalViewHolder, int i)
    {
        personalViewHolder.title.setText(mAgendaObjs.get(i).title);
        // Uses the static mContext, which the ViewHolder constructor always sets before any
        // binding can happen.
        personalViewHolder.startTime.setText(mContext.getResources().getString(R.string.session_detail_start_time, mAgendaObjs.get(i).startTime));
        personalViewHolder.endTime.setText(mContext.getResources().getString(R.string.session_detail_end_time, mAgendaObjs.get(i).endTime));


        String titleString = mAgendaObjs.get(i).title;
        // The title must hold at least one character; the icon letter is its first character in
        // upper case.
        String firstChar = titleString.toUpperCase().substring(0, 1);

        //calculate color base on  string
        int colorCode = calculateColorBase(titleString);

        TextDrawable drawable = TextDrawable.builder()
                .buildRound(firstChar, colorCode);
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

    public int calculateColorBase(String string){

        //get six digit color code
        String opacity = "#ff";
        // The 0xeeeeee mask keeps each colour channel at or below 0xee and clears the sign bit, so
        // a negative hash still formats as six hex digits. For example, a hash of -1 (0xFFFFFFFF)
        // becomes 0xEEEEEE, giving "#ffEEEEEE", an opaque light grey. The same title always gives
        // the same colour.
        String hexColor = String.format(opacity+"%06X", (0xeeeeee & string.hashCode()));
        return Color.parseColor(hexColor);

    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        final TextView title;
        final TextView startTime,endTime;
        final ImageView icon;
        final CardView cardView;


        public ViewHolder(View itemView) {
            super(itemView);

            // Overwrites the shared context used by onBindViewHolder.
            mContext = itemView.getContext().getApplicationContext();

            title = (TextView)itemView.findViewById(R.id.session_fav_title);
            startTime = (TextView) itemView.findViewById(R.id.session_fav_start_time_tv);
            endTime = (TextView) itemView.findViewById(R.id.session_fav_end_time_tv);
            icon = (ImageView) itemView.findViewById(R.id.session_list_icon);
            cardView = (CardView) itemView.findViewById(R.id.sessions_cv);

            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    int pos = getAdapterPosition();
                    // NO_POSITION means the holder is no longer tied to a list item, for example
                    // after it was removed or before layout finished, so the tap is ignored.
                    if (pos == RecyclerView.NO_POSITION) {
                        return;
                    }
                    String selectedId = mAgendaObjs.get(pos).id;
                    String selectedType = mAgendaObjs.get(pos).type;

                    // Only "agenda" and "session" types open a screen; taps on any other type do
                    // nothing.
                    if(selectedType.equals("agenda")){

                        //open agenda detail screen
                        Fragment agedaDetailFragment = new AgendaDetailFragment();

                        //give agenda id to agenda detail screen
                        Bundle argsForAgendaDetail = new Bundle();
                        // The agenda id goes under the selectedAgendaId key, and the session
                        // branch below uses selectedSessionId.
                        argsForAgendaDetail.putString("com.quaverix.event.selectedAgendaId", selectedId);
                        agedaDetailFragment.setArguments(argsForAgendaDetail);

                        ((FragmentActivity)itemView.getContext()).getFragmentManager().beginTransaction()
                                .replace(R.id.event_detail_fragment_container, agedaDetailFragment)
                                .addToBackStack(null)
                                .commit();


                    }else if (selectedType.equals("session")){
                        //open session detail screen
                        Fragment sessionDetailFragment = new SessionDetailFragment();

                        //give session id to session detail screen
                        Bundle argsForSessionDetail = new Bundle();
                        // addToBackStack(null) in both branches lets Back return to this
                        // favourites list.
                        argsForSessionDetail.putString("com.quaverix.event.selectedSessionId", selectedId);
                        sessionDetailFragment.setArguments(argsForSessionDetail);

                        ((FragmentActivity)itemView.getContext()).getFragmentManager().beginTransaction()
                                .replace(R.id.event_detail_fragment_container, sessionDetailFragment)
                                .addToBackStack(null)
                                .commit();


                    }

                }
            });

        }
    }
}
