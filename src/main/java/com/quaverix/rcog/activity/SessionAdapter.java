/*
 * RecyclerView adapter that shows one title per speaker session or agenda item. Tapping a title
 * replaces the event detail container with the matching detail fragment and adds it to the back
 * stack; a long press shows a hint toast. The item list is static, so click handlers in all
 * existing holders read whichever list the latest constructor stored.
 */
package com.quaverix.rcog.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quaverix.rcog.LocalVariable;
import com.quaverix.rcog.R;

import java.util.List;

class SessionAdapter extends RecyclerView.Adapter<SessionAdapter.SessionViewHolder> {
	
	/**
	 * Static so the static holder class can read it in its click handler. Each constructor call
	 * replaces it for every holder.
	 */
	private static List<LocalVariable.speakerAgendaSessionObj> mSpeakerAgendaSessionObj;
	private static Context mContext;
	
	static class SessionViewHolder extends RecyclerView.ViewHolder {
		final TextView sessionTitle;
		final Context mContext;
		
		SessionViewHolder(View itemView) {
			super(itemView);
			mContext = itemView.getContext();
			sessionTitle = (TextView)itemView.findViewById(R.id.speaker_session_title);
			
			sessionTitle.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					Toast.makeText(mContext, mContext.getString(R.string.long_click_session_link), Toast.LENGTH_SHORT).show();
					// Returning false leaves the long press unconsumed.
					return false;
				}
			});
			
			sessionTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	//click session title => show agenda or session detail page
                	int pos = getAdapterPosition();
                	
                	// Type values other than "agenda" and "session" do nothing. The casts below
                	// assume the item view's context is an Activity.
                	String type = mSpeakerAgendaSessionObj.get(pos).type;
                	if (type.equals("agenda")) {
	                	AgendaDetailFragment agendaDeitalFragment = new AgendaDetailFragment();
	                    Bundle args0 = new Bundle();
	                    args0.putString("com.quaverix.event.selectedAgendaId", mSpeakerAgendaSessionObj.get(pos).id);
	                    agendaDeitalFragment.setArguments(args0);
	                    ((Activity) mContext).getFragmentManager().beginTransaction()
	                            .replace(R.id.event_detail_fragment_container, agendaDeitalFragment).addToBackStack(null).commit();
                	} else if (type.equals("session")) {
                		Fragment sessionDetailFragment = new SessionDetailFragment();
        	            Bundle argsForSessionDetail = new Bundle();
                        argsForSessionDetail.putString("com.quaverix.event.selectedSessionId", mSpeakerAgendaSessionObj.get(pos).id);
                        sessionDetailFragment.setArguments(argsForSessionDetail);
                        ((Activity) mContext).getFragmentManager().beginTransaction()
                        .replace(R.id.event_detail_fragment_container, sessionDetailFragment).addToBackStack(null).commit();
                	}
                }
            });
		}
	}
	
	SessionAdapter(List<LocalVariable.speakerAgendaSessionObj> speakerAgendaSessionObj){
		mSpeakerAgendaSessionObj = speakerAgendaSessionObj;
    }
	
	@Override
    public int getItemCount() {
        // A null list counts as zero items.
        return mSpeakerAgendaSessionObj!=null?mSpeakerAgendaSessionObj.size():0;
    }

    @Override
    public SessionViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.speaker_session_cv, viewGroup, false);
        SessionViewHolder sessionViewHolder = new SessionViewHolder(v);
        return sessionViewHolder;
    }

    @Override
    public void onBindViewHolder(SessionViewHolder personalViewHolder, int i) {
    	personalViewHolder.sessionTitle.setText(mSpeakerAgendaSessionObj.get(i).title);
    	
    	// Without a theme color the title keeps the color from the layout. With one, the value
    	// must parse as a color, as in the fragment.
    	if (!EventDetailActivity.themeColor.equals("null")) {
    		personalViewHolder.sessionTitle.setTextColor(Color.parseColor(EventDetailActivity.themeColor));
    	}
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
}
