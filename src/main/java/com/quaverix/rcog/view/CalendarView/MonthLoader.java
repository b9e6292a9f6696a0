package com.quaverix.rcog.view.CalendarView;

import android.text.Html;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The library's month loader for this project's events. The listener is asked for one month at a
 * time (newMonth counts from 1). The view is handed a drawn copy of each event: its title starts
 * with a heart for a favourite and a check mark for a session added to the device calendar, and
 * its second line shows the venue followed by the description as plain text. WeekView maps a
 * tapped copy back to the listener's own event.
 */
public class MonthLoader extends com.alamkanak.weekview.MonthLoader {

    static final String FAVOURITE_MARK = "\u2665 ";
    static final String CALENDAR_MARK = "\u2713 ";

    public interface MonthChangeListener extends com.alamkanak.weekview.MonthLoader.MonthChangeListener {
        /**
         * Returns the events of the given month (newMonth 1 = January).
         */
        @Override
        List<? extends WeekViewEvent> onMonthChange(int newYear, int newMonth);
    }

    public MonthLoader(MonthChangeListener listener) {
        super(listener);
    }

    @Override
    public List<? extends com.alamkanak.weekview.WeekViewEvent> onLoad(int periodIndex) {
        List<? extends com.alamkanak.weekview.WeekViewEvent> events = super.onLoad(periodIndex);
        List<DrawnEvent> drawnEvents = new ArrayList<>();
        if (events == null) {
            return drawnEvents;
        }
        for (com.alamkanak.weekview.WeekViewEvent event : events) {
            // The library cannot place an event without both times.
            if (event == null || event.getStartTime() == null || event.getEndTime() == null) {
                continue;
            }
            drawnEvents.add(new DrawnEvent(event));
        }
        return drawnEvents;
    }

    /**
     * The copy the library draws. It keeps the source event, which click listeners receive.
     */
    static class DrawnEvent extends com.alamkanak.weekview.WeekViewEvent {
        final com.alamkanak.weekview.WeekViewEvent source;

        DrawnEvent(com.alamkanak.weekview.WeekViewEvent source) {
            super(source.getId(), drawnName(source), drawnLocation(source),
                    (Calendar) source.getStartTime().clone(), (Calendar) source.getEndTime().clone());
            setColor(source.getColor());
            this.source = source;
        }
    }

    static String drawnName(com.alamkanak.weekview.WeekViewEvent event) {
        String name = event.getName() == null ? "" : event.getName();
        if (event instanceof WeekViewEvent) {
            WeekViewEvent own = (WeekViewEvent) event;
            if (own.getIsCalendar()) {
                name = CALENDAR_MARK + name;
            }
            if (own.getIsFav()) {
                name = FAVOURITE_MARK + name;
            }
        }
        return name;
    }

    /**
     * Venue and description; null when there is neither, so the library draws the title alone.
     */
    static String drawnLocation(com.alamkanak.weekview.WeekViewEvent event) {
        String location = event.getLocation();
        if (location != null && (location.equals("null") || location.trim().isEmpty())) {
            location = null;
        }
        String description = null;
        if (event instanceof WeekViewEvent) {
            description = ((WeekViewEvent) event).getDescription();
            if (description != null) {
                description = Html.fromHtml(description).toString().trim();
                if (description.isEmpty() || description.equals("null")) {
                    description = null;
                }
            }
        }
        if (location == null) {
            return description;
        }
        if (description == null) {
            return location;
        }
        return location + " \u00b7 " + description;
    }
}
