/*
 * Lists the booths of one floor as cards with booth number and exhibitor name, and lets a search
 * narrow the list with animated changes. A tap on a card returns the chosen booth to the hosting
 * activity as the "selectedBooth" result and closes it. animateTo brings the adapter's own list in
 * line with a filtered list in three passes: removals, then additions, then moves. Each pass calls
 * the matching notify method, so RecyclerView animates the affected rows.
 */
package com.quaverix.rcog.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaverix.rcog.LocalVariable;
import com.quaverix.rcog.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

class FloorPlanNavAdapter extends RecyclerView.Adapter<FloorPlanNavAdapter.ViewHolder>{

    /**
     * This is a copy of the caller's list, so animateTo changes never touch it. Each holder is
     * given a reference to it in onCreateViewHolder.
     */
    private List<LocalVariable.boothObj> mBoothObj;

    private Activity activity;

    FloorPlanNavAdapter(List<LocalVariable.boothObj> boothObjs, Activity activity) {
        mBoothObj = new ArrayList<>(boothObjs);
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return (null != mBoothObj ? mBoothObj.size() : 0);
    }

    @Override
    public ViewHolder onCreateViewHolder( ViewGroup viewGroup, int i) {

        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.floor_plan_nav_cv, viewGroup, false);

        ViewHolder holder = new ViewHolder(v, activity);
        // Holders share the adapter's working list rather than the caller's, so the position from
        // getAdapterPosition indexes the list as animateTo last left it.
        holder.boothObjs = mBoothObj;
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder personalViewHolder, int i) {

        personalViewHolder.boothNumber.setText(mBoothObj.get(i).boothNumber);
        personalViewHolder.exhibitorName.setText(mBoothObj.get(i).exhibitorName);
    }

    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {

        super.onViewAttachedToWindow(holder);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        final Context mContext;
        final TextView boothNumber;
        final TextView exhibitorName;
        final CardView cardView;
        List<LocalVariable.boothObj> boothObjs;

        public ViewHolder(View itemView, final Activity activity) {
            super(itemView);

            mContext = itemView.getContext();
            boothNumber = (TextView) itemView.findViewById(R.id.floor_plan_nav_booth_name);
            exhibitorName = (TextView) itemView.findViewById(R.id.floor_plan_nav_exhibitor_name);
            cardView = (CardView) itemView.findViewById(R.id.floor_plan_nav_cv);

            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent returnIntent = new Intent();
                    // The cast relies on boothObj being Serializable, and the result uses the same
                    // "selectedBooth" key that FloorPlanNavigationSubActivity reads from its own
                    // starting intent.
                    returnIntent.putExtra("selectedBooth", (Serializable) boothObjs.get(getAdapterPosition()));
                    activity.setResult(Activity.RESULT_OK,returnIntent);
                    activity.finish();
                }
            });
        }
    }

    private LocalVariable.boothObj removeItem(int position) {
        final LocalVariable.boothObj boothObj = mBoothObj.remove(position);
        notifyItemRemoved(position);
        return boothObj;
    }

    private void addItem(int position, LocalVariable.boothObj boothObj) {
        mBoothObj.add(position, boothObj);
        notifyItemInserted(position);
    }

    private void moveItem(int fromPosition, int toPosition) {
        final LocalVariable.boothObj model = mBoothObj.remove(fromPosition);
        mBoothObj.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Order matters: removals run first, so additions insert into a list that holds only kept
     * items, and the move pass then fixes the order. Example: shown [A, B, C], new [C, A].
     * Removals drop B, giving [A, C]. There are no additions. The move pass at toPosition 1 finds
     * A at index 0 and moves it, giving [C, A]. Both contains and indexOf depend on boothObj
     * equality.
     */
    public void animateTo(List<LocalVariable.boothObj> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    private void applyAndAnimateRemovals(List<LocalVariable.boothObj> newModels) {
        // Walks from the end so that removing an item does not shift the indexes still to be
        // visited.
        for (int i = mBoothObj.size() - 1; i >= 0; i--) {
            final LocalVariable.boothObj model = mBoothObj.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<LocalVariable.boothObj> newModels) {
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final LocalVariable.boothObj model = newModels.get(i);
            // A missing model is inserted at its index in the new list, and the move pass corrects
            // any order this leaves wrong.
            if (!mBoothObj.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<LocalVariable.boothObj> newModels) {
        // Fills target positions from the end, skipping models that are not found or are already
        // at their index.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final LocalVariable.boothObj model = newModels.get(toPosition);
            final int fromPosition = mBoothObj.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }
}
