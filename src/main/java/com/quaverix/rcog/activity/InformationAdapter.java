/*
 * Lists event information entries by header in a RecyclerView and opens the tapped entry in
 * InformationDetailFragment. InformationFragment builds it from an already sorted list. Each
 * InfoViewHolder reads that same list through the enclosing adapter to map its position back to an
 * informationId.
 */
package com.quaverix.rcog.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaverix.rcog.LocalVariable;
import com.quaverix.rcog.R;

import java.util.List;

class InformationAdapter extends RecyclerView.Adapter<InformationAdapter.InfoViewHolder> {

	/**
	 * Each adapter keeps the list it was built with. Its view holders read it from here.
	 */
	private List<LocalVariable.eventInfoObj> mEventObj;

	InformationAdapter(List<LocalVariable.eventInfoObj> eventInfoObjs) {
		mEventObj = eventInfoObjs;
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty, so the RecyclerView shows no rows instead of failing.
		if (mEventObj != null) {
			return mEventObj.size();
		}
		return 0;
	}

	@Override
	public InformationAdapter.InfoViewHolder onCreateViewHolder(final ViewGroup viewGroup, int i) {

		// attachToRoot is false because the RecyclerView adds the item view itself.
		View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.information_cv, viewGroup, false);
		final InfoViewHolder infoViewHolder = new InfoViewHolder(v);

		return infoViewHolder;
	}

	class InfoViewHolder extends RecyclerView.ViewHolder {

		final CardView cardView;
		final TextView infoHeader;
		final TextView infoContent;
		final Context mContext;

		InfoViewHolder(View itemView) {
			super(itemView);
			// The click handler casts this context to Activity, which holds only when the item
			// view was inflated with the Activity's context.
			mContext = itemView.getContext();
			infoHeader = (TextView) itemView.findViewById(R.id.event_information_header);
			infoContent = (TextView) itemView.findViewById(R.id.event_information_content);
			cardView = (CardView) itemView.findViewById(R.id.event_information_main_cv);

			cardView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// NO_POSITION means the holder is no longer tied to an adapter item, for
					// example while its row is being removed, so the tap is ignored instead of
					// indexing the list.
					int pos = getAdapterPosition();
					if (pos == RecyclerView.NO_POSITION) {
						return;
					}
					String selectedInfoId = mEventObj.get(pos).informationId;
					Fragment infoDetailFragment = new InformationDetailFragment();
					Bundle args = new Bundle();
					args.putString("selectedInformationId", selectedInfoId);
					infoDetailFragment.setArguments(args);
					((Activity) mContext).getFragmentManager().beginTransaction().replace(R.id.event_detail_fragment_container, infoDetailFragment).addToBackStack(null).commit();
				}
			});

		}

	};

	public void selectwithPos(int pos) {

	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
	}

	@Override
	public void onBindViewHolder(InformationAdapter.InfoViewHolder personalViewHolder, int i) {
		// Rows show only the header; InformationDetailFragment loads the content from the database
		// by id.
		personalViewHolder.infoHeader.setText(mEventObj.get(i).informationHeader);
	}

}
