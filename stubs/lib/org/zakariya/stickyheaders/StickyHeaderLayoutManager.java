// Stand-in for the StickyHeaders library's StickyHeaderLayoutManager (not served on the package
// registry): a vertical list layout for a SectioningAdapter that keeps the header of the section
// showing at the top pinned there. The rows are laid out as a plain vertical list; the pinned
// header is a copy of the section's header, created and bound by the adapter, drawn over the top of
// the list, and pushed up by the next section's header as that one scrolls into its place.
package org.zakariya.stickyheaders;

import android.graphics.Canvas;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class StickyHeaderLayoutManager extends LinearLayoutManager {

    private final PinnedHeaderDecoration pinnedHeader = new PinnedHeaderDecoration();

    public StickyHeaderLayoutManager() {
        // LinearLayoutManager keeps no use of the context for a vertical list
        super(null, VERTICAL, false);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        view.removeItemDecoration(pinnedHeader);
        view.addItemDecoration(pinnedHeader);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        view.removeItemDecoration(pinnedHeader);
    }

    private static class PinnedHeaderDecoration extends RecyclerView.ItemDecoration {

        private SectioningAdapter adapter;
        private SectioningAdapter.HeaderViewHolder header;

        @Override
        public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
            if (!(parent.getAdapter() instanceof SectioningAdapter) || parent.getChildCount() == 0) {
                return;
            }
            SectioningAdapter sectioningAdapter = (SectioningAdapter) parent.getAdapter();
            if (sectioningAdapter != adapter) {
                adapter = sectioningAdapter;
                header = null;
            }

            // the section of the topmost row on screen
            View top = null;
            int topPosition = RecyclerView.NO_POSITION;
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                int position = parent.getChildAdapterPosition(child);
                if (position != RecyclerView.NO_POSITION && child.getBottom() > parent.getPaddingTop()
                        && (top == null || child.getTop() < top.getTop())) {
                    top = child;
                    topPosition = position;
                }
            }
            if (top == null) {
                return;
            }
            int section = adapter.getSectionForAdapterPosition(topPosition);
            if (section < 0 || !adapter.sectionHasHeader(section)) {
                return;
            }
            // the section's own header row still sits fully in place: nothing to pin
            if (adapter.getAdapterPositionForSectionHeader(section) == topPosition && top.getTop() >= parent.getPaddingTop()) {
                return;
            }

            View headerView = bindHeader(parent, section);
            int headerHeight = headerView.getHeight();

            // the next section's header pushes the pinned one up as it arrives
            int offset = parent.getPaddingTop();
            int nextHeaderPosition = adapter.getAdapterPositionForSectionHeader(section + 1);
            if (nextHeaderPosition != -1) {
                RecyclerView.ViewHolder next = parent.findViewHolderForAdapterPosition(nextHeaderPosition);
                if (next != null && next.itemView.getTop() < offset + headerHeight) {
                    offset = next.itemView.getTop() - headerHeight;
                }
            }

            canvas.save();
            canvas.clipRect(parent.getPaddingLeft(), parent.getPaddingTop(),
                    parent.getWidth() - parent.getPaddingRight(), parent.getHeight() - parent.getPaddingBottom());
            canvas.translate(parent.getPaddingLeft(), offset);
            headerView.draw(canvas);
            canvas.restore();
        }

        /** the pinned header view, bound to the section and laid out to the list's width */
        private View bindHeader(RecyclerView parent, int section) {
            if (header == null) {
                header = adapter.onCreateHeaderViewHolder(parent, 0);
            }
            header.section = section;
            adapter.onBindHeaderViewHolder(header, section, 0);

            View view = header.itemView;
            int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
            ViewGroup.LayoutParams params = view.getLayoutParams();
            int heightSpec;
            if (params != null && params.height > 0) {
                heightSpec = View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.EXACTLY);
            } else {
                heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            }
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), heightSpec);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            return view;
        }
    }
}
