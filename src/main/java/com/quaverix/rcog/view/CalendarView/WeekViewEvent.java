package com.quaverix.rcog.view.CalendarView;

/**
 * A session shown in the week view: the library's event (id, name, location, colour, start and
 * end) plus the session's description and whether it is a favourite and whether it was added to
 * the device calendar. Equal to another event with the same id, as in the library.
 */
public class WeekViewEvent extends com.alamkanak.weekview.WeekViewEvent {

    private String mDescription;
    private boolean mIsFav;
    private boolean mIsCalendar;

    public WeekViewEvent() {
        super();
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public boolean getIsFav() {
        return mIsFav;
    }

    public void setIsFav(boolean isFav) {
        this.mIsFav = isFav;
    }

    public boolean getIsCalendar() {
        return mIsCalendar;
    }

    public void setIsCalendar(boolean isCalendar) {
        this.mIsCalendar = isCalendar;
    }
}
