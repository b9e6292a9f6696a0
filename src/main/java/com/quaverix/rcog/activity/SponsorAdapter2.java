/*
 * Groups sponsors into sticky-header sections by their sponsorTitle and binds the name, HTML
 * description and logo of each one. setSponsorObjs rebuilds the sections from runs of consecutive
 * equal titles, so the input should be sorted by title to get one header per title. Item holders
 * set the adapter-wide context and ImageLoader when they are created, and a tap reports the
 * sponsor through the callback from setCallback before opening SponsorDetailFragment with the
 * sponsor and event ids. setCallback and setSelectedEventId must therefore be called before the
 * user can tap.
 */
package com.quaverix.rcog.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaverix.rcog.LocalVariable;
import com.quaverix.rcog.R;
import com.quaverix.rcog.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.zakariya.stickyheaders.SectioningAdapter;

class SponsorAdapter2 extends SectioningAdapter {

    /**
     * Locale used when upper-casing the first letter of sponsor names.
     */
    Locale locale = Locale.getDefault();
    Context mContext;
    ImageLoader imageLoader;
    String selectedEventId;
    private List<LocalVariable.eventSponsorObj> sponsorObjs;
    private SponsorFragmentInterface sponsorFragmentInterface;
    /**
     * When null, headers keep the background from their layout.
     */
    private String backgroundColorCode;

    private ArrayList<Section> sections = new ArrayList<>();

    void setCallback(SponsorFragmentInterface sponsorFragmentInterface) {
        this.sponsorFragmentInterface = sponsorFragmentInterface;
    }

    void setHeaderBackgroundColor(String colorCode) {
        backgroundColorCode = colorCode;
    }

    void setSelectedEventId(String selectedEventId) {
        this.selectedEventId = selectedEventId;
    }

    void setmContext(Context mContext) {
        this.mContext = mContext;
    }

    void setSponsorObjs(List<LocalVariable.eventSponsorObj> sponsorObjs) {
        this.sponsorObjs = sponsorObjs;
        // Cleared first so that repeat calls replace the sections instead of appending to them.
        sections.clear();

        String sponsorTitle = "";
        Section currentSection = null;

        for (LocalVariable.eventSponsorObj sponsor : sponsorObjs) {
            // A new section starts on the first sponsor and whenever the title differs from the
            // previous sponsor's; titles Gold, Gold, Silver, Gold give three sections with 2, 1
            // and 1 items.
            if (currentSection == null || !sponsor.sponsorTitle.equals(sponsorTitle)) {
                if (currentSection != null) {
                    sections.add(currentSection);
                }
                currentSection = new Section();
                sponsorTitle = sponsor.sponsorTitle;
                currentSection.sponsorTitle = sponsorTitle;
            }
            if (currentSection != null) {
                currentSection.sponsorObjs.add(sponsor);
            }
        }
        // Flushes the last open section; an empty list produces no sections at all.
        if (currentSection != null) {
            sections.add(currentSection);
        }

        // Tells the sectioning library that every section changed so headers and items are
        // rebuilt.
        notifyAllSectionsDataSetChanged();
    }

    @Override
    public int getNumberOfSections() {
        return sections.size();
    }

    @Override
    public int getNumberOfItemsInSection(int sectionIndex) {
        return sections.get(sectionIndex).sponsorObjs.size();
    }

    @Override
    public boolean doesSectionHaveHeader(int sectionIndex) {
        // Every section gets a title header and none gets a footer.
        return true;
    }

    @Override
    public boolean doesSectionHaveFooter(int sectionIndex) {
        return false;
    }

    @Override
    public SectioningAdapter.GhostHeaderViewHolder onCreateGhostHeaderViewHolder(ViewGroup parent) {
        // The ghost header is a blank full-width view with wrapped height.
        View v = new View(parent.getContext());
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new SectioningAdapter.GhostHeaderViewHolder(v);
    }

