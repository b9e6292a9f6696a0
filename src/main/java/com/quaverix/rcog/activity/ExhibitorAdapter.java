/*
 * Binds a list of exhibitor records to card views in a RecyclerView, and opens a detail fragment
 * when a card is tapped. The list, the image loader and the context live in static fields, so
 * every adapter and view holder reads the same values. Building a new adapter swaps the list that
 * all existing click handlers read. Each view holder's constructor replaces the shared
 * ImageLoader, and onBindViewHolder uses whichever one was created last. A tap reads the holder's
 * current position, packs the exhibitor id, the selected attendee and the appointment time into a
 * Bundle, and replaces the event detail container with the detail fragment.
 */
package com.quaverix.rcog.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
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

import java.util.List;

/**
 * Adapter for {@link RecyclerView} that shows Exhibitor item.
 *
 */
class ExhibitorAdapter extends RecyclerView.Adapter<ExhibitorAdapter.ExhibitorViewHolder> {

    /**
     * Shared by all instances and read by the click handlers as well as by binding; when it is
     * null the list shows no rows.
     */
    static List<LocalVariable.exhibitorObj> mExhibitorObj;
    public static ImageLoader imageLoader;
    /**
     * Static and overwritten by each new view holder. It holds the application context, so no
     * activity is retained; binding and navigation use each view's own context.
     */
    private static Context mContext;

    ExhibitorAdapter(List<LocalVariable.exhibitorObj> exhibitorObj) {
        mExhibitorObj = exhibitorObj;
    }

    @Override
    public int getItemCount() {
        return (mExhibitorObj != null) ? mExhibitorObj.size() : 0;
    }
    @Override
    public ExhibitorViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.exhibitor_cv, viewGroup, false);
        return new ExhibitorViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ExhibitorViewHolder personalViewHolder, int i) {
        // The same list index i is read for name, description, logo and appointment data, so rows
        // and taps stay aligned with mExhibitorObj order.
        personalViewHolder.companyName.setText(mExhibitorObj.get(i).exhibitorName);
        personalViewHolder.description.setText(Html.fromHtml(mExhibitorObj.get(i).exhibitorDescription));
        // Loads the logo using the row view's own context; the 100 is passed through to
        // ImageLoader unchanged.
        imageLoader.DisplayImage(mExhibitorObj.get(i).exhibitorLogo, personalViewHolder.exhibitorLogo, 100, personalViewHolder.itemView.getContext());
        // themeColor must be non-null. The literal text "null" skips tinting, and any other value
        // must be a color string that Color.parseColor accepts, such as "#3F51B5", or binding
        // throws.
        if (!EventDetailActivity.themeColor.equals("null")) {
            personalViewHolder.imageViewDescription.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Only delegates to the superclass; nothing extra happens on attach.
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onViewAttachedToWindow(ExhibitorViewHolder personalViewHolder) {
        super.onViewAttachedToWindow(personalViewHolder);
    }

    static class ExhibitorViewHolder extends RecyclerView.ViewHolder {
        final TextView companyName;
        final TextView description;
        final ImageView exhibitorLogo;
        final CardView cardView;
        final ImageView imageViewDescription;

        ExhibitorViewHolder(View itemView) {
            super(itemView);
            // Runs for every new holder, so the shared context and image loader are replaced each
            // time a row view is inflated.
            mContext = itemView.getContext().getApplicationContext();
            imageLoader = new ImageLoader(mContext.getApplicationContext());

            companyName = (TextView) itemView.findViewById(R.id.exhibitor_name);
            description = (TextView) itemView.findViewById(R.id.exhibitor_description);
            exhibitorLogo = (ImageView) itemView.findViewById(R.id.exhibitor_logo);
            cardView = (CardView) itemView.findViewById(R.id.exhibitor_cv);
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = getAdapterPosition();
                    // The position is NO_POSITION when the holder has been removed or the data
                    // changed before a layout pass; returning here avoids reading index -1.
                    if (pos == RecyclerView.NO_POSITION) {
                        return;
                    }
                    String selectedExhibitorId = mExhibitorObj.get(pos).exhibitorId;

                    Fragment exhibitorDetailFragment = new ExhibitorDetailFragment();

                    Bundle argsForExhibitorDetail = new Bundle();
                    argsForExhibitorDetail.putString("com.quaverix.event.selectedExhibitorId", selectedExhibitorId);
                    // The attendee id is read from ExhibitorFragment's static field at tap time,
                    // not at bind time.
                    argsForExhibitorDetail.putString("attendee_id", ExhibitorFragment.selectedAttendeeId);
                    argsForExhibitorDetail.putString("exhibitorAppointmentDateTime", mExhibitorObj.get(pos).exhibitorAppointmentTime);
                    // The tapped view's context must be an Activity for the cast below;
                    // addToBackStack lets Back return from the detail fragment to this list.
                    exhibitorDetailFragment.setArguments(argsForExhibitorDetail);

                    ((Activity) v.getContext()).getFragmentManager()
                            .beginTransaction()
                            .replace(R.id.event_detail_fragment_container, exhibitorDetailFragment)
                            .addToBackStack(null)
                            .commit();
                }
            });
            imageViewDescription = (ImageView) itemView.findViewById(R.id.exhibitor_cv_description_image);
        }
    }

}
