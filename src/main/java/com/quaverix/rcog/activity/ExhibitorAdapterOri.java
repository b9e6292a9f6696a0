/*
 * Binds exhibitor records to card views in a RecyclerView and opens a detail fragment for a tapped
 * card. The adapter takes the list and a context in its constructor. The list and the image loader
 * are static, so every instance and holder shares them, and building a new adapter changes what
 * all click handlers read. Each holder keeps its own view context for the fragment transaction.
 * Binding loads logos with the context given to the adapter, through the loader created by the
 * most recent holder.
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
class ExhibitorAdapterOri extends RecyclerView.Adapter<ExhibitorAdapterOri.ExhibitorViewHolder> {

    /**
     * Static and replaced by each constructor call; when it is null the list shows zero rows.
     */
    private static List<LocalVariable.exhibitorObj> mExhibitorObj;
    public static ImageLoader imageLoader;
    /**
     * Passed to ImageLoader.DisplayImage for every row; navigation uses the holder's own context
     * instead.
     */
    private Context mContext;

    ExhibitorAdapterOri(List<LocalVariable.exhibitorObj> exhibitorObj, Context mContext) {
        mExhibitorObj = exhibitorObj;
        this.mContext = mContext;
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
        personalViewHolder.companyName.setText(mExhibitorObj.get(i).exhibitorName);
        personalViewHolder.description.setText(Html.fromHtml(mExhibitorObj.get(i).exhibitorDescription));
        // imageLoader is the one built by the most recently created holder and is shared by all
        // rows.
        imageLoader.DisplayImage(mExhibitorObj.get(i).exhibitorLogo, personalViewHolder.exhibitorLogo, 100, mContext);
        // themeColor must be non-null, and any value other than the text "null" must be a color
        // string Color.parseColor accepts.
        if (!EventDetailActivity.themeColor.equals("null")) {
            personalViewHolder.imageViewDescription.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onViewAttachedToWindow(ExhibitorViewHolder personalViewHolder) {
        super.onViewAttachedToWindow(personalViewHolder);
    }

    static class ExhibitorViewHolder extends RecyclerView.ViewHolder {
        /**
         * The inflating view's context, kept per holder; it must be an Activity for the cast in
         * onClick.
         */
        final Context mContext;
        final TextView companyName;
        final TextView description;
        final ImageView exhibitorLogo;
        final CardView cardView;
        final ImageView imageViewDescription;

        ExhibitorViewHolder(View itemView) {
            super(itemView);

            mContext = itemView.getContext();
            // Every new holder replaces the static loader, so earlier holders' loaders are no
            // longer used for binding.
            imageLoader = new ImageLoader(mContext.getApplicationContext());

            companyName = (TextView) itemView.findViewById(R.id.exhibitor_name);
            description = (TextView) itemView.findViewById(R.id.exhibitor_description);
            exhibitorLogo = (ImageView) itemView.findViewById(R.id.exhibitor_logo);
            cardView = (CardView) itemView.findViewById(R.id.exhibitor_cv);
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = getAdapterPosition();
                    // NO_POSITION appears while the holder is removed or awaiting layout; stopping
                    // here avoids reading index -1 from the shared list.
                    if (pos == RecyclerView.NO_POSITION) {
                        return;
                    }
                    String selectedExhibitorId = mExhibitorObj.get(pos).exhibitorId;

                    Fragment exhibitorDetailFragment = new ExhibitorDetailFragment();

                    Bundle argsForExhibitorDetail = new Bundle();
                    argsForExhibitorDetail.putString("com.quaverix.event.selectedExhibitorId", selectedExhibitorId);
                    argsForExhibitorDetail.putString("attendee_id", ExhibitorFragment.selectedAttendeeId);
                    argsForExhibitorDetail.putString("exhibitorAppointmentDateTime", mExhibitorObj.get(pos).exhibitorAppointmentTime);
                    // addToBackStack lets Back return from the detail fragment to this list.
                    exhibitorDetailFragment.setArguments(argsForExhibitorDetail);

                    ((Activity) mContext).getFragmentManager()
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
