package com.quaverix.rcog.view.CalendarView;

import android.content.Context;
import android.graphics.RectF;
import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.Interpolator;
import android.widget.OverScroller;

import java.lang.reflect.Field;
import java.util.Calendar;

/**
 * The library's week view (com.alamkanak.weekview 1.2.6) with what the session calendar needs on
 * top of it:
 * - a first and a last date: the view never shows a day before the minimum date or after the
 *   maximum date (when the user scrolls past one, or code asks for a day outside them, it goes
 *   back to the nearest allowed day);
 * - a scroll duration: the time in milliseconds the view takes to settle on a whole day after a
 *   horizontal scroll, for a move of one day's width (the library takes 500 ms); 0 settles at
 *   once;
 * - this project's event type: click listeners get the WeekViewEvent the month listener returned,
 *   and MonthLoader draws its favourite / calendar marks and description.
 */
public class WeekView extends com.alamkanak.weekview.WeekView {

    private static final String TAG = "WeekView";
    /** The library's settle time for a one-day move. */
    private static final int LIBRARY_SCROLL_DURATION = 500;

    public interface EventClickListener {
        /**
         * @param event the event, as the month listener returned it
         * @param eventRect where the event is drawn
         */
        void onEventClick(WeekViewEvent event, RectF eventRect);
    }

    private Calendar mMinDate;
    private Calendar mMaxDate;
    private int mScrollDuration = LIBRARY_SCROLL_DURATION;
    private ScrollListener mUserScrollListener;

    public WeekView(Context context) {
        super(context);
        init(context);
    }

    public WeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WeekView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // The library reports each change of the first visible day (and the first one drawn); the
        // bounds are checked there.
        super.setScrollListener(new ScrollListener() {
            @Override
            public void onFirstVisibleDayChanged(Calendar newFirstVisibleDay, Calendar oldFirstVisibleDay) {
                if (mUserScrollListener != null) {
                    mUserScrollListener.onFirstVisibleDayChanged(newFirstVisibleDay, oldFirstVisibleDay);
                }
                keepWithinBounds(newFirstVisibleDay);
            }
        });
        installScroller(context);
    }

    /**
     * The library keeps its scroller private and settles with a fixed speed; it is replaced by one
     * that scales the settle time to the scroll duration. Flings are left as they are.
     */
    private void installScroller(Context context) {
        try {
            Field scrollerField = com.alamkanak.weekview.WeekView.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            scrollerField.set(this, new SettleScroller(context, new FastOutLinearInInterpolator()));
        } catch (NoSuchFieldException | IllegalAccessException e) {
            Log.w(TAG, "scroll duration not applied: " + e);
        }
    }

    private class SettleScroller extends OverScroller {
        SettleScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // The library asks for |dx| / day width * 500 ms.
            long scaled = (long) duration * mScrollDuration / LIBRARY_SCROLL_DURATION;
            super.startScroll(startX, startY, dx, dy, (int) scaled);
        }
    }

    public void setScrollDuration(int scrollDuration) {
        mScrollDuration = Math.max(0, scrollDuration);
    }

    public int getScrollDuration() {
        return mScrollDuration;
    }

    /**
     * The first day the view may show; null for no limit.
     */
    public void setMinDate(Calendar minDate) {
        mMinDate = startOfDay(minDate);
        keepWithinBounds(getFirstVisibleDay());
    }

    public Calendar getMinDate() {
        return mMinDate;
    }

    /**
     * The last day the view may show; null for no limit.
     */
    public void setMaxDate(Calendar maxDate) {
        mMaxDate = startOfDay(maxDate);
        keepWithinBounds(getFirstVisibleDay());
    }

    public Calendar getMaxDate() {
        return mMaxDate;
    }

    /**
     * Shows the given day first, or the nearest first day the bounds allow.
     */
    @Override
    public void goToDate(Calendar date) {
        Calendar bounded = boundedFirstDay(date);
        super.goToDate(bounded != null ? bounded : date);
    }

    @Override
    public void setScrollListener(ScrollListener scrolledListener) {
        mUserScrollListener = scrolledListener;
    }

    @Override
    public ScrollListener getScrollListener() {
        return mUserScrollListener;
    }

    public void setMonthChangeListener(MonthLoader.MonthChangeListener monthChangeListener) {
        setWeekViewLoader(new MonthLoader(monthChangeListener));
    }

    public void setOnEventClickListener(final EventClickListener listener) {
        if (listener == null) {
            super.setOnEventClickListener((com.alamkanak.weekview.WeekView.EventClickListener) null);
            return;
        }
        super.setOnEventClickListener(new com.alamkanak.weekview.WeekView.EventClickListener() {
            @Override
            public void onEventClick(com.alamkanak.weekview.WeekViewEvent event, RectF eventRect) {
                com.alamkanak.weekview.WeekViewEvent source = event;
                if (event instanceof MonthLoader.DrawnEvent) {
                    source = ((MonthLoader.DrawnEvent) event).source;
                }
                if (source instanceof WeekViewEvent) {
                    listener.onEventClick((WeekViewEvent) source, eventRect);
                }
            }
        });
    }

    /**
     * Moves back inside the bounds when firstVisibleDay breaks one. The move is posted, since the
     * library reports the first visible day while drawing.
     */
    private void keepWithinBounds(Calendar firstVisibleDay) {
        if (firstVisibleDay == null) {
            return;
        }
        final Calendar bounded = boundedFirstDay(firstVisibleDay);
        if (bounded != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    WeekView.super.goToDate(bounded);
                }
            });
        }
    }

    /**
     * The allowed first visible day nearest to firstDay, or null when firstDay is allowed. With
     * the bounds closer together than the number of visible days, the minimum date wins.
     */
    private Calendar boundedFirstDay(Calendar firstDay) {
        if (firstDay == null) {
            return null;
        }
        Calendar day = startOfDay(firstDay);
        if (mMinDate != null && day.before(mMinDate)) {
            return (Calendar) mMinDate.clone();
        }
        if (mMaxDate != null) {
            Calendar lastFirstDay = (Calendar) mMaxDate.clone();
            lastFirstDay.add(Calendar.DATE, -(getNumberOfVisibleDays() - 1));
            if (mMinDate != null && lastFirstDay.before(mMinDate)) {
                lastFirstDay = (Calendar) mMinDate.clone();
            }
            if (day.after(lastFirstDay)) {
                return lastFirstDay;
            }
        }
        return null;
    }

    private static Calendar startOfDay(Calendar calendar) {
        if (calendar == null) {
            return null;
        }
        Calendar day = (Calendar) calendar.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }
}
