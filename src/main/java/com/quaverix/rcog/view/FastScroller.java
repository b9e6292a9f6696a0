package com.quaverix.rcog.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.quaverix.rcog.R;

/**
 * A vertical fast-scroll bar for a RecyclerView, placed in the layout along the list's right edge.
 * It draws a thin track and a handle. The handle follows the list as it scrolls; touching the bar
 * or dragging the handle jumps the list to the item at that height (top of the bar = first item,
 * bottom = last item).
 */
public class FastScroller extends View {
    private static final int HANDLE_HEIGHT_DP = 48;
    private static final int HANDLE_WIDTH_DP = 8;
    private static final int TRACK_WIDTH_DP = 2;

    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float handleHeight;
    private final float handleWidth;
    private final float trackWidth;

    private RecyclerView recyclerView;
    private boolean isDragging = false;
    /**
     * Handle position while the user drags, as a fraction 0..1 of the bar. While dragging the
     * handle stays under the finger instead of following the list.
     */
    private float dragProportion = 0f;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (!isDragging) {
                invalidate();
            }
        }
    };

    private final OnLayoutChangeListener layoutChangeListener = new OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            invalidate();
        }
    };

    public FastScroller(Context context) {
        this(context, null);
    }

    public FastScroller(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FastScroller(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        handleHeight = HANDLE_HEIGHT_DP * density;
        handleWidth = HANDLE_WIDTH_DP * density;
        trackWidth = TRACK_WIDTH_DP * density;
        handlePaint.setColor(ContextCompat.getColor(context, R.color.base_color));
        trackPaint.setColor(ContextCompat.getColor(context, R.color.grey));
    }

    /**
     * Attaches the bar to a list. Calling it again with the same list changes nothing; with
     * another list the bar leaves the old one.
     */
    public void setRecyclerView(RecyclerView recyclerView) {
        if (this.recyclerView == recyclerView) {
            invalidate();
            return;
        }
        if (this.recyclerView != null) {
            this.recyclerView.removeOnScrollListener(scrollListener);
            this.recyclerView.removeOnLayoutChangeListener(layoutChangeListener);
        }
        this.recyclerView = recyclerView;
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(scrollListener);
            recyclerView.addOnLayoutChangeListener(layoutChangeListener);
        }
        invalidate();
    }

    public void setHandleColor(int color) {
        handlePaint.setColor(color);
        invalidate();
    }

    /**
     * True when the list holds more than fits on screen, so there is something to scroll.
     */
    private boolean canScroll() {
        return recyclerView != null && recyclerView.getAdapter() != null
                && recyclerView.getAdapter().getItemCount() > 0
                && recyclerView.computeVerticalScrollRange() > recyclerView.computeVerticalScrollExtent();
    }

    /**
     * How far down the list is scrolled, from 0 (top) to 1 (bottom).
     */
    private float scrollProportion() {
        int range = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent();
        if (range <= 0) {
            return 0f;
        }
        float proportion = (float) recyclerView.computeVerticalScrollOffset() / range;
        return Math.max(0f, Math.min(1f, proportion));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!canScroll()) {
            return;
        }
        float centerX = getWidth() / 2f;
        rect.set(centerX - trackWidth / 2f, getPaddingTop(), centerX + trackWidth / 2f, getHeight() - getPaddingBottom());
        canvas.drawRect(rect, trackPaint);

        float proportion = isDragging ? dragProportion : scrollProportion();
        float usable = getHeight() - getPaddingTop() - getPaddingBottom() - handleHeight;
        float top = getPaddingTop() + Math.max(0f, usable) * proportion;
        rect.set(centerX - handleWidth / 2f, top, centerX + handleWidth / 2f, top + handleHeight);
        canvas.drawRoundRect(rect, handleWidth / 2f, handleWidth / 2f, handlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canScroll()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                isDragging = true;
                setPressed(true);
                // Keeps a surrounding pull-to-refresh or pager from taking over the drag.
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                scrollTo(event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                scrollTo(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isDragging = false;
                setPressed(false);
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Moves the handle under the finger and shows the matching item at the top of the list.
     */
    private void scrollTo(float y) {
        float usable = getHeight() - getPaddingTop() - getPaddingBottom() - handleHeight;
        float proportion = usable > 0 ? (y - getPaddingTop() - handleHeight / 2f) / usable : 0f;
        dragProportion = Math.max(0f, Math.min(1f, proportion));

        int itemCount = recyclerView.getAdapter().getItemCount();
        int position = Math.round(dragProportion * (itemCount - 1));
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
        } else {
            recyclerView.scrollToPosition(position);
        }
        invalidate();
    }
}
