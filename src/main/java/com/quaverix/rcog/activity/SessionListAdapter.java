/*
 * Builds one list row per session from the given list, showing the title, start time, end time and
 * venue through formatted string resources. Each getView call inflates a new row from session_cv
 * and fills it from the session at that position.
 */
package com.quaverix.rcog.activity;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quaverix.rcog.LocalVariable;
import com.quaverix.rcog.R;

import java.util.List;

class SessionListAdapter extends ArrayAdapter<LocalVariable.sessionObj> {

    /**
     * The same list is passed to ArrayAdapter, and getView reads from it by position, so both see
     * the same items.
     */
    private final List<LocalVariable.sessionObj> sessionObjs;
    Context mContext;
    Activity activity;
    private FragmentInterface myInterface;

    SessionListAdapter(Context c, List<LocalVariable.sessionObj> items, Activity activityy) {
        super(c, R.layout.session_cv, items);
        this.mContext = c;
        this.sessionObjs = items;
        this.activity = activityy;
    }

    void setCallback(FragmentInterface FragInterface) {
        myInterface = FragInterface;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is not reused, so every call inflates a fresh row.
        View rowView = inflater.inflate(R.layout.session_cv, parent, false);

        TextView textViewSessionTitle = (TextView) rowView.findViewById(R.id.session_list_title);

        TextView textViewSessionStartTime = (TextView) rowView.findViewById(R.id.session_list_start_time);
        TextView textViewSessionEndTime = (TextView) rowView.findViewById(R.id.session_list_end_time);
        TextView textViewSessionVenue = (TextView) rowView.findViewById(R.id.session_list_venue);

        textViewSessionTitle.setText(sessionObjs.get(position).sessionTitle);
        textViewSessionStartTime
                .setText(mContext.getString(R.string.agenda_start_time, sessionObjs.get(position).sessionStartTime));
        textViewSessionEndTime
                .setText(mContext.getString(R.string.agenda_end_time, sessionObjs.get(position).sessionEndTime));
        // The string "null" marks a missing venue and hides its line. sessionVenue must not itself
        // be a Java null.
        if (sessionObjs.get(position).sessionVenue.equals("null")) {
            textViewSessionVenue.setVisibility(View.GONE);
        } else {
            // The else branch does not need to reset visibility, because each row is freshly
            // inflated and visible by default.
            textViewSessionVenue
                    .setText(mContext.getString(R.string.agenda_venue, sessionObjs.get(position).sessionVenue));
        }

        return rowView;
    }


}
