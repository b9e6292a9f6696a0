/*
 * List adapter that shows each agenda entry as a row with an HTML-rendered title, start time and
 * end time, plus a round letter icon. The icon shows the title's first letter, upper-cased, on a
 * colour derived from the title's hash, so a given title always gets the same colour.
 */
package com.quaverix.rcog.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.quaverix.rcog.LocalVariable;
import com.quaverix.rcog.R;

import java.util.List;

class AgendaAdapter2 extends ArrayAdapter<LocalVariable.agendaObj> {

    Context mContext;
    private final List<LocalVariable.agendaObj> agendaObjs;

    AgendaAdapter2(Context context, List<LocalVariable.agendaObj> agendaObjects) {
        // The layout passed to super is not used for rows, because getView inflates its own
        // layout.
        super(context, R.layout.agenda_cv, agendaObjects);
        this.mContext = context;
        agendaObjs = agendaObjects;
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is never reused, which is why the
        // view-holder lint warning is suppressed.
        @SuppressLint("ViewHolder") View rowView = inflater.inflate(R.layout.agenda_cv_ori, parent, false);
        rowView.getContext();

        TextView agendaTitle = (TextView) rowView.findViewById(R.id.agenda_title);
        TextView startDateTime = (TextView) rowView.findViewById(R.id.agenda_start_time);
        TextView endDateTime = (TextView) rowView.findViewById(R.id.agenda_end_time);
        ImageView imageViewAgendaIcon = (ImageView) rowView.findViewById(R.id.agenda_icon);

        agendaTitle.setText(Html.fromHtml(agendaObjs.get(position).agendaTitle));
        startDateTime.setText(Html.fromHtml(agendaObjs.get(position).agendaStartTime));
        endDateTime.setText(Html.fromHtml(agendaObjs.get(position).agendaEndTime));

        String titleString = agendaObjs.get(position).agendaTitle;
        // The title must have at least one character, since substring(0, 1) needs it.
        String firstChar = titleString.toUpperCase().substring(0, 1);
        int colorCode = calculateColorBase(titleString);

        TextDrawable drawable = TextDrawable.builder().buildRound(firstChar, colorCode);
        imageViewAgendaIcon.setImageDrawable(drawable);

        return rowView;

    }


    /**
     * Masks the title's hashCode with 0xeeeeee, which also makes a negative hash non-negative and
     * caps each channel at 0xee, then prefixes an opaque alpha; "A" hashes to 0x41, which masks to
     * 0x40 and gives #ff000040.
     */
    private static int calculateColorBase(String string) {

        String opacity = "#ff";
        String hexColor = String.format(opacity+"%06X", (0xeeeeee & string.hashCode()));
        return Color.parseColor(hexColor);

    }

}
