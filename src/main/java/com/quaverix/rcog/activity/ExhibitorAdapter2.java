/*
 * Groups exhibitors into sticky-header sections by type and binds them through the sticky-headers
 * SectioningAdapter, with one header per section and no footers. setExhibitors rebuilds the
 * section list and notifies the library, which then asks for per-section counts and binds headers
 * and items by section and item index. Tapping a card reports the exhibitor through the fragment
 * callback, then opens a tabbed detail fragment with event, exhibitor, attendee and
 * appointment-time arguments. The callback and the event id come from their setters. mContext is
 * overwritten by every item holder and is used both for image loading and as the Activity that
 * runs the fragment transaction.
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

/**
 * Adapter for {@link RecyclerView} that shows Exhibitor item.
 */
public class ExhibitorAdapter2 extends SectioningAdapter {

    /**
     * Set by setmContext and also overwritten with the inflating view's context by each
     * ItemViewHolder; it must be an Activity for card taps to work.
     */
    Context mContext;
    ImageLoader imageLoader;
    List<LocalVariable.exhibitorObj> exhibitorObjs;
    Locale locale = Locale.getDefault();
    /**
     * Rebuilt by setExhibitors in list order; every section and item index the library passes in
     * refers to this list.
     */
    ArrayList<Section> sections = new ArrayList<>();
    String selectedEventId;
    /**
     * Must be set through setCallback before any card is tapped, since onClick calls it without a
     * null check.
     */
    ExhibitorFragmentInterface exhibitorFragmentInterface;
    /**
     * null or the text "null" keeps each header layout's own background; any other value goes to
     * Color.parseColor.
     */
    String backgroundColorCode;

    void setCallback(ExhibitorFragmentInterface callback) {
        this.exhibitorFragmentInterface = callback;
    }

    public List<LocalVariable.exhibitorObj> getExhibitorObjs() {
        return exhibitorObjs;
    }

    public void setHeaderBackgroundColor(String colorCode) {
        this.backgroundColorCode = colorCode;
    }

