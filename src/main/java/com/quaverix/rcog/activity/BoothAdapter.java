/*
 * Lists booths in a RecyclerView, each card showing a booth number and its floor plan name. Each
 * view holder keeps the adapter's own list reference, so a click reads the same list the adapter
 * binds from. Tapping a card opens FloorPlanFragment with the booth's pin coordinates and floor
 * plan id, replacing the event detail container and adding a back-stack entry, while a long press
 * on the booth name only shows a hint toast.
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
import android.widget.Toast;

import com.quaverix.rcog.LocalVariable;
import com.quaverix.rcog.R;

import java.util.List;

class BoothAdapter extends RecyclerView.Adapter<BoothAdapter.BoothViewHolder> {

    static class BoothViewHolder extends RecyclerView.ViewHolder {
        final TextView boothName;
        final TextView textViewFloorPlanName;
        final CardView cardView;
        /**
         * Taken from the item view; the click handler later casts it to Activity, so the list must
         * be inflated with an activity context.
         */
        Context mContext;

        BoothViewHolder(View itemView, final List<LocalVariable.boothObj> mBoothObj) {
            super(itemView);
            mContext = itemView.getContext();

            boothName = (TextView) itemView.findViewById(R.id.booth_name);
            textViewFloorPlanName = (TextView) itemView.findViewById(R.id.floor_plan_name);
            cardView = (CardView) itemView.findViewById(R.id.booth_cv);

            boothName.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Toast.makeText(mContext,mContext.getString(R.string.long_click_booth_link),Toast.LENGTH_SHORT).show();
                    // Returning false leaves the long click unconsumed.
                    return false;
                }
            });

            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Read at click time so the booth matches the item the holder currently shows,
                    // not the one it was created for.
                    int pos = getAdapterPosition();

                    Fragment floorPlanFragment = new FloorPlanFragment();

                    //Pass the data to the next fragment
                    Bundle argsForFloorPlan = new Bundle();
                    // The pin coordinates and the booth's floor; the floor plan fragment places the
                    // marker from them.
                    argsForFloorPlan.putInt("com.quaverix.event.BOOTH_PIN_X_POS", mBoothObj.get(pos).boothXpos);
                    argsForFloorPlan.putInt("com.quaverix.event.BOOTH_PIN_Y_POS", mBoothObj.get(pos).boothYpos);
                    argsForFloorPlan.putString("com.quaverix.event.BOOTH_FLOOR_PLAN_ID", mBoothObj.get(pos).floorPlanId);
                    // Back from the floor plan returns to this list because of the back-stack
                    // entry.
                    floorPlanFragment.setArguments(argsForFloorPlan);

                    ((Activity) mContext).getFragmentManager().beginTransaction()
                            .replace(R.id.event_detail_fragment_container, floorPlanFragment)
                            .addToBackStack(null)
                            .commit();
                }
            });
        }
    }

    /**
     * Stored without copying; changes to the caller's list show up here and in the holders.
     */
    private List<LocalVariable.boothObj> mBoothObj;


    BoothAdapter(List<LocalVariable.boothObj> boothObjs) {
        mBoothObj = boothObjs;
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty instead of failing.
        return mBoothObj != null ? mBoothObj.size() : 0;
    }

    @Override
    public BoothViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.booth_cv, viewGroup, false);
        // Every holder gets the same list reference for its click handler.
        return new BoothViewHolder(v, mBoothObj);
    }

    @Override
    public void onBindViewHolder(BoothViewHolder personalViewHolder, int i) {
        // Fills only the two text fields; click behavior was wired once when the holder was
        // created.
        personalViewHolder.boothName.setText(mBoothObj.get(i).boothNumber);
        personalViewHolder.textViewFloorPlanName.setText(mBoothObj.get(i).floorPlanName);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Adds nothing beyond the default behavior.
        super.onAttachedToRecyclerView(recyclerView);
    }
}
