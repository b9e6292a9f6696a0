// Stand-in for the StickyHeaders library's SectioningAdapter (not served on the package registry):
// a RecyclerView adapter whose rows are grouped into sections. Each section is laid out as its
// header row (when the section has one) followed by its item rows; StickyHeaderLayoutManager keeps
// the header of the section at the top of the list pinned there while its items scroll under it.
// Subclasses say how many sections and items there are and create and bind the holders. Footers:
// no caller has one, so a section never gets a footer row.
package org.zakariya.stickyheaders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class SectioningAdapter extends RecyclerView.Adapter<SectioningAdapter.ViewHolder> {

    static final int TYPE_HEADER = 0;
    static final int TYPE_ITEM = 1;

    /** adapter position of each section's first row (its header, or its first item) */
    private int[] sectionStart = new int[0];
    private int[] sectionItemCount = new int[0];
    private boolean[] sectionHasHeader = new boolean[0];
    private int rowCount;
    private boolean indexed;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        int section;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        /** the index of the section this row belongs to, as of its last binding */
        public int getSection() {
            return section;
        }
    }

    public static class ItemViewHolder extends ViewHolder {
        int positionInSection;

        public ItemViewHolder(View itemView) {
            super(itemView);
        }

        /** the index of this item within its section, as of its last binding */
        public int getPositionInSection() {
            return positionInSection;
        }
    }

    public static class HeaderViewHolder extends ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * The place holder of a pinned header. This stand-in lays each header out as a row of its own,
     * so no ghost row is needed; the type is kept for the subclasses that build one.
     */
    public static class GhostHeaderViewHolder extends ViewHolder {
        public GhostHeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public int getNumberOfSections() {
        return 0;
    }

    public int getNumberOfItemsInSection(int sectionIndex) {
        return 0;
    }

    public boolean doesSectionHaveHeader(int sectionIndex) {
        return false;
    }

    public boolean doesSectionHaveFooter(int sectionIndex) {
        return false;
    }

    public GhostHeaderViewHolder onCreateGhostHeaderViewHolder(ViewGroup parent) {
        return new GhostHeaderViewHolder(new View(parent.getContext()));
    }

    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType) {
        throw new IllegalStateException("onCreateItemViewHolder is not implemented");
    }

    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType) {
        throw new IllegalStateException("onCreateHeaderViewHolder is not implemented");
    }

    public void onBindItemViewHolder(ItemViewHolder viewHolder, int sectionIndex, int itemIndex, int itemType) {
    }

    public void onBindHeaderViewHolder(HeaderViewHolder viewHolder, int sectionIndex, int headerType) {
    }

    /**
     * Call after the sections changed in any way: the section layout is worked out again from
     * getNumberOfSections, getNumberOfItemsInSection and doesSectionHaveHeader, and every row is
     * bound again.
     */
    public void notifyAllSectionsDataSetChanged() {
        buildIndex();
        notifyDataSetChanged();
    }

    private void buildIndex() {
        int sections = getNumberOfSections();
        sectionStart = new int[sections];
        sectionItemCount = new int[sections];
        sectionHasHeader = new boolean[sections];
        int position = 0;
        for (int s = 0; s < sections; s++) {
            sectionStart[s] = position;
            sectionHasHeader[s] = doesSectionHaveHeader(s);
            sectionItemCount[s] = getNumberOfItemsInSection(s);
            position += (sectionHasHeader[s] ? 1 : 0) + sectionItemCount[s];
        }
        rowCount = position;
        indexed = true;
    }

    private void ensureIndex() {
        if (!indexed) {
            buildIndex();
        }
    }

    /** the section that the row at this adapter position belongs to, or -1 */
    int getSectionForAdapterPosition(int position) {
        ensureIndex();
        if (position < 0 || position >= rowCount) {
            return -1;
        }
        int low = 0;
        int high = sectionStart.length - 1;
        // the last section whose first row is at or before the position
        while (low < high) {
            int mid = (low + high + 1) / 2;
            if (sectionStart[mid] <= position) {
                low = mid;
            } else {
                high = mid - 1;
            }
        }
        return low;
    }

    /** the adapter position of the section's header row, or -1 when it has none */
    int getAdapterPositionForSectionHeader(int sectionIndex) {
        ensureIndex();
        if (sectionIndex < 0 || sectionIndex >= sectionStart.length || !sectionHasHeader[sectionIndex]) {
            return -1;
        }
        return sectionStart[sectionIndex];
    }

    boolean sectionHasHeader(int sectionIndex) {
        ensureIndex();
        return sectionIndex >= 0 && sectionIndex < sectionHasHeader.length && sectionHasHeader[sectionIndex];
    }

    int getSectionCount() {
        ensureIndex();
        return sectionStart.length;
    }

    @Override
    public int getItemCount() {
        ensureIndex();
        return rowCount;
    }

    @Override
    public int getItemViewType(int position) {
        int section = getSectionForAdapterPosition(position);
        if (sectionHasHeader[section] && position == sectionStart[section]) {
            return TYPE_HEADER;
        }
        return TYPE_ITEM;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return onCreateHeaderViewHolder(parent, 0);
        }
        return onCreateItemViewHolder(parent, 0);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        int section = getSectionForAdapterPosition(position);
        holder.section = section;
        if (holder instanceof HeaderViewHolder) {
            onBindHeaderViewHolder((HeaderViewHolder) holder, section, 0);
        } else {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            int index = position - sectionStart[section] - (sectionHasHeader[section] ? 1 : 0);
            itemHolder.positionInSection = index;
            onBindItemViewHolder(itemHolder, section, index, 0);
        }
    }
}
