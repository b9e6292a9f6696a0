/*
 * Shows one day's sessions as list rows and handles the per-session popups opened from those rows.
 * getView binds each sessionObj to a recycled row, with a round letter badge coloured from the
 * start time and a calendar icon that reflects the isCalendar field. Tapping that icon opens
 * dialogForCalendar, which keeps the dialog's choices in adapter fields shared by its listeners.
 * On OK it either adds a device calendar event through addSessionToCalendar or updates the
 * existing one, and it mirrors each change in the CalendarDBAdapter table and in the row's
 * sessionObj. The static showDialog toggles a favourite through FavouriteDBAdapter or opens the
 * session's survey.
 */
package com.quaverix.rcog.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.quaverix.rcog.LocalVariable;
import com.quaverix.rcog.R;
import com.quaverix.rcog.service.LocalUtil;
import com.quaverix.rcog.storage.CalendarDBAdapter;
import com.quaverix.rcog.storage.FavouriteDBAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class SessionMainAdapter extends ArrayAdapter<LocalVariable.sessionObj> {
    Context mContext;
    Activity activity;
    String eventId;
    /**
     * Device calendar event id for the open calendar dialog; -1 means the session is not in the
     * calendar yet.
     */
    private long calendarEventId = -1;
    /**
     * Local calendar-table row id of the stored entry, read only when an existing entry is edited.
     */
    private Long calendarEventRowId =-1L;
    /**
     * Text of the reminder radio button last checked in the dialog, later mapped to a minute
     * count.
     */
    private String notifySelection = "0";
    /**
     * Whether the dialog's reminder checkbox is ticked; the OK handler reads it.
     */
    private boolean isNotify = false;

    /**
     * The list given by the caller; the calendar handlers write isCalendar into its elements, so
     * the bound rows and later dialogs see the new state.
     */
    private final List<LocalVariable.sessionObj> sessionObjs;

    /**
     * eventId is the event all sessions belong to; it is stored with favourite and calendar rows
     * and passed to the survey screen.
     */
    SessionMainAdapter(Context context, List<LocalVariable.sessionObj> sessionObjs, Activity activity, String eventId) {
        super(context, R.layout.agenda_cv, sessionObjs);
        this.mContext = context;
        this.sessionObjs = sessionObjs;
        this.activity = activity;
        this.eventId = eventId;
    }

    /**
     * Reuses convertView when the list offers one, so the ViewHolder lookups run only once per
     * inflated row.
     */
    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolder viewHolder;
        View vi = convertView;

        if (convertView == null) {
            LayoutInflater vi1 = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = vi1.inflate(R.layout.agenda_cv, parent, false);
            viewHolder = new ViewHolder();


            viewHolder.sessionTitle = (TextView) vi.findViewById(R.id.agenda_title);
            viewHolder.startDateTime = (TextView) vi.findViewById(R.id.agenda_start_time);
            viewHolder.endDateTime = (TextView) vi.findViewById(R.id.agenda_end_time);
            viewHolder.imageViewAgendaIcon= (ImageView) vi.findViewById(R.id.agenda_icon);
            viewHolder.venue= (TextView) vi.findViewById(R.id.agenda_venue);
            viewHolder.calendarIcon = (ImageView) vi.findViewById(R.id.agenda_calendar_icon);

            // The holder is kept on the view so a recycled row skips findViewById.
            vi.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) vi.getTag();
        }

        // Session title and times may hold HTML markup, which fromHtml renders as styled text.
        viewHolder.sessionTitle.setText( Html.fromHtml(sessionObjs.get(position).sessionTitle));
        viewHolder.startDateTime.setText(Html.fromHtml(sessionObjs.get(position).sessionStartTime));
        viewHolder.endDateTime.setText(Html.fromHtml(sessionObjs.get(position).sessionEndTime));
        // The literal string "null" marks a missing venue; the view is made visible again in the
        // other branch because rows are recycled.
        if(sessionObjs.get(position).sessionVenue.equals("null")){
            viewHolder.venue.setVisibility(View.GONE);
        }else {
            viewHolder.venue.setVisibility(View.VISIBLE);
            viewHolder.venue.setText(sessionObjs.get(position).sessionVenue);
        }

        // The badge letter is the first character of the trimmed, upper-cased title, so the title
        // needs at least one non-space character.
        String titleString = sessionObjs.get(position).sessionTitle.trim();
        String firstChar = titleString.toUpperCase().substring(0, 1);
        // The colour comes from the start time, so sessions that start at the same time get the
        // same badge colour.
        int colorCode = SessionMainAdapter.calculateColorBase(sessionObjs.get(position).sessionStartTime);
        TextDrawable drawable = TextDrawable.builder()
                .buildRound(firstChar, colorCode);
        viewHolder.imageViewAgendaIcon.setImageDrawable(drawable);

        // The row's calendar icon adds the session to the device calendar, or changes or deletes
        // the entry once it is there.
        final ImageView calendarIcon = viewHolder.calendarIcon;
        // Captured for the click listener, which reads the session again at click time so it sees
        // any isCalendar change made since binding.
        final int rowPosition = position;
        calendarIcon.setVisibility(View.VISIBLE);
        // isCalendar equal to "null" means not in the calendar; any other value is the stored row
        // id.
        calendarIcon.setImageDrawable(ContextCompat.getDrawable(mContext, sessionObjs.get(position).isCalendar.equals("null")
                ? R.drawable.session_main_popup_add_to_calendar_unfilled : R.drawable.added_calendar));
        calendarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocalVariable.sessionObj sessionObj = sessionObjs.get(rowPosition);
                dialogForCalendar(sessionObj.isCalendar.equals("null"), sessionObj, activity, calendarIcon, rowPosition);
            }
        });

        return vi;
    }

    /**
     * Inserts a favourite row linking the session to the event and returns the new row id, which
     * the caller keeps in isFavourite.
     */
    private static long addToFav(LocalVariable.sessionObj sessionObj, Context context, String eventId){
        FavouriteDBAdapter favDB =new FavouriteDBAdapter(context);
        favDB.open();
        long rowId = favDB.insertSessionFavRow(sessionObj.sessionId,eventId);
        favDB.close();
        return rowId;
    }

    /**
     * Deletes every favourite row for the session id, whatever event it was stored with.
     */
    private static void removeFromFav(LocalVariable.sessionObj sessionObj, Context mContext){
        FavouriteDBAdapter favDB =new FavouriteDBAdapter(mContext);
        favDB.open();
        favDB.deleteSessionFavRowBySessionId(sessionObj.sessionId);
        favDB.close();
    }

    /**
     * Caches a row's child views so that rebinding a recycled row does not search the view tree
     * again.
     */
    public class ViewHolder {
        private TextView sessionTitle;
        private TextView startDateTime;
        private TextView endDateTime;
        private ImageView imageViewAgendaIcon;
        private TextView venue;
        private ImageView calendarIcon;
    }

    // Derives an opaque colour from the hash of the key
    public static int calculateColorBase(String key) {
        // The mask clears bits 0 and 4 of every colour byte, and "%06X" pads the result to six hex
        // digits; for example a hash of 0x12345 masks to 0x002244, giving "#ff002244". The mask
        // also drops the sign bits of a negative hash.
        String colorStr = "#ff" + String.format("%06X", (0xEEEEEE & key.hashCode()));
        return Color.parseColor(colorStr);
    }

    /**
     * Opens the long-press popup for one session with a favourite toggle and a survey link; the
     * favourite icon starts filled or unfilled from isFavourite.
     */
    static void showDialog(float pixelsX, float pixelsY, final Context context, final Activity activity, final LocalVariable.sessionObj sessionObj, String eventId) {
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        View promptsView = layoutInflater.inflate(R.layout.popup_session_main_more_layout, null);
        final android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(
                activity);
        alertDialogBuilder.setView(promptsView);

        final LinearLayout favLayout = (LinearLayout) promptsView.findViewById(R.id.pop_fav_layout);
        LinearLayout takeASurvey = (LinearLayout) promptsView.findViewById(R.id.pop_take_survey_layout);

        final ImageView favIcon = (ImageView) promptsView.findViewById(R.id.pop_fav_image_view);

        if(sessionObj.isFavourite.equals("null")){
            favIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.agenda_bottom_fav_unfilled));
        }else {
            favIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.agenda_bottom_fav_filled));
        }

        final android.support.v7.app.AlertDialog dialog = alertDialogBuilder.create();
        // The no-title feature has to be requested before the dialog is shown.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.gravity =  Gravity.CENTER_VERTICAL;
        dialog.getWindow().setAttributes(wmlp);

        dialog.show();

        favLayout.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Toggles on the sessionObj's current value, so repeated taps in the same dialog
                // alternate between adding and removing.
                if (sessionObj.isFavourite.equals("null")) {
                    long rowId = addToFav(sessionObj, context, eventId);
                    favIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.agenda_bottom_fav_filled));
                    // The new row id replaces "null", which marks the session as a favourite for
                    // later dialogs and taps.
                    sessionObj.isFavourite = String.valueOf(rowId);
                }else{
                    removeFromFav(sessionObj, context);
                    favIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.agenda_bottom_fav_unfilled));
                    sessionObj.isFavourite ="null";
                }
            }
        });

        takeASurvey.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // The popup is dismissed before the survey fragment replaces the event detail
                // container.
                dialog.dismiss();
                goToSurveyDetailView(sessionObj, activity, eventId);
            }
        });
    }

    private static void goToLiveQuestion(LocalVariable.sessionObj sessionObj, Activity activity, String eventId){
        Fragment liveQuestionFragment = new LiveQuestionFragment();
        Bundle argsForQuestionDetail = new Bundle();
        argsForQuestionDetail.putString("com.quaverix.event.selectedSessionId", sessionObj.sessionId);
        argsForQuestionDetail.putString("type", "session");
        argsForQuestionDetail.putString("com.quaverix.event.selectedAttendeeId",EventDetailActivity.selectedEventAttendeeId);
        argsForQuestionDetail.putString("com.quaverix.event.selectedEventId", eventId);
        liveQuestionFragment.setArguments(argsForQuestionDetail);
        activity.getFragmentManager().beginTransaction().replace(R.id.event_detail_fragment_container, liveQuestionFragment).addToBackStack(null).commit();
    }

    /**
     * Replaces the event detail container with the survey for this session and adds the change to
     * the back stack, so Back returns to the list.
     */
    private static void goToSurveyDetailView(LocalVariable.sessionObj sessionObj, Activity activity, String eventId){
        Fragment surveyDetailFragment = new SurveyFragment();
        Bundle argsForSurveyDetail = new Bundle();
        argsForSurveyDetail.putString("com.quaverix.event.selectedEventId",eventId);
        argsForSurveyDetail.putString("com.quaverix.event.selectedTypeId",sessionObj.sessionId);
        argsForSurveyDetail.putString("action_type", "session");
        surveyDetailFragment.setArguments(argsForSurveyDetail);
        activity.getFragmentManager().beginTransaction().replace(R.id.event_detail_fragment_container, surveyDetailFragment).addToBackStack(null).commit();
    }

    /**
     * newAddToCalendar chooses between creating a calendar entry and editing the stored one; when
     * it is false, the row for sessionObj is expected to exist in the calendar table.
     */
    private void dialogForCalendar(Boolean newAddToCalendar, final LocalVariable.sessionObj sessionObj, Activity activity, ImageView addToCalendarImageView, final int position) {

        // Reset so that a previous row's calendar ids and reminder are never reused for this
        // session.
        calendarEventId = -1;
        calendarEventRowId =-1L;
        isNotify = false;
        notifySelection = "0";
        final CalendarDBAdapter calendarDB = new CalendarDBAdapter(mContext);
        calendarDB.open();
        // Its values fill the dialog only when an existing entry is edited.
        final Cursor calendarCursor = calendarDB.getSessionRowBySessionId(sessionObj.sessionId);
        calendarDB.close();


        final String sessionTitle = sessionObj.sessionTitle;
        final String sessionStartTime = sessionObj.sessionStartTime;
        final String sessionEndTime = sessionObj.sessionEndTime;
        final String sessionVenue = sessionObj.sessionVenue;

        LayoutInflater li = LayoutInflater.from(activity);
        View promptsView = li.inflate(R.layout.popup_calendar_layout, null);
        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(
                activity);

        alertDialogBuilder.setView(promptsView);

        // Shared by all four reminder radio buttons; only the checked button's text is recorded,
        // so the unchecking callback changes nothing.
        CompoundButton.OnCheckedChangeListener notificationCheck = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    notifySelection = buttonView.getText().toString();
            }
        };

        final EditText calendarEventTitle = (EditText) promptsView.findViewById(R.id.calendar_event_title);
        final CheckBox calendarNotification = (CheckBox) promptsView.findViewById(R.id.calendar_add_notification_checkbox);
        final RadioButton notification5min = (RadioButton) promptsView.findViewById(R.id.calendar_notify_5min);
        final RadioButton notification10min = (RadioButton) promptsView.findViewById(R.id.calendar_notify_10min);
        final RadioButton notification20min = (RadioButton) promptsView.findViewById(R.id.calendar_notify_20min);
        final RadioButton notification30min = (RadioButton) promptsView.findViewById(R.id.calendar_notify_30min);

        notification5min.setOnCheckedChangeListener(notificationCheck);
        notification10min.setOnCheckedChangeListener(notificationCheck);
        notification20min.setOnCheckedChangeListener(notificationCheck);
        notification30min.setOnCheckedChangeListener(notificationCheck);

        // A new entry starts with the session title and no reminder.
        if(newAddToCalendar){
            calendarEventTitle.setText(sessionTitle);
        }else{
            // Column 0 is read as the local row id, 1 as the device event id, 4 as the title, 5 as
            // the "true"/"false" reminder flag and 6 as the reminder minutes.
            calendarEventId = calendarCursor.getLong(1);
            calendarEventRowId = calendarCursor.getLong(0);
            calendarEventTitle.setText(calendarCursor.getString(4));
            // The radio buttons are enabled only when the stored flag is "true".
            if(calendarCursor.getString(5).equals("true")) {
                calendarNotification.setChecked(true);
                isNotify = true;
                notification5min.setEnabled(true);
                notification10min.setEnabled(true);
                notification20min.setEnabled(true);
                notification30min.setEnabled(true);
            }

            // Checking a radio button fires notificationCheck, which sets notifySelection to that
            // button's text; an unknown minute value leaves every button unchecked.
            switch (calendarCursor.getInt(6)){
                case 5:{
                    notification5min.setChecked(true);
                    break;
                }
                case 10:{
                    notification10min.setChecked(true);
                    break;
                }
                case 20:{
                    notification20min.setChecked(true);
                    break;
                }
                case 30:{
                    notification30min.setChecked(true);
                    break;
                }
                default:{
                    break;
                }
            }
        }




        // The cursor is closed before the dialog is shown, so every listener below uses copied
        // values only.
        if (calendarCursor != null)
            calendarCursor.close();
        // Unticking only disables the radio buttons; notifySelection keeps the last choice and is
        // still sent to the OK handler.
        calendarNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    isNotify = true;
                    notification5min.setEnabled(true);
                    notification10min.setEnabled(true);
                    notification20min.setEnabled(true);
                    notification30min.setEnabled(true);
                }else{
                    isNotify = false;
                    notification5min.setEnabled(false);
                    notification10min.setEnabled(false);
                    notification20min.setEnabled(false);
                    notification30min.setEnabled(false);
                }
            }
        });

        // Not cancelable, so the dialog closes only through one of its three buttons.
        alertDialogBuilder.setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog,
                                                int id){
                                String sIsNotify = "false";
                                int reminderValue = 0;
                                // A new entry is created by addSessionToCalendar, which also
                                // updates the icon and isCalendar.
                                if(newAddToCalendar) {
                                    addSessionToCalendar(calendarEventId, calendarEventTitle.getText().toString(), sessionStartTime, sessionEndTime, sessionVenue, isNotify, notifySelection, sessionObj, addToCalendarImageView,calendarDB, position, eventId);
                                } else {
                                    if(isNotify)
                                        sIsNotify ="true";

                                    // Maps the radio label to minutes, so "20 minutes before"
                                    // gives 20; any other text, such as the initial "0", leaves 0.
                                    switch (notifySelection){
                                        case "5 minutes before":{
                                            reminderValue =5;
                                            break;
                                        }
                                        case "10 minutes before":{
                                            reminderValue =10;
                                            break;
                                        }
                                        case "20 minutes before":{
                                            reminderValue =20;
                                            break;
                                        }
                                        case "30 minutes before":{
                                            reminderValue =30;
                                            break;
                                        }
                                    }

                                    // The device calendar event is updated first, then the local
                                    // row with the same values, keeping the two in step.
                                    LocalUtil.updateAgendaToCalender(calendarEventId, calendarEventTitle.getText().toString(), isNotify, reminderValue, mContext);

                                    calendarDB.open();
                                    calendarDB.updateSessionRow(calendarEventRowId, calendarEventId, sessionObj.sessionId, eventId, calendarEventTitle.getText().toString(), sIsNotify, reminderValue);
                                    calendarDB.close();
                                }
                            }
                        }) .setNeutralButton("delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Removes the device event, then resets the icon, the calendar-table row
                        // and isCalendar, so the next tap opens the dialog as a new entry.
                        LocalUtil.deleteCalendarEvent(calendarEventId, mContext);
                        addToCalendarImageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.session_main_popup_add_to_calendar_unfilled));
                        calendarDB.open();
                        calendarDB.deleteSessionRowBySessionId(sessionObj.sessionId);
                        sessionObjs.get(position).isCalendar = "null";
                        calendarDB.close();
                    }
                })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.cancel();
                            }
                        });

        android.app.AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

        // Deleting is only possible for an entry already in the calendar
        if(newAddToCalendar) {
            Button b = alertDialog.getButton(android.app.AlertDialog.BUTTON_NEUTRAL);
            b.setEnabled(false);
        }else {
            Button b = alertDialog.getButton(android.app.AlertDialog.BUTTON_NEUTRAL);
            b.setEnabled(true);
        }
    }

    /**
     * Parses the start and end times, turns the reminder label into minutes, creates the device
     * event, then records it in the calendar table and in the session's isCalendar. The only call
     * passes -1 as calendarEventId, because dialogForCalendar resets that field and sets it only
     * when it edits an existing entry.
     */
    private void addSessionToCalendar(long calendarEventId, String calendarEventTitle, String calendarEventStartTime, String calendarEventEndTime, String Venue, boolean isnotify, String notifySelection, LocalVariable.sessionObj sessionObj, ImageView addedToCalendarImageView, CalendarDBAdapter calendarDB, int position, String event_id){

        long startDateTimeMilliseconds =0L;
        long endDateTimeMilliseconds = 0L;
        int reminderValue = 0;
        String sIsNotify ="false";

        try {
            // Times must match "yyyy-MM-dd HH:mm:ss". On a parse failure the millisecond value
            // stays 0, which is the epoch.
            Date startDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.ENGLISH).parse(calendarEventStartTime);
            startDateTimeMilliseconds = startDate.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        try {
            // The end time is parsed the same way, and a parse failure also leaves 0.
            Date endDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.ENGLISH).parse(calendarEventEndTime);
            endDateTimeMilliseconds = endDate.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Same label-to-minutes mapping as the edit path; an unmatched label gives a reminder
        // value of 0.
        switch (notifySelection){
            case "5 minutes before":{
                reminderValue =5;
                break;
            }
            case "10 minutes before":{
                reminderValue =10;
                break;
            }
            case "20 minutes before":{
                reminderValue =20;
                break;
            }
            case "30 minutes before":{
                reminderValue =30;
                break;
            }
        }

        // The reminder flag is stored as the string "true" or "false" in the calendar table.
        if(isnotify)
            sIsNotify ="true";

        ContentResolver cr = mContext.getContentResolver();

        // This local eventId is the new device event id; it hides the adapter field, so the
        // session's event id is passed as event_id.
        if(calendarEventId == -1) {
            // id of the newly created calendar event
            long eventId = LocalUtil.addEventToCalender(cr, calendarEventTitle, "", Venue, 1, startDateTimeMilliseconds, endDateTimeMilliseconds, isnotify, reminderValue, false);
                addedToCalendarImageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.added_calendar));

            calendarDB.open();
            long rowId = calendarDB.insertSessionRow(eventId, sessionObj.sessionId, event_id, calendarEventTitle, sIsNotify, reminderValue);
            // The row id replaces "null" in the shared list, so later clicks on this row open the
            // edit dialog.
            sessionObjs.get(position).isCalendar = String.valueOf(rowId);
            calendarDB.close();
        }
    }
}