    void setSelectedEventId(String selectedEventId) {
        this.selectedEventId = selectedEventId;
    }
    void setmContext(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * The list must be non-null and every item's type non-null, since type.equals runs on the
     * first item too. Grouping only joins neighbours: types A, A, B, A give three sections, A with
     * two items, B with one and A with one. An empty list leaves no sections.
     */
    public void setExhibitors(List<LocalVariable.exhibitorObj> exhibitorObjs) {
        this.exhibitorObjs = exhibitorObjs;
        sections.clear();
        String exhibitorTitle = "";
        Section currentSection = null;

        // consecutive exhibitors of the same type share one section
        for (LocalVariable.exhibitorObj exhibitorObj : exhibitorObjs) {
            // currentSection is null only on the first item, which always opens a section whatever
            // its type.
            if (!exhibitorObj.type.equals(exhibitorTitle) || currentSection == null) {
                if (currentSection != null) {
                    sections.add(currentSection);
                }
                currentSection = new Section();
                exhibitorTitle = exhibitorObj.type;
                currentSection.exhibitorTitle = exhibitorTitle;
            }

            if (currentSection != null)
                currentSection.exhibitorObjs.add(exhibitorObj);
        }

        // The last open section is only added here, after the loop ends; without this the final
        // group would be lost.
        if (currentSection != null)
            sections.add(currentSection);

        // Must follow the rebuild so the library re-queries section and item counts against the
        // new sections list.
        notifyAllSectionsDataSetChanged();
    }

    @Override
    public int getNumberOfSections() {
        return sections.size();
    }

    @Override
    public int getNumberOfItemsInSection(int sectionIndex) {
        return sections.get(sectionIndex).exhibitorObjs.size();

    }

    @Override
    public boolean doesSectionHaveHeader(int sectionIndex) {
        // Every section gets a header, which shows that section's type as its title.
        return true;
    }

    @Override
    public boolean doesSectionHaveFooter(int sectionIndex) {
        return false;
    }

    /**
     * Gives the library an empty full-width placeholder view for header slots; it shows nothing
     * itself.
     */
    @Override
    public GhostHeaderViewHolder onCreateGhostHeaderViewHolder(ViewGroup parent) {
        View ghostView = new View(parent.getContext());
        ghostView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new GhostHeaderViewHolder(ghostView);
    }

    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.exhibitor_cv, viewGroup, false);
        return new ItemViewHolder(v);
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.sponsor_sticker_header, viewGroup, false);
        return new HeaderViewHolder(v);
    }

    @Override
    public void onBindItemViewHolder(SectioningAdapter.ItemViewHolder viewHolder, int sectionIndex, int itemIndex, int itemType) {
        Section s = sections.get(sectionIndex);
        ItemViewHolder ivh = (ItemViewHolder) viewHolder;
        LocalVariable.exhibitorObj exhibitorObj = s.exhibitorObjs.get(itemIndex);
        ivh.companyName.setText(exhibitorObj.exhibitorName);
        ivh.description.setText(Html.fromHtml(exhibitorObj.exhibitorDescription));
        // Each holder has its own ImageLoader, so this uses the loader built for this row,
        // together with the adapter's latest mContext.
        ivh.imageLoader.DisplayImage(exhibitorObj.exhibitorLogo, ivh.exhibitorLogo, 100, mContext);
        // themeColor must be non-null, and any value other than the text "null" must parse as a
        // color.
        if (!EventDetailActivity.themeColor.equals("null")) {
            ivh.imageViewDescription.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
        }
    }

    @Override
    public void onBindHeaderViewHolder(SectioningAdapter.HeaderViewHolder viewHolder, int sectionIndex, int headerType) {
        Section s = sections.get(sectionIndex);
        HeaderViewHolder hvh = (HeaderViewHolder) viewHolder;
        if (backgroundColorCode != null && !backgroundColorCode.equals("null")) {
            hvh.headerLayout.setBackgroundColor(Color.parseColor(backgroundColorCode));
        }
        hvh.titleTextView.setText(s.exhibitorTitle);
    }

    public class ItemViewHolder extends SectioningAdapter.ItemViewHolder {
        TextView companyName;
        TextView description;
        ImageView exhibitorLogo;
        ImageLoader imageLoader;
        final CardView cardView;
        final ImageView imageViewDescription;

        public ItemViewHolder(View itemView) {
            super(itemView);
            // Overwrites the adapter's shared context with this view's context each time a holder
            // is built; binding and every click handler read the latest value.
            mContext = itemView.getContext();
            imageLoader = new ImageLoader(mContext.getApplicationContext());

            companyName = (TextView) itemView.findViewById(R.id.exhibitor_name);
            description = (TextView) itemView.findViewById(R.id.exhibitor_description);
            exhibitorLogo = (ImageView) itemView.findViewById(R.id.exhibitor_logo);
            imageViewDescription = (ImageView) itemView.findViewById(R.id.exhibitor_cv_description_image);
            cardView = (CardView) itemView.findViewById(R.id.exhibitor_cv);
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getSection and getPositionInSection map the holder's flat adapter position
                    // back to section and item indexes in sections.
                    LocalVariable.exhibitorObj exhibitorObj = sections.get(getSection()).exhibitorObjs.get(getPositionInSection());
                    // The callback runs before the detail fragment is created and committed.
                    exhibitorFragmentInterface.submitSelectedExhibitorStatusInterface(exhibitorObj);
                    String selectedExhibitorId = exhibitorObj.exhibitorId;
                    Fragment exhibitorDetailFragment = new ExhibitorDetailFragmentWithTab();

                    Bundle argsForExhibitorDetail = new Bundle();
                    argsForExhibitorDetail.putString("com.quaverix.event.selectedEventId", selectedEventId);
                    argsForExhibitorDetail.putString("com.quaverix.event.selectedExhibitorId", selectedExhibitorId);
                    // The attendee id is read from ExhibitorFragment3's static field at tap time.
                    argsForExhibitorDetail.putString("attendee_id", ExhibitorFragment3.selectedAttendeeId);
                    argsForExhibitorDetail.putString("exhibitorAppointmentDateTime", exhibitorObj.exhibitorAppointmentTime);
                    // The cast of mContext to Activity below needs the most recent holder's view
                    // context to be an Activity; addToBackStack lets Back return to the list.
                    exhibitorDetailFragment.setArguments(argsForExhibitorDetail);

                    ((Activity) mContext).getFragmentManager()
                            .beginTransaction()
                            .replace(R.id.event_detail_fragment_container, exhibitorDetailFragment)
                            .addToBackStack(null)
                            .commit();
                }
            });
        }
    }

    public class HeaderViewHolder extends SectioningAdapter.HeaderViewHolder {

        TextView titleTextView;
        LinearLayout headerLayout;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            titleTextView = (TextView) itemView.findViewById(R.id.sponsor_sticker_header_text_view);
            headerLayout = (LinearLayout) itemView.findViewById(R.id.sticker_header_linearLayout);
        }

    }

    /**
     * One run of consecutive exhibitors that share a type, with that type as its header title.
     */
    private class Section {
        String exhibitorTitle;
        ArrayList<LocalVariable.exhibitorObj> exhibitorObjs = new ArrayList<>();
    }

    /**
     * Upper-cases only the first character using the default locale: "booth" becomes "Booth"; null
     * or empty input gives "".
     */
    private String capitalize(final String line) {
        return line != null && line.length() > 0 ? line.substring(0, 1).toUpperCase(locale) + line.substring(1) : "";
    }

    /**
     * Returns a string of that many spaces, so pad(3) gives three spaces; zero or a negative count
     * gives an empty string.
     */
    private String pad(int spaces) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < spaces; i++) {
            b.append(' ');
        }
        return b.toString();
    }
}
