/*
 * Helpers for the screens, all static and stateless. They check the active network, turn the
 * server's date text into a display string, pass name parts on to StorageService, hide the soft
 * keyboard, and write sessions into the device calendar through the calendar content provider. The
 * calendar methods work as a set: addEventToCalender returns the provider's event id, and that id
 * is what updateAgendaToCalender and deleteCalendarEvent later take to find the event row and the
 * reminder rows tied to it.
 */
package com.quaverix.rcog.service;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.CalendarContract;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Small helpers shared by the screens: network state, date display, names, the keyboard and the
 * device calendar.
 */
public class LocalUtil {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Only an established connection counts; a network that is still connecting, or no default
        // network at all (a null NetworkInfo), gives false.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    //"yyyy-MM-dd HH:mm:ss" as the server sends it, to "dd/MM/yyyy HH:mm"; other text is returned as it is
    public static String parseDateToddMMyyyyHHmm(String time) {
        // New formatter instances on each call, since SimpleDateFormat is not thread-safe.
        // Locale.ENGLISH keeps the digits and parsing the same on every device locale.
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ENGLISH);
        try {
            // Both formats use the default time zone, so the clock time is kept as it is: the
            // seconds are dropped and the day and month move to the front.
            return outputFormat.format(inputFormat.parse(time));
        } catch (ParseException e) {
            return time;
        }
    }

    public static String getFullName(String salutation, String firstName, String middleName, String lastName) {
        // Passes the four parts through unchanged.
        return StorageService.getFullName(salutation, firstName, middleName, lastName);
    }

    public static void hideKeyboard(View view, Context context) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view only supplies its window's token, so any view attached to the window with the
        // keyboard will do; flag 0 sets no extra conditions.
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    //adds an event to the device's first calendar, with a reminder when hasAlarm; returns the calendar event id
    public static long addEventToCalender(ContentResolver cr, String title, String description, String location, int status,
                                          long startDate, long endDate, boolean hasAlarm, int reminderMinutes, boolean allDay) {
        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.CALENDAR_ID, 1);
        event.put(CalendarContract.Events.TITLE, title);
        event.put(CalendarContract.Events.DESCRIPTION, description);
        event.put(CalendarContract.Events.EVENT_LOCATION, location);
        event.put(CalendarContract.Events.STATUS, status);
        // Start and end are millisecond timestamps, as the provider's DTSTART and DTEND columns
        // take them.
        event.put(CalendarContract.Events.DTSTART, startDate);
        event.put(CalendarContract.Events.DTEND, endDate);
        // The provider stores these flags as integers, so true and false become 1 and 0.
        event.put(CalendarContract.Events.ALL_DAY, allDay ? 1 : 0);
        event.put(CalendarContract.Events.HAS_ALARM, hasAlarm ? 1 : 0);
        // The provider needs a time zone on every inserted event; the device's current one is
        // used.
        event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        Uri eventUri = cr.insert(CalendarContract.Events.CONTENT_URI, event);
        // The new row's URI ends in its id, and the reminder below needs that id, so the event
        // must be inserted first.
        long eventId = Long.parseLong(eventUri.getLastPathSegment());
        if (hasAlarm) {
            addReminder(cr, eventId, reminderMinutes);
        }
        return eventId;
    }

    public static void updateAgendaToCalender(long calendarEventId, String title, boolean isNotify, int reminderMinutes, Context context) {
        ContentResolver cr = context.getContentResolver();
        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.TITLE, title);
        event.put(CalendarContract.Events.HAS_ALARM, isNotify ? 1 : 0);
        // Only the title and the alarm flag change; times, place and description stay as they were
        // inserted.
        cr.update(CalendarContract.Events.CONTENT_URI, event, CalendarContract.Events._ID + "=?", new String[]{String.valueOf(calendarEventId)});
        // All reminders of the event are removed and at most one is added back, so repeated
        // updates do not pile up reminders.
        cr.delete(CalendarContract.Reminders.CONTENT_URI, CalendarContract.Reminders.EVENT_ID + "=?", new String[]{String.valueOf(calendarEventId)});
        if (isNotify) {
            addReminder(cr, calendarEventId, reminderMinutes);
        }
    }

    public static void deleteCalendarEvent(long calendarEventId, Context context) {
        ContentResolver cr = context.getContentResolver();
        // Reminders go before the event that they refer to.
        cr.delete(CalendarContract.Reminders.CONTENT_URI, CalendarContract.Reminders.EVENT_ID + "=?", new String[]{String.valueOf(calendarEventId)});
        cr.delete(CalendarContract.Events.CONTENT_URI, CalendarContract.Events._ID + "=?", new String[]{String.valueOf(calendarEventId)});
    }

    private static void addReminder(ContentResolver cr, long eventId, int minutes) {
        ContentValues reminder = new ContentValues();
        reminder.put(CalendarContract.Reminders.EVENT_ID, eventId);
        // Minutes before the event's start at which the alert fires.
        reminder.put(CalendarContract.Reminders.MINUTES, minutes);
        reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        cr.insert(CalendarContract.Reminders.CONTENT_URI, reminder);
    }
}