    @Override
    public ItemViewHolder onCreateItemViewHolder(final ViewGroup parent, final int itemType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.sponsor_cv, parent, false);
        return new ItemViewHolder(v);
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(final ViewGroup parent, final int headerType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.sponsor_sticker_header, parent, false);
        return new HeaderViewHolder(v);
    }

    @Override
    public void onBindItemViewHolder(SectioningAdapter.ItemViewHolder viewHolder, int sectionIndex, int itemIndex, int itemType) {
        Section s = sections.get(sectionIndex);
        ItemViewHolder ivh = (ItemViewHolder) viewHolder;
        LocalVariable.eventSponsorObj sponsorObj = s.sponsorObjs.get(itemIndex);

        // Only the first character is upper-cased, so the rest of the name keeps its case.
        ivh.sponsorNameTextView.setText(capitalize(sponsorObj.name));
        ivh.sponsorDescription.setText((Html.fromHtml(sponsorObj.description)));
        // imageLoader and mContext were set by the most recently created item holder.
        imageLoader.DisplayImage(sponsorObj.logo, ivh.sponsorLogo, 100, mContext);
    }

    @Override
    public void onBindHeaderViewHolder(SectioningAdapter.HeaderViewHolder viewHolder, int sectionIndex, int headerType) {
        Section s = sections.get(sectionIndex);
        HeaderViewHolder hvh = (HeaderViewHolder) viewHolder;

        // The color string must be in a form Color.parseColor accepts, such as "#RRGGBB", or it
        // throws IllegalArgumentException.
        if (backgroundColorCode != null)
            hvh.headerLayout.setBackgroundColor(Color.parseColor(backgroundColorCode));

        hvh.titleTextView.setText(s.sponsorTitle);
    }

    /**
     * Returns an empty string for null or empty input; "acme corp" becomes "Acme corp".
     */
    private String capitalize(String s) {
        return (s == null || s.length() <= 0) ?
                "" :
                s.substring(0, 1).toUpperCase(locale) + s.substring(1);
    }

    private class Section {
        String sponsorTitle;
        ArrayList<LocalVariable.eventSponsorObj> sponsorObjs = new ArrayList<>();
    }

    private class ItemViewHolder extends SectioningAdapter.ItemViewHolder {
        TextView sponsorNameTextView;
        TextView sponsorDescription;
        ImageView sponsorLogo;
        CardView cardView;

        ItemViewHolder(View itemView) {
            super(itemView);
            sponsorNameTextView = (TextView) itemView.findViewById(R.id.sponsor_name);
            // Each new item holder overwrites the adapter's shared mContext and imageLoader.
            mContext = itemView.getContext();
            imageLoader = new ImageLoader(mContext.getApplicationContext());
            sponsorDescription = (TextView) itemView.findViewById(R.id.sponsor_description);
            sponsorLogo = (ImageView) itemView.findViewById(R.id.sponsor_logo);
            cardView = (CardView) itemView.findViewById(R.id.sponsor_cv);

            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getSection and getPositionInSection map the tapped holder back to its
                    // sponsor in the section list.
                    LocalVariable.eventSponsorObj sponsorObj = sections.get(getSection()).sponsorObjs.get(getPositionInSection());
                    // Throws if setCallback has not been called, since the callback is used
                    // without a null check.
                    sponsorFragmentInterface.submitSelectedSponsorStatusInterface(sponsorObj);

                    String selectedSponsorId = sponsorObj.id;
                    Fragment sponsorDetailFragment = new SponsorDetailFragment();
                    Bundle argsForSponsorDetail = new Bundle();
                    argsForSponsorDetail.putString("com.quaverix.event.selectedSponsorId", selectedSponsorId);
                    argsForSponsorDetail.putString("com.quaverix.event.selectedEventId", selectedEventId);

                    // The adapter's mContext must be the Activity hosting
                    // event_detail_fragment_container for the cast and replacement to work.
                    sponsorDetailFragment.setArguments(argsForSponsorDetail);
                    ((Activity) mContext).getFragmentManager().beginTransaction()
                            .replace(R.id.event_detail_fragment_container, sponsorDetailFragment)
                            .addToBackStack(null)
                            .commit();
                }
            });
        }
    }

    /**
     * Holds the title text and the layout whose background takes the optional header color.
     */
    private class HeaderViewHolder extends SectioningAdapter.HeaderViewHolder {
        TextView titleTextView;
        LinearLayout headerLayout;

        HeaderViewHolder(View itemView) {
            super(itemView);
            titleTextView = (TextView) itemView.findViewById(R.id.sponsor_sticker_header_text_view);
            headerLayout = (LinearLayout) itemView.findViewById(R.id.sticker_header_linearLayout);
        }
    }
}
