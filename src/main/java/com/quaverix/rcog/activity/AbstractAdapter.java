/*
 * Lists abstract records as cards in a RecyclerView and opens a detail screen when a card is
 * tapped. Each card shows the HTML-stripped title, a joined author line, the theme (only when the
 * theme count is above 2), the topic, the type, and a round letter icon whose color comes from the
 * topic. The adapter works on its own copy of the list, and animateTo changes that copy in three
 * passes (removals, additions, moves) so each change can be animated. A tap calls an optional
 * callback and replaces the event detail container with AbstractDetailFragmentWithTab on the back
 * stack. The section index used by SectionIndexer is rebuilt in every view holder's constructor
 * from the list as it is at that moment.
 */
package com.quaverix.rcog.activity;

import android.app.Activity;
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
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.quaverix.rcog.LocalVariable;
import com.quaverix.rcog.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * The SectionIndexer methods read alphaIndexer and sections, which are filled only inside the
 * AbstractViewHolder constructor.
 */
class AbstractAdapter extends RecyclerView.Adapter<AbstractAdapter.AbstractViewHolder> implements SectionIndexer {
    /**
     * These fields belong to each adapter instance, so every adapter keeps its own list, theme
     * size and section index.
     */
    private List<LocalVariable.AbstractObj> mAbstractObj;
    /**
     * With a value of 2 or less, onBindViewHolder hides the theme text and its caption on every
     * card.
     */
    private int mThemeSize;
    /**
     * Maps the uppercased first character of each non-empty title to the position of the first
     * item starting with it.
     */
    private HashMap<String, Integer> alphaIndexer;
    /**
     * Sorted keys of alphaIndexer; getPositionForSection picks a letter from here and looks up its
     * position.
     */
    private String[] sections;
    /**
     * Set through setCallback and possibly null, so the click handler checks it before use.
     */
    private AbstractFragmentInterface abstractFragmentInterface;
    /**
     * Both ids are copied into the detail fragment's arguments on every card tap.
     */
    String selectedAttendeeId;
    String selectedEventId;

    AbstractAdapter(List<LocalVariable.AbstractObj> abstractObjs, int themeSize, String attendeeId, String eventId) {
        // Copies the list, so removals, additions and moves in animateTo change only this
        // adapter's list and not the caller's.
        this.mAbstractObj = new ArrayList<>(abstractObjs);
        this.mThemeSize = themeSize;
        this.selectedAttendeeId = attendeeId;
        this.selectedEventId = eventId;
    }

    @Override
    public int getItemCount() {
        return mAbstractObj != null ? mAbstractObj.size() : 0;
    }

    @Override
    public AbstractViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.abstract_adapter, viewGroup, false);
        AbstractViewHolder personalViewHolder = new AbstractViewHolder(v);
        return personalViewHolder;
    }

    @Override
    public void onBindViewHolder(AbstractViewHolder personalViewHolder, int i) {
        // fromHtml parses the markup and toString drops the styling, so tags don't show up as
        // literal text.
        personalViewHolder.abstractTitle.setText(Html.fromHtml(mAbstractObj.get(i).abstractTitle).toString());
        // Joins the non-empty author fields with ", ", e.g. main "A", co "" and presenting "" give
        // "A, ", and the trailing separator is trimmed below to "A".
        String author = "";
        if (mAbstractObj.get(i).mainAuthor.length() > 0) {
            author += mAbstractObj.get(i).mainAuthor + ", ";
        }
        if (mAbstractObj.get(i).coAuthor.length() > 0) {
            author += mAbstractObj.get(i).coAuthor + ", ";
        }
        if (mAbstractObj.get(i).presentingAuthor.length() > 0) {
            author += mAbstractObj.get(i).presentingAuthor;
        }
        // When all three fields are empty the line shows "-"; otherwise a trailing ", " left by a
        // missing presenting author is cut off.
        if (author.length() < 1) {
            author = "-";
        } else if (author.endsWith(", ")) {
            author = author.substring(0, author.length() - 2);
        }
        personalViewHolder.abstractAuthor.setText(author);
        // Hides the theme only when there are two or fewer themes; the view is reused, so this
        // branch sets visibility on every bind.
        if (mThemeSize > 2) {
            personalViewHolder.abstractTheme.setText(mAbstractObj.get(i).abstractThemeTitle);
        } else {
            personalViewHolder.abstractTheme.setVisibility(View.GONE);
            personalViewHolder.abstractThemeTopic.setVisibility(View.GONE);
        }
        personalViewHolder.abstractTopic.setText(mAbstractObj.get(i).abstractTopicTitle);
        personalViewHolder.abstractType.setText(mAbstractObj.get(i).abstractType);

        String titleString = mAbstractObj.get(i).abstractTitle;
        // Uses the raw title, not the HTML-stripped one, so markup characters are included in the
        // search for the first letter or digit.
        String firstCharInString = getTitleFirstChar(titleString);
        // The color depends only on the topic title, so every abstract with the same topic gets
        // the same icon color.
        int colorCode = calculateColorBase(mAbstractObj.get(i).abstractTopicTitle);
        TextDrawable drawable = TextDrawable.builder()
                .buildRound(firstCharInString, colorCode);
        personalViewHolder.abstractIcon.setImageDrawable(drawable);
    }

    @Override
    public void onViewAttachedToWindow(AbstractViewHolder personalViewHolder) {
        super.onViewAttachedToWindow(personalViewHolder);
    }

    void setCallback(AbstractFragmentInterface abstractFragmentInterface) {
        this.abstractFragmentInterface = abstractFragmentInterface;
    }

    /**
     * Returns the first ASCII letter or digit with its case kept, e.g. "¿Why" gives "W"; if there
     * is none, it returns an empty string.
     */
    private String getTitleFirstChar(String title) {
        String firstChar = "";
        for (int i = 0; i < title.length(); i++) {
            if (String.valueOf(title.charAt(i)).matches("[a-zA-Z0-9]")) {
                firstChar = String.valueOf(title.charAt(i));
                break;
            }
        }
        return firstChar;
    }

    private static int calculateColorBase(String string) {
        String opacity = "#ff";
        // The mask keeps the low 24 bits, so a negative hash gives no sign bits and each channel
        // is at most 0xEE; e.g. a hash of -1 gives "#ffEEEEEE", and %06X zero-pads to six digits.
        String hexColor = String.format(opacity + "%06X", (0xeeeeee & string.hashCode()));
        int colorCodeBase = Color.parseColor(hexColor);
        return colorCodeBase;
    }

    /**
     * Each list change below is paired with its matching notify call, so the RecyclerView's
     * positions stay in step with mAbstractObj.
     */
    private void removeItem(int position) {
        mAbstractObj.remove(position);
        notifyItemRemoved(position);
    }

    private void addItem(int position, LocalVariable.AbstractObj eventObj) {
        mAbstractObj.add(position, eventObj);
        notifyItemInserted(position);
    }

    private void moveItem(int fromPosition, int toPosition) {
        LocalVariable.AbstractObj eventObj = mAbstractObj.remove(fromPosition);
        mAbstractObj.add(toPosition, eventObj);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Order matters: removals leave only the kept items, additions insert at their new-list index,
     * and the move pass then puts the remaining ones in place. Matching relies on
     * AbstractObj.equals through contains and indexOf.
     */
    public void animateTo(List<LocalVariable.AbstractObj> abstractObjs) {
        applyAndAnimateRemovals(abstractObjs);
        applyAndAnimateAdditions(abstractObjs);
        applyAndAnimateMovedItems(abstractObjs);
    }


    private void applyAndAnimateRemovals(List<LocalVariable.AbstractObj> newAbstractObj) {
        // Walks backwards so that removing an item never shifts the indices that are still to be
        // visited.
        for (int i = mAbstractObj.size() - 1; i >= 0; i--) {
            final LocalVariable.AbstractObj abstractObj = mAbstractObj.get(i);
            if (!newAbstractObj.contains(abstractObj)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<LocalVariable.AbstractObj> newAbstractObj) {
        // Inserts at the item's index in the new list; since earlier indices are already settled,
        // the position fits the list as it grows.
        for (int i = 0, count = newAbstractObj.size(); i < count; i++) {
            final LocalVariable.AbstractObj abstractObj = newAbstractObj.get(i);
            if (!mAbstractObj.contains(abstractObj)) {
                addItem(i, abstractObj);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<LocalVariable.AbstractObj> newAbstractObj) {
        // Example: old [A,B,C], new [C,A,B]. At toPosition 2, B moves 1→2 giving [A,C,B]; at 1, A
        // moves 0→1 giving [C,A,B]; at 0, C is already in place.
        for (int toPosition = newAbstractObj.size() - 1; toPosition >= 0; toPosition--) {
            final LocalVariable.AbstractObj abstractObj = newAbstractObj.get(toPosition);
            final int fromPosition = mAbstractObj.indexOf(abstractObj);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    @Override
    public int getPositionForSection(int section) {
        // The Integer from the map is auto-unboxed into the returned position.
        return alphaIndexer.get(sections[section]);
    }

    @Override
    public int getSectionForPosition(int position) {
        // Every position reports section 0.
        return 0;
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    /**
     * Not static, so the constructor and click handler can read and write the adapter's fields
     * directly.
     */
    class AbstractViewHolder extends RecyclerView.ViewHolder {
        final TextView abstractTitle, abstractAuthor, abstractThemeTopic, abstractTheme, abstractTopic, abstractType;
        final ImageView abstractIcon;
        final CardView cardView;
        /**
         * The inflating context; the click handler casts it to Activity, so the RecyclerView must
         * sit in an Activity context.
         */
        final Context mContext;

        AbstractViewHolder(View itemView) {
            super(itemView);
            mContext = itemView.getContext();
            abstractTitle = (TextView) itemView.findViewById(R.id.abstract_title);
            abstractAuthor = (TextView) itemView.findViewById(R.id.abstract_author);
            abstractThemeTopic = (TextView) itemView.findViewById(R.id.abstract_theme_caption);
            abstractTheme = (TextView) itemView.findViewById(R.id.abstract_theme);
            abstractTopic = (TextView) itemView.findViewById(R.id.abstract_topic);
            abstractIcon = (ImageView) itemView.findViewById(R.id.abstract_icon);
            abstractType = (TextView) itemView.findViewById(R.id.abstract_type);
            cardView = (CardView) itemView.findViewById(R.id.abstract_cv);
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION means the holder no longer maps to a list item, and returning
                    // here avoids calling get(-1).
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    if (abstractFragmentInterface != null) {
                        abstractFragmentInterface.submitSelectedAbstractStatusInterface(mAbstractObj.get(getAdapterPosition()));
                    }
                    String selectedAbstractId = mAbstractObj.get(getAdapterPosition()).abstractId;

                    AbstractDetailFragmentWithTab abstractDetailFragmentWithTab = new AbstractDetailFragmentWithTab();
                    Bundle argsForAbstractDetail = new Bundle();
                    // These key strings are the ones AbstractAuthorFragment reads from its
                    // arguments.
                    argsForAbstractDetail.putString("com.quaverix.event.selectedAbstractId", selectedAbstractId);
                    argsForAbstractDetail.putString("com.quaverix.event.selectedAttendeeId", selectedAttendeeId);
                    argsForAbstractDetail.putString("com.quaverix.event.selectedEventId", selectedEventId);
                    abstractDetailFragmentWithTab.setArguments(argsForAbstractDetail);

                    ((Activity)mContext).getFragmentManager().beginTransaction()
                            .replace(R.id.event_detail_fragment_container, abstractDetailFragmentWithTab)
                            .addToBackStack(null)
                            .commit();
                    // Stored in a static field shared across all AbstractFragment instances;
                    // commit only schedules the transaction, so this assignment happens before the
                    // new fragment is created.
                    AbstractFragment.selectedAbstractObj = mAbstractObj.get(getAdapterPosition());
                }
            });
            //setup indexing
            alphaIndexer = new HashMap<>();
            // Example: titles ["apple","Avocado","banana"] give {A:0, B:2}; empty titles are
            // skipped, and only the first position for each letter is kept.
            for (int i = 0; i < mAbstractObj.size(); i++) {
                if (mAbstractObj.get(i).abstractTitle.isEmpty()) {
                    continue;
                }
                String titleFirstName = mAbstractObj.get(i).abstractTitle.substring(0, 1).toUpperCase();
                if (!alphaIndexer.containsKey(titleFirstName))
                    alphaIndexer.put(titleFirstName, i);
            }
            Set<String> sectionLetters = alphaIndexer.keySet();
            ArrayList<String> sectionList = new ArrayList<>(sectionLetters);
            // Natural String order, so digit sections come before uppercase letters.
            Collections.sort(sectionList);
            sections = new String[sectionList.size()];
            sectionList.toArray(sections);
        }
    }
}
